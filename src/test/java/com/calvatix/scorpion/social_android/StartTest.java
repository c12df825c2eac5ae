package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvatix.scorpion.social_android.view.activity.LaunchPageActivity;
import com.calvatix.scorpion.social_android.view.activity.SplashActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** Launches the manifest's launcher activity as a phone's launcher would and lets the splash run out. */
    private Activity launch() throws Exception {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        System.out.println("== " + splash.getClass().getSimpleName() + "\n" + texts(splash.getWindow().getDecorView()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void firstLaunchShowsTheGuide() throws Exception {
        Activity guide = follow(launch(), LaunchPageActivity.class);
        System.out.println("== " + guide.getClass().getSimpleName());
    }

    @Test
    public void laterLaunchShowsTheMainScreen() throws Exception {
        context().getSharedPreferences(Constants.splashPreferenceName, 0).edit().putBoolean(Constants.firstLaunchKey, false).commit();
        Main3Activity main = follow(launch(), Main3Activity.class);
        waitFor(() -> latestDialog() != null);
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + texts(main.getWindow().getDecorView()));
        System.out.println("== dialog\n" + texts(latestDialog().getWindow().getDecorView()));
    }
}
