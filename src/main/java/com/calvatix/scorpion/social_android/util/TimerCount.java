/*
 * Captures the button's label once, appends the remaining whole seconds on each tick, and restores
 * the label at the end.
 */
package com.calvatix.scorpion.social_android.util;

import android.os.CountDownTimer;
import android.widget.Button;

import com.calvatix.scorpion.social_android.R;

/**
 * Keeps the button disabled and shows the seconds left, then enables it again.
 */
public class TimerCount extends CountDownTimer {
    private Button button;
    /**
     * The label is read at construction, so build the timer before any tick text is shown.
     */
    private CharSequence text;

    public TimerCount(long millisInFuture, long countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Division truncates, so 4500 ms left shows (4).
        button.setText(text + "(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setClickable(true);
        // Only the active background is set here, at the end.
        button.setBackgroundResource(R.drawable.bg_corner_button_active);
    }
}
