/*
 * Lets the user set a new password. The reset button first validates the two password fields, and
 * only if both are non-empty and match does it post the identity number from the launching intent
 * together with the trimmed password. A success response (result code 0) clears the task and
 * restarts at VerifyIdNumberActivity; a non-zero code or a transport failure shows the same
 * failure dialog. validatePasswords also stores the confirm field that submitNewPassword reads, so
 * the two must run in that order.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

/**
 * 这是重置密码的界面
 */
public class ResetPasswordActivity extends Base3Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Sets up the request queue with this context before submitNewPassword adds any request.
        RequestCenter.init(this);
        initActionBar();
        bindResetButton();
    }

    /**
     * Assigned only in validatePasswords and read by submitNewPassword, so it is null until a
     * validation has run.
     */
    private TextInputLayout confirmPasswordInput;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("找回密码");
    }

    private void bindResetButton() {
        findViewById(R.id.action_reset_password)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation runs first and also fills confirmPasswordInput, which the
                        // submit step needs.
                        if (validatePasswords()) {
                            submitNewPassword();
                        }
                    }
                });
    }

    private void submitNewPassword() {
        HttpRequest<ClientResponse<String>> httpRequest = new HttpRequest<>(
                "https://si.service.example/api/user/setPassWord",
                new HttpServiceListener<ClientResponse<String>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<String> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(ClientResponse<String> response) {
                        // Only result code 0 counts as success; every other code gets the failure
                        // dialog.
                        if (response.getResultCode() == 0) {
                            Toast.makeText(ResetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // NEW_TASK together with CLEAR_TASK removes every activity in the
                            // task, so back navigation cannot return to the reset flow.
                            startActivity(new Intent(ResetPasswordActivity.this, VerifyIdNumberActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        } else {
                            DialogUtility.alert(ResetPasswordActivity.this, "对不起，修改失败");
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer errCode, String errMsg) {
                        DialogUtility.alert(ResetPasswordActivity.this, "对不起，修改失败");
                        LogUtility.e("修改失败");
                    }
                }
        );

        // The anonymous subclass keeps the full generic type ClientResponse<String>, so the
        // resolver can parse the response body into it.
        TypeReference typeReference = new TypeReference<ClientResponse<String>>() {
        };
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<String>>(typeReference));
        // Read from the launching intent's extra; if none was supplied, the parameter is null.
        httpRequest.setParam("idNumber", getIntent().getStringExtra("idNumber"));
        // Sends the confirm value, which after validation equals the first field once both are
        // trimmed.
        httpRequest.setParam("userPwd", confirmPasswordInput.getEditText().getText().toString().trim());
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Posts in RAW mode, paired with the JSON content type header set just before.
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        RequestCenter.addRequest(httpRequest, this);
    }

    /**
     * 判断两次密码输入是否一致，前面做了一个非空判断，
     * @return true如果两次密码一致
     */
    private boolean validatePasswords() {
        TextInputLayout passwordInput = (TextInputLayout) findViewById(R.id.reset_password_input);
        confirmPasswordInput = (TextInputLayout) findViewById(R.id.reset_confirm_password_input);
        // Each field is trimmed before the check, so a value of only spaces counts as empty. The
        // first empty field gets the error and ends the check.
        if (passwordInput.getEditText().getText() == null
                || passwordInput.getEditText().getText().toString().trim().equals("")) {
            passwordInput.setError("密码不能为空");
            return false;
        }
        if (confirmPasswordInput.getEditText().getText() == null
                || confirmPasswordInput.getEditText().getText().toString().trim().equals("") ) {
            confirmPasswordInput.setError("密码不能为空");
            return false;
        }

        // The comparison uses trimmed text, so " abc" and "abc " match and pass.
        if (!passwordInput.getEditText().getText().toString().trim()
                .equals(confirmPasswordInput.getEditText().getText().toString().trim())) {
            confirmPasswordInput.setError("两次密码不一致");
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen, and the event still reaches the superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
