package com.quavetor.android.androidlibrary.listener;

/**
 * Interface used to override default back button action.
 *
 */
public interface BackPressedHandler {
    /**
     * @return True if you have handled by yourself. False, default handling will
     * be used
     */
    boolean onBackPressed();
}
