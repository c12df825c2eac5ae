/*
 * Changes the signed-in user's password. A submit click reads three text fields, checks them in a
 * fixed order and, if all pass, posts the old and new passwords with the session token. The click
 * handler stores the values in fields, and submitPasswordChange reads them from there, so it must
 * run after the handler has assigned them. Server results are shown in alert dialogs, and only the
 * success alert's button closes the screen.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class ModifyPasswordActivity extends Base3Activity {
    /**
     * Filled on each submit click from the edit texts. oldPassword and newPassword are sent, while
     * confirmPassword is used only for the match check.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        configureTitleBar("修改密码", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bindViews();
    }

    private void bindViews() {
        final AppCompatEditText oldPasswordEdit = (AppCompatEditText) findViewById(R.id.modify_old_password);
        final AppCompatEditText newPasswordEdit = (AppCompatEditText) findViewById(R.id.modify_new_password);
        final AppCompatEditText confirmPasswordEdit = (AppCompatEditText) findViewById(R.id.modify_confirm_password);

        // The view with id action_login is this screen's submit button.
        findViewById(R.id.action_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPassword = oldPasswordEdit.getText().toString();
                newPassword = newPasswordEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();

                // The checks stop at the first failure, so only one alert appears, in this order:
                // empty old, empty new, empty confirmation, then mismatch. Example: an empty old
                // field together with mismatched new passwords reports only the empty old
                // password.
                if (TextUtils.isEmpty(oldPassword)) {
                    DialogUtility.alert(ModifyPasswordActivity.this, "旧密码不能为空");
                } else if (TextUtils.isEmpty(newPassword)) {
                    DialogUtility.alert(ModifyPasswordActivity.this, "新密码不能为空");
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    DialogUtility.alert(ModifyPasswordActivity.this, "确认密码不能为空");
                } else if (!newPassword.equals(confirmPassword)) {
                    DialogUtility.alert(ModifyPasswordActivity.this, "两次密码输入不一致");
                } else { // 提交密码更改
                    submitPasswordChange();
                }
            }
        });
    }

    private void submitPasswordChange() {
        HttpRequest<ClientResponse<String>> request = new HttpRequest<>("https://service.example/api/user/modifyPassWord",
                new HttpServiceListener<ClientResponse<String>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<String> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer statusCode, String statusMsg) {
                        // A failed call keeps the screen open so the user can retry; statusMsg is
                        // logged and the status code is ignored.
                        DialogUtility.alert(ModifyPasswordActivity.this, "对不起，修改出错，请稍后重试");
                        LogUtility.e(statusMsg);
                    }

                    public void handleResponse(ClientResponse<String> response) {
                        // Result code 0 is success. The alert's button both dismisses the dialog
                        // and finishes the activity, so the user stays until they acknowledge it.
                        if (response.getResultCode() == 0) {
                            DialogUtility.alert(ModifyPasswordActivity.this,
                                    "恭喜", "修改成功", "好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            finish();
                                        }
                                    });
                        } else {
                            // Any other code shows the server's message and leaves the entered
                            // values in place.
                            DialogUtility.alert(ModifyPasswordActivity.this, response.getMessage());
                        }
                    }
                });
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<String>>() {
        }));
        request.setParam("oldPwd", oldPassword);
        request.setParam("newPwd", newPassword);
        request.setParam("token", AppSingleton.getInstance().getToken());

        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Queued right after the parameters are set; the outcome arrives through the listener
        // above.
        RequestCenter.addRequest(request, this);
    }
}
