/*
 * Finishes the activity once five minutes pass without a call to onActivity; each call restarts
 * the countdown and shutdown cancels it.
 */
package com.calvatix.scorpion.social_android.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 五分钟无扫描结果时关闭扫码界面
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable finisher;

    public InactivityTimer(Activity activity) {
        // One Runnable instance is kept so removeCallbacks can find the one posted earlier.
        finisher = activity::finish;
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finisher);
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        handler.removeCallbacks(finisher);
    }
}
