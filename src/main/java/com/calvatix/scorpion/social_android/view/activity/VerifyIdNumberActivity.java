/*
 * Drives login in two requests. VerifyIDPresenter checks the ID number, and the returned state
 * decides between opening registration and logging in through LoginPresenter. The presenters call
 * back into this activity, which stores the token and profile in preferences and in AppSingleton.
 * It then either returns result 10012 to a waiting caller or restarts the app at Main3Activity.
 * The login button is disabled while a request runs and enabled again on errors.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.LoginPresenter;
import com.calvatix.scorpion.social_android.presenter.VerifyIDPresenter;
import com.calvatix.scorpion.social_android.view.ILoginView;
import com.calvatix.scorpion.social_android.view.IVerifyView;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.utility.DialogUtility;

import java.util.Map;

/**
 * Login screen. The ID number is verified first: an unregistered one goes to
 * CompleteRegisterActivity, a registered one logs in with the password.
 */
public class VerifyIdNumberActivity extends Base3Activity implements IVerifyView, ILoginView {
    private TextInputLayout idNumberInput;
    private TextInputLayout passwordInput;
    private Button loginButton;
    /**
     * Set by the presenter callbacks hideLoading and navigateToHome, and saved in
     * user_id_preference on success.
     */
    private boolean isDb;

    /**
     * Both presenters are built with this activity before onCreate runs, so nothing may call into
     * them until the views below exist.
     */
    private VerifyIDPresenter verifyPresenter = new VerifyIDPresenter(this);
    private LoginPresenter loginPresenter = new LoginPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_id_number);
        // Runs before any listener is set, so it precedes every request this screen can send.
        RequestCenter.init(this);

        configureTitleBar("登录", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        idNumberInput = (TextInputLayout) findViewById(R.id.login_id_number);
        passwordInput = (TextInputLayout) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.action_do_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty means blank after trimming, since getIdNumber trims.
                if (TextUtils.isEmpty(getIdNumber())) {
                    idNumberInput.setError("身份证号不能为空");
                } else {
                    idNumberInput.setError(null);
                    // Blocks double taps while the check is in flight.
                    loginButton.setEnabled(false);
                    verifyPresenter.submitVerification();
                }
            }
        });
        findViewById(R.id.action_forgotten_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever is typed, possibly empty, so the next screen can prefill it.
                startActivity(new Intent(VerifyIdNumberActivity.this, ForgottenPasswordActivity.class)
                        .putExtra("idNumber", getIdNumber()));
            }
        });
    }

    // Callers that wait for a result send "required"="1" and expect result code 10012.
    private boolean isRequired() {
        // A missing extra counts as not required.
        return "1".equals(getIntent().getStringExtra("required"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration started with "required"="2" answers 10012; it is passed on to the caller.
        if (resultCode == 10012) {
            // Any request code counts, and the caller sees the same result code.
            setResult(10012);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showError(String msg) {
        // Re-enabled so the user can retry after the alert.
        loginButton.setEnabled(true);
        DialogUtility.alert(this, msg);
    }

    // ============================================================================================== IVerifyView
    @Override
    public String getIdNumber() {
        // Trimmed, so spaces around the ID number are ignored.
        return idNumberInput.getEditText().getText().toString().trim();
    }

    @Override
    public void onVerifyStart() {
        loginButton.setEnabled(true);
    }

    @Override
    public void onVerifyResult(ClientResponse<Map<String, Object>> response) {
        // Expects the data to hold an Integer under "state"; any other type makes the cast throw
        // ClassCastException.
        showStatus((Integer) response.getData().get("state"));
    }

    @Override
    public void showStatus(Integer status) {
        // State 0: no account has this ID number yet.
        if (status == 0) {
            // Passes the typed ID on so registration starts from it.
            Intent intent = new Intent(this, CompleteRegisterActivity.class).putExtra("idNumber", getIdNumber());
            if (isRequired()) {
                // Marks the child as required so it answers 10012, which onActivityResult
                // forwards.
                intent.putExtra("required", "2");
            }
            // Uses request code 1; onActivityResult looks only at the result code.
            startActivityForResult(intent, 1);
        } else if (TextUtils.isEmpty(getPassword())) {
            passwordInput.setError("密码不能为空");
        } else {
            passwordInput.setError(null);
            loginButton.setEnabled(false);
            loginPresenter.login();
        }
    }

    // ============================================================================================== ILoginView
    @Override
    public String getUsername() {
        // The ID number doubles as the login name.
        return getIdNumber();
    }

    @Override
    public String getPassword() {
        // Not trimmed, so leading or trailing spaces are part of the password.
        return passwordInput.getEditText().getText().toString();
    }

    /**
     * LoginPresenter calls this when isDbr is 1 (VerifyIDPresenter also calls it before its
     * request; the login sets isDb again before it is stored).
     */
    @Override
    public void hideLoading() {
        isDb = true;
    }

    @Override
    public void navigateToHome() {
        isDb = false;
    }

    @Override
    public void onLoginSuccess(UserBaseInfo baseInfo) {
        // The ID stored below is the one in the input now, not a value taken from baseInfo.
        getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit()
                .putString("token", baseInfo.getToken())
                .apply();
        getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).edit()
                .putString("userName", baseInfo.getUserName())
                .putString("userIdNumber", getIdNumber())
                .putString("userPhoneNumber", baseInfo.getPhoneNumber())
                .apply();
        // Status and level of a previous user are dropped, as on logout, so they are fetched anew.
        getSharedPreferences("user_id_preference", Context.MODE_PRIVATE).edit()
                .putString("userId", getIdNumber())
                .putBoolean("isDb", isDb)
                .putInt("userStatus", -1)
                .apply();
        getSharedPreferences("employee_preference", Context.MODE_PRIVATE).edit()
                .putString("employee_level", "-1")
                .apply();

        // The in-memory state is set after the preference writes; setLoggedIn(true) is what
        // OthersUtils.checkLogin tests.
        AppSingleton.getInstance().setToken(baseInfo.getToken());
        AppSingleton.getInstance().setIdNumber(getIdNumber());
        AppSingleton.getInstance().setUserBaseInfo(baseInfo);
        AppSingleton.getInstance().setLoggedIn(true);
        // Dropped so no card data of a previous user stays in memory.
        AppSingleton.getInstance().setSocialCardInfo(null);
    }

    /**
     * Runs last after every successful login.
     */
    @Override
    public void showLoading() {
        if (isRequired()) {
            // The caller gets 10012 and this screen closes without opening Main3Activity.
            setResult(10012);
        } else {
            // CLEAR_TASK together with NEW_TASK empties the task, so Back does not return to this
            // screen.
            startActivity(new Intent(this, Main3Activity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
