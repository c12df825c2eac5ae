/*
 * Forces a logout. It clears the token and base user-info preference files, resets the token and
 * login flag in AppSingleton, tells the user that the login expired, and opens the login screen.
 */
package com.calvatix.scorpion.social_android.core;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;

public class DuplicateLoginError {

    public static void handle(Context context) {
        context.getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).edit().clear().apply();
        AppSingleton.getInstance().setToken(null);
        AppSingleton.getInstance().setLoggedIn(false);
        Toast.makeText(context, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
        // NEW_TASK lets this start from a context that is not an Activity.
        context.startActivity(new Intent(context, VerifyIdNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
