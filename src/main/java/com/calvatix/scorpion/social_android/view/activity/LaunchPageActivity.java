/*
 * Shows three welcome images that the user swipes through. A left swipe past the last image opens
 * Main3Activity and records that the first launch is done. onTouch compares the x position at
 * ACTION_DOWN and at ACTION_UP to find the direction. currentIndex tracks the image on screen, and
 * the in and out animations are set for each direction before the image changes.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.calvatix.scorpion.social_android.Constants;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;

public class LaunchPageActivity extends Activity implements View.OnTouchListener, ViewSwitcher.ViewFactory{
    private ImageSwitcher imageSwitcher;
    /**
     * Stays between 0 and welcomeImages.length - 1. It only goes down when above 0 and only goes
     * up when below the last index.
     */
    private int currentIndex = 0;

    /**
     * Recorded on ACTION_DOWN and compared on the matching ACTION_UP.
     */
    private float touchDownX;

    private int[] welcomeImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch_page);

        initSwitcher();
    }

    private void initSwitcher(){
        welcomeImages = new int[]{R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3};

        imageSwitcher = (ImageSwitcher) findViewById(R.id.image_switcher);
        // setFactory must come before setImageResource, because the switcher builds its ImageViews
        // through makeView.
        imageSwitcher.setFactory(this);
        imageSwitcher.setOnTouchListener(this);

        imageSwitcher.setImageResource(welcomeImages[currentIndex]);
    }

    @Override
    public View makeView() {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:{
                touchDownX = event.getX();
                break;
            }

            case MotionEvent.ACTION_UP:{
                // An equal x, such as a plain tap, matches neither branch and changes nothing.
                float currentX = event.getX();
                // 向右滑动，应该是上一页
                if(currentX > touchDownX && currentIndex > 0){
                    // 首先更改动画
                    imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_in));
                    imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_out));

                    // 判断应该显示的图片的ID
                    currentIndex--;
                    imageSwitcher.setImageResource(welcomeImages[currentIndex % welcomeImages.length]);
                }

                // 向左滑动，应该是下一页
                if(currentX < touchDownX){
                    // 进入主页
                    if(currentIndex == welcomeImages.length-1){
                        // With three images, a left swipe on index 2 leaves here. Main3Activity
                        // starts as a new task that clears the old one, so Back can't return to
                        // the welcome pages.
                        startActivity(new Intent(this, Main3Activity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        // 标记第一启动完成
                        SharedPreferences splashPreference = getSharedPreferences(Constants.splashPreferenceName, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = splashPreference.edit();
                        // The first-launch flag is written only here, after the last image has
                        // been swiped past.
                        editor.putBoolean(Constants.firstLaunchKey, false);
                        editor.apply();

                        finish();
                        System.gc();
                    }

                    else{
                        // For indexes 0 and 1, a left swipe shows the next image, entering from
                        // the right.
                        imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.right_in));
                        imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R.anim.left_out));

                        currentIndex++;
                        imageSwitcher.setImageResource(welcomeImages[currentIndex]);
                    }
                }

                break;
            }
        }
        // Returning true consumes every event, including ACTION_DOWN. The matching ACTION_UP is
        // therefore delivered to this listener.
        return true;
    }
}
