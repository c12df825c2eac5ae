/*
 * Shows the signed-in user's masked phone and ID number from the baseUserInfoPreference store, and
 * offers a QR-code dialog, a password-change screen and logout. Logout clears the stored token,
 * user status, cached identity and employee level across four preference files. It also resets the
 * AppSingleton session and returns to Main3Activity.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class PersonalInfoActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);

        configureTitleBar("个人信息", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showUserInfo();
    }

    private void showUserInfo() {
        AppCompatTextView phoneText = (AppCompatTextView) findViewById(R.id.user_info_phone);
        AppCompatTextView idNumberText = (AppCompatTextView) findViewById(R.id.user_info_social_number);

        // Both values come from stored preferences rather than AppSingleton, and they default to
        // an empty string when absent.
        SharedPreferences preferences = getSharedPreferences(
                "baseUserInfoPreference", Context.MODE_PRIVATE);
        String phone = preferences.getString("userPhoneNumber", "");
        // Keeps the first 3 characters and everything from index 7 on, so an 11-character value
        // abcdefghijk shows as abc****hijk. substring needs at least 7 characters here.
        String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());

        String idNumber = preferences.getString("userIdNumber", "");
        LogUtility.d("idNumber:" + idNumber);
        // Keeps the first 6 characters and everything from index 14 on, so an 18-character ID
        // shows 6 characters, 8 asterisks and its last 4. It needs at least 14 characters.
        idNumber = idNumber.substring(0, 6) + "********" + idNumber.substring(14, idNumber.length());

        phoneText.setText(maskedPhone);
        idNumberText.setText(idNumber);

        findViewById(R.id.app_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ImageView is built on each tap, because a view can have only one parent
                // and each tap creates a new dialog.
                ImageView qrImage = new ImageView(PersonalInfoActivity.this);
                qrImage.setImageResource(R.drawable.app_qr_code);
                new AlertDialog.Builder(PersonalInfoActivity.this)
                        .setTitle("APP二维码")
                        .setView(qrImage)
                        .setCancelable(true)
                        .show();
            }
        });

        findViewById(R.id.action_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PersonalInfoActivity.this)
                        .setTitle("提示")
                        .setMessage("确认要切换用户吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each store is written with apply, which saves to disk in the
                                // background while later reads see the new values at once.
                                SharedPreferences preferences = getSharedPreferences("token_preference", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("token", null);
                                editor.apply();

                                preferences = getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
                                editor = preferences.edit();
                                // Logout overwrites userStatus with -1 and isDb with true rather
                                // than removing those keys.
                                editor.putInt("userStatus", -1);
                                editor.putBoolean("isDb", true);
                                editor.apply();

                                preferences = getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
                                editor = preferences.edit();
                                editor.putString("userName", null);
                                editor.putString("userIdNumber", null);
                                editor.putString("userPhoneNumber", null);
                                editor.apply();

                                preferences = getSharedPreferences("employee_preference", Context.MODE_PRIVATE);
                                editor = preferences.edit();
                                editor.putString("employee_level", "-1");
                                editor.apply();

                                // The singleton holds the same session in memory, so it is reset
                                // as well as the stored copies.
                                AppSingleton.getInstance().setToken(null);
                                AppSingleton.getInstance().setUser(null);
                                AppSingleton.getInstance().setAccountInfo(null);
                                AppSingleton.getInstance().setLoggedIn(false);
                                AppSingleton.getInstance().setSocialCardInfo(null);

                                // Opens Main3Activity and finishes this screen, so back does not
                                // return to the profile of the logged-out user.
                                startActivity(new Intent(PersonalInfoActivity.this, Main3Activity.class));
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancel does nothing here, because the dialog closes by itself after
                            // a button click.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        });

        findViewById(R.id.action_modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalInfoActivity.this, ModifyPasswordActivity.class));
            }
        });
    }
}
