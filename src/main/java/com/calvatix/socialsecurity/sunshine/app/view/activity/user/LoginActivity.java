/*
 * Runs a login screen that takes an account and a password, has LoginPresenter fetch an RSA public
 * key into a file under the session's user directory, encrypts the password with that key, and
 * then asks the presenter to log in by ID number or by phone number. The account is an
 * 18-character ID number or an 11-digit phone number. The loginType and password fields carry
 * state between login(), encryptPassword and buildLoginParams: the type is chosen first, and the
 * plaintext password is later replaced by its encoded ciphertext. The account field may be
 * prefilled with a masked saved account. When its text holds asterisks, the accessors fall back to
 * the saved values. On success the code stores the account and token, marks the session logged in,
 * and then either returns a result or opens the main screen.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dilusense.customkeyboard.KeyboardIdentity;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.socialsecurity.module_common.util.log.AppLogger;
import com.calvatix.socialsecurity.module_common.widget.dialog.AlertHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogButtonListener;
import com.calvatix.socialsecurity.sunshine.app.AppConstants;
import com.calvatix.socialsecurity.sunshine.app.core.RsaUtil;
import com.calvatix.socialsecurity.sunshine.app.core.UserSession;
import com.calvatix.socialsecurity.sunshine.app.presenter.LoginPresenter;
import com.calvatix.socialsecurity.sunshine.app.util.AppUtils;
import com.calvatix.socialsecurity.sunshine.app.util.KeyboardUtils;
import com.calvatix.socialsecurity.sunshine.app.view.LoginView;
import com.calvatix.socialsecurity.sunshine.app.view.activity.BaseActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.feedback.CustomerServiceActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.main.MainActivity;

import java.io.File;
import java.io.IOException;

public class LoginActivity extends BaseActivity implements LoginView {

    @Nullable
    @BindView(R.id.recognize_id_card_remark_container)
    TextInputLayout inputAccount;
    /**
     * Saved ID number, read from preferences in onCreate. It is "" when none is saved and null
     * before onCreate runs.
     */
    @Nullable
    private String idNumber;
    /**
     * Saved phone number. It is read only when no ID number is saved, so otherwise it stays null.
     */
    @Nullable
    private String phoneNumber;
    @Nullable
    @BindView(R.id.recognize_id_card_remark_action_confirm)
    TextInputLayout inputPassword;
    @Nullable
    @BindView(com.calvatix.socialsecurity.sunshine.app.R.id.query_detail_type_icon)
    CoordinatorLayout container;
    /**
     * Login button. The two text watchers in onCreate switch its background and clickability.
     */
    @Nullable
    @BindView(R.id.id_card_capture_tip_container)
    Button actionLogin;

    /**
     * 0 for ID-number login, 1 for phone login, with 0 as the default. login() sets it before the
     * key fetch, and encryptPassword and buildLoginParams read it.
     */
    private int loginType;
    private LoginPresenter presenter = new LoginPresenter(this);
    /**
     * Holds the trimmed plaintext from login(). encryptPassword replaces it with the encoded RSA
     * ciphertext, or with "" if encryption throws.
     */
    private String password;
    /**
     * Set after one key-refresh retry, so that encryptPassword retries only once per run of
     * consecutive failures.
     */
    private boolean keyRetried;

    @OnClick(R.id.login_action_register)
    void register() {
        // Passes the current account text only when it is non-empty. That text may be the masked
        // form, and status 0 is fixed here.
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        if (inputAccount.getEditText() != null && inputAccount.getEditText().getText() != null && !TextUtils.isEmpty(inputAccount.getEditText().getText())) {
            intent.putExtra("inputAccount", inputAccount.getEditText().getText().toString());
        }
        intent.putExtra("status", 0);
        startActivity(intent);
    }

    @OnClick(R.id.login_action_help)
    void help() {
        // Tags the customer service page with the login entry code.
        Intent intent = new Intent(this, CustomerServiceActivity.class);
        intent.putExtra("enterPage", AppConstants.EnterPage.LOGIN.getCode());
        startActivity(intent);
    }

    @OnClick(R.id.id_card_capture_tip_container)
    public void login() {
        // Checks the account first and then the password, where a whitespace-only password counts
        // as empty. Each branch clears the other field's stale error. The length test uses the raw
        // text, so a masked saved ID (6 + 8 asterisks + 4 = 18 characters) still takes the ID
        // path, and a masked phone (3 + 4 + 4 = 11) takes the phone path. The real values come
        // later from getIdNumber and getPhoneNumber.
        String account = inputAccount.getEditText().getText().toString();
        if (TextUtils.isEmpty(account)) {
            inputAccount.setError("账号不能为空！");
        } else if (inputPassword.getEditText() == null ||
                TextUtils.isEmpty(inputPassword.getEditText().getText()) ||
                TextUtils.isEmpty(inputPassword.getEditText().getText().toString().trim())) {
            inputPassword.setError("密码不能为空");
            inputAccount.setError(null);
        } else {
            inputAccount.setError(null);
            inputPassword.setError(null);
            password = inputPassword.getEditText().getText().toString().trim();
            // 18 位为身份证号登录，11 位为手机号登录
            if (account.length() == 18) {
                try {
                    // Makes sure pub_key.der exists under the user directory before passing it to
                    // the presenter. mkdir creates only the last directory level. loginType is set
                    // before the fetch so that encryptPassword and buildLoginParams see the chosen
                    // type.
                    File publicKeyFile = new File(getFilesDir() + File.separator + UserSession.getInstance().getUserDir() + File.separator + "pub_key.der");
                    if (!publicKeyFile.getParentFile().exists()) {
                        publicKeyFile.getParentFile().mkdir();
                    }
                    publicKeyFile.createNewFile();
                    loginType = 0;
                    presenter.fetchPublicKey(publicKeyFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (account.length() == 11) {
                try {
                    File publicKeyFile = new File(getFilesDir() + File.separator + UserSession.getInstance().getUserDir() + File.separator + "pub_key.der");
                    if (!publicKeyFile.getParentFile().exists()) {
                        publicKeyFile.getParentFile().mkdir();
                    }
                    publicKeyFile.createNewFile();
                    loginType = 1;
                    presenter.fetchPublicKey(publicKeyFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Any length other than 18 or 11 is rejected here.
                inputAccount.setError("您的输入有误！");
            }
        }
    }

    @OnClick(R.id.login_action_forget_password)
    public void forgetPassword() {
        presenter.checkAccount(resolveAccount());
    }

    @Nullable
    private String resolveAccount() {
        // Uses the typed text unless it contains "**", which marks a masked saved account. In that
        // case it prefers the saved ID number and falls back to the saved phone number. Empty
        // typed text is returned as it is.
        return !inputAccount.getEditText().getText().toString().contains("**") ? inputAccount.getEditText().getText().toString() : !TextUtils.isEmpty(idNumber) ? idNumber : phoneNumber;
    }

    @OnClick(R.id.login_action_phone_login)
    public void phoneLogin() {
        startActivity(new Intent(this, PhoneLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvatix.socialsecurity.sunshine.app.R.layout.activity_login);
        // Views must be bound before the lines below call getEditText on them.
        ButterKnife.bind(this);
        initToolbar("登录", true, false);
        setToolbarNavigationIcon(com.calvatix.socialsecurity.sunshine.app.R.drawable.ic_close);
        setToolbarNavigationListener(v -> finish());
        final KeyboardIdentity keyboard = new KeyboardIdentity(this);
        com.dilusense.customkeyboard.KeyboardUtils.bindEditTextEvent(keyboard, inputAccount.getEditText());
        // On focus, hides the system soft input and shows the custom keyboard, attaching it to
        // this field the first time. Losing focus hides the custom keyboard.
        inputAccount.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                keyboard.hideKeyboard();
            } else {
                KeyboardUtils.hideSoftInput(this);
                if (keyboard.isAttached) {
                    keyboard.showKeyboard();
                } else {
                    keyboard.attachTo((EditText) v);
                }
            }
        });
        // Prefills a masked saved account. A saved ID number wins, and the phone number is read
        // only when no ID number is saved.
        SharedPreferences sharedPreferences = getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
        idNumber = sharedPreferences.getString("userIdNumber", "");
        if (TextUtils.isEmpty(idNumber)) {
            phoneNumber = sharedPreferences.getString("userPhoneNumber", "");
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
                // Example: 12345678901 becomes 123****8901, which keeps 11 characters.
                String maskedAccount = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
                inputAccount.getEditText().setText(maskedAccount);
            }
        } else {
            if (!TextUtils.isEmpty(idNumber) && idNumber.length() >= 15) {
                // First 6 characters, 8 asterisks and last 4 always make 18 characters, even for a
                // 15-character ID, so login() treats the masked text as an ID login.
                String maskedAccount = idNumber.substring(0, 6) + "********" + idNumber.substring(idNumber.length() - 4, idNumber.length());
                inputAccount.getEditText().setText(maskedAccount);
            }
        }
        // Added after the prefill, so the masked text alone does not enable the button; its state
        // first changes on the next edit. Both watchers apply one rule from either field: at least
        // 11 account characters and at least 1 password character. Unlike login(), this check does
        // not trim the password.
        inputAccount.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && s.length() >= 11
                        && !TextUtils.isEmpty(inputPassword.getEditText().getText())
                        && inputPassword.getEditText().getText().length() >= 1) {
                    actionLogin.setBackgroundResource(com.calvatix.socialsecurity.sunshine.app.R.drawable.blue_btn_selector);
                    actionLogin.setClickable(true);
                } else {
                    actionLogin.setBackgroundResource(com.calvatix.socialsecurity.sunshine.app.R.drawable.bg_corner_button_passive);
                    actionLogin.setClickable(false);
                }
            }
        });
        inputPassword.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(inputAccount.getEditText().getText())
                        && inputAccount.getEditText().getText().length() >= 11
                        && !TextUtils.isEmpty(s) && s.length() >= 1) {
                    actionLogin.setBackgroundResource(com.calvatix.socialsecurity.sunshine.app.R.drawable.blue_btn_selector);
                    actionLogin.setClickable(true);
                } else {
                    actionLogin.setBackgroundResource(com.calvatix.socialsecurity.sunshine.app.R.drawable.bg_corner_button_passive);
                    actionLogin.setClickable(false);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        // The activity serves as the LoginView's context.
        return this;
    }

    @Nullable
    public String getIdNumber() {
        if (inputAccount.getEditText() != null
                && !TextUtils.isEmpty(inputAccount.getEditText().getText())
                && !inputAccount.getEditText().getText().toString().contains("***")) {
            return inputAccount.getEditText().getText().toString();
        } else return idNumber;
    }

    @Nullable
    public String getPhoneNumber() {
        if (inputAccount.getEditText() != null
                && !TextUtils.isEmpty(inputAccount.getEditText().getText())
                && !inputAccount.getEditText().getText().toString().contains("***")) {
            return inputAccount.getEditText().getText().toString();
        } else return phoneNumber;
    }

    @Override
    public void onLoginSuccess() {
        // saveUserInfo runs first, while the account field still holds the text whose length
        // decides phone versus ID. After that the token is persisted and the session is marked
        // logged in.
        saveUserInfo();
        SharedPreferences.Editor editor = getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit();
        editor.putString("token", UserSession.getInstance().getToken());
        editor.apply();
        UserSession.getInstance().setLoggedIn(true);
        // 调用方要求返回结果时不进入主页
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("required") != null && getIntent().getStringExtra("required").equals("2")) {
            // Result code 10012 goes back to the caller when the "required" extra is "2".
            setResult(10012);
        } else {
            // The clear-task and new-task flags make the main screen the root of a fresh task,
            // dropping this screen and earlier ones.
            startActivity(new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // Finishes on both paths.
        finish();
    }

    @Override
    public ArrayMap<String, Object> buildLoginParams() {
        // Sends either idNumber or phoneNumber according to loginType. The password field sent is
        // the encoded ciphertext once encryptPassword has succeeded.
        ArrayMap<String, Object> param = new ArrayMap<>();
        if (loginType == 0) {
            param.put("idNumber", getIdNumber());
        } else {
            param.put("phoneNumber", getPhoneNumber());
        }
        param.put("userPwd", password);
        param.put("deviceToken", UserSession.getInstance().getDeviceToken());
        param.put("deviceType", "Android");
        try {
            // Appending "" turns a null versionName into the text "null". If the package lookup
            // fails, deviceVersion is left out.
            param.put("deviceVersion", getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return param;
    }

    @Override
    public void showMessage(final String msg) {
        // Does nothing once the activity is finishing, and msg must be non-null. One exact server
        // message gets a two-choice dialog: one choice opens ReplacePhoneActivity, and the other
        // runs onLoginSuccess, so continuing completes the login. Any other message gets a single
        // dismiss button.
        if (!isFinishing()) {
            if (msg.equals("当前手机号码绑定多个身份证号码，将影响后续使用，请尽快修改。")) {
                new AlertDialog.Builder(this).setTitle("重要提示").setMessage(msg)
                        .setPositiveButton("去修改", (dialog, which) ->
                                startActivity(new Intent(this, ReplacePhoneActivity.class)))
                        .setNegativeButton("继续使用", (dialog, which) -> onLoginSuccess()).show();
            } else {
                AlertHelper.show(this, msg, "知道了", new DialogButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }


    @Override
    public void encryptPassword(@Nullable File publicKeyFile) {
        // With no file given, falls back to pub_key.der in the user directory, but only if that
        // directory exists; the file itself is not checked.
        if (publicKeyFile == null) {
            File file = new File(getFilesDir() + File.separator + UserSession.getInstance().getUserDir());
            if (file.exists()) {
                publicKeyFile = new File(file + File.separator + "pub_key.der");
            }
        }
        try {
            if (publicKeyFile != null) {
                // password.getBytes uses the platform default charset. Any exception in loading,
                // encryption or encoding leaves the password empty, which leads to the retry
                // below.
                password = AppUtils.encode(RsaUtil.encrypt(password.getBytes(), RsaUtil.loadPublicKey(publicKeyFile)));
            } else {
                // With no key file at all, clears the stored key time and restarts login(), which
                // reads the password again and fetches the key again. This path leaves keyRetried
                // unchanged.
                setPublicKeyTime(null);
                login();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            password = "";
        }
        AppLogger.debug("password encrypted: " + !TextUtils.isEmpty(password));
        if (!TextUtils.isEmpty(password)) {
            // A successful encryption resets the flag, so a later failure gets its own retry.
            keyRetried = false;
            if (loginType == 0) {
                presenter.loginByIdNumber();
            } else if (loginType == 1) {
                presenter.loginByPhoneNumber();
            }
        } else if (!keyRetried) {
            // Clears the stored key time, then login() reads the password again and requests the
            // key once more. A second failure in a row stops with a message.
            keyRetried = true;
            setPublicKeyTime(null);
            login();
        } else {
            // On the second failure in a row, resets the flag so that the next user attempt may
            // retry again.
            keyRetried = false;
            showMessage("登录失败，请稍后重试");
        }
    }

    /**
     * Reads the same preference key that setPublicKeyTime writes, and encryptPassword writes null
     * there before retrying.
     */
    @Override
    @Nullable
    public String getPublicKeyTime() {
        // Returns null when the time was never set or has been cleared.
        return getSharedPreferences("modifySincePreference", Context.MODE_PRIVATE).getString("publicKeyLastModifyTime", null);
    }

    @Override
    public void setPublicKeyTime(String time) {
        SharedPreferences.Editor editor = getSharedPreferences("modifySincePreference", Context.MODE_PRIVATE).edit();
        editor.putString("publicKeyLastModifyTime", time);
        editor.apply();
    }

    private void saveUserInfo() {
        // Chooses by the raw field length. Exactly 11 stores the phone and removes the ID; any
        // other length stores the ID and removes the phone, so the ID-first read in onCreate sees
        // only the latest account. Masked text keeps its length, so the saved value is stored
        // again through the accessors.
        SharedPreferences.Editor editor = getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).edit();
        if (inputAccount.getEditText().getText().length() == 11) {
            editor.putString("userPhoneNumber", getPhoneNumber());
            editor.putString("userIdNumber", null);
        } else {
            editor.putString("userPhoneNumber", null);
            editor.putString("userIdNumber", getIdNumber());
        }
        editor.apply();
    }

    @Override
    public void showRegisterDialog(String tip) {
        // The positive button dismisses the dialog and runs register(), which opens
        // ForgetPasswordActivity with status 0.
        AlertHelper.show(this, tip, "去注册", "输错了", new DialogButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog, View view) {
                dialog.dismiss();
                register();
            }

            @Override
            public void onNegative(DialogInterface dialog, View view) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void openForgetPasswordPage(Integer status) {
        // Same as register() except that the presenter supplies the status.
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        if (inputAccount.getEditText() != null && inputAccount.getEditText().getText() != null && !TextUtils.isEmpty(inputAccount.getEditText().getText())) {
            intent.putExtra("inputAccount", inputAccount.getEditText().getText().toString());
        }
        intent.putExtra("status", status);
        startActivity(intent);
    }
}
