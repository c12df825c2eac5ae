/*
 * Small helpers: a login gate that sends logged-out users to VerifyIdNumberActivity, two-decimal
 * money formatting, and a StrictMode reset used before camera capture.
 */
package com.calvatix.scorpion.social_android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;

import java.text.DecimalFormat;

public class OthersUtils {

    /**
     * Returns true when a user is logged in; otherwise asks for a login and opens the login screen.
     */
    public static boolean checkLogin(Context context, String type) {
        if (AppSingleton.getInstance().getLoggedIn()) {
            return true;
        }
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        context.startActivity(new Intent(context, VerifyIdNumberActivity.class));
        return false;
    }

    public static String formatMoney(Object money) {
        // Works from the text form, so 12.5 and "12.5" both give "12.50". Null or non-numeric
        // input throws NumberFormatException.
        return new DecimalFormat("0.00").format(Double.parseDouble(String.valueOf(money)));
    }

    /**
     * Lets the camera app receive a file:// output Uri.
     */
    public static void prepareForCamera(Activity activity) {
        // Replaces the whole VM policy with one that detects nothing, so any VM checks set earlier
        // are dropped too.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
