/*
 * Writes debug and error logs under the one tag "LogUtility"; String.valueOf turns a null message
 * into the text null.
 */
package com.quavetor.android.androidlibrary.utility;

import android.util.Log;

public class LogUtility {
    private static final String TAG = "LogUtility";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
