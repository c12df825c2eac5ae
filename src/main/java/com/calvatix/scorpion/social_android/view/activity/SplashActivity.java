/*
 * Shows a full-screen splash with the app's version, fades its container in over three seconds and
 * then leaves for the next screen. onCreate sets the window flags and the version text, onStart
 * attaches the fade, and the fade's end callback calls navigateToMain. A stored preference picks
 * the first-launch page or the main screen, and the new task replaces the splash.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.Constants;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature above has to be requested before setContentView, which is why the
        // content is set after it.
        setContentView(R.layout.activity_splash);

        // 获取版本号
        PackageManager packageManager = this.getPackageManager();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = packageManager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the method returns early and the version view keeps its
            // layout text.
            return;
        }
        String versionName = null;
        int versionCode = 0;
        if (pkgInfo != null) {
            versionName = pkgInfo.versionName;
            versionCode = pkgInfo.versionCode;
        }
        TextView textView = findViewById(R.id.app_version_code);
        // For example, versionName "1.2" and versionCode 5 produce "版本号:1.2,build(5)".
        textView.setText("版本号:" + versionName + ",build(" + versionCode + ")");
    }

    @Override
    protected void onStart() {
        super.onStart();
        RelativeLayout relativeLayout = findViewById(R.id.splash_container);
        // The fade goes from 10% to full opacity over 3000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation waits for the fade to end, so the splash stays up for the full
                // animation.
                navigateToMain();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });
        relativeLayout.setAnimation(alphaAnimation);
    }

    private void navigateToMain() {
        SharedPreferences preferences = getSharedPreferences(Constants.splashPreferenceName, Context.MODE_PRIVATE);
        // The value defaults to true when the key is absent, so a fresh install goes to
        // LaunchPageActivity.
        boolean firstLaunch = preferences.getBoolean(Constants.firstLaunchKey, true);
        // CLEAR_TASK together with NEW_TASK makes the target the root of a fresh task, so Back
        // cannot return to the splash.
        startActivity(new Intent(this, firstLaunch ? LaunchPageActivity.class : Main3Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
