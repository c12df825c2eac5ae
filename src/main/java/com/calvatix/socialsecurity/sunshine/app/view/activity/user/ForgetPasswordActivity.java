/*
 * Implements the reset-password screen: the user enters a phone number, an ID number and a new
 * password, and the screen asks the server for a verification code before handing off to
 * CaptchaInputActivity. The launching intent's "status" extra sets which fields are prefilled or
 * locked, and which check the captcha button runs. That check is either validateAccount then
 * checkIdentity then sendCaptcha, or sendCaptcha alone. Field values containing "**" are masked,
 * so checkIdentity, openReplacePhone and sendCaptcha send the ID and phone read from the
 * "baseUserInfoPreference" preferences instead.
 */
package com.calvatix.socialsecurity.sunshine.app.view.activity.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dilusense.customkeyboard.KeyboardIdentity;
import com.dilusense.customkeyboard.KeyboardUtils;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.socialsecurity.module_common.AppConfig;
import com.calvatix.socialsecurity.module_common.widget.dialog.CommonDialog;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogClickListener;
import com.calvatix.socialsecurity.sunshine.app.AppConstants;
import com.calvatix.socialsecurity.sunshine.app.bean.ResponseEntity;
import com.calvatix.socialsecurity.sunshine.app.network.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.network.ErrorMessageHelper;
import com.calvatix.socialsecurity.sunshine.app.network.ProgressSubscriber;
import com.calvatix.socialsecurity.sunshine.app.util.AppUtils;
import com.calvatix.socialsecurity.sunshine.app.view.activity.BaseActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.feedback.CustomerServiceActivity;
import com.calvatix.socialsecurity.sunshine.app.view.custom.ClearEditText;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Mode read from the intent's "status" extra in onCreate, -1 when the extra is absent; it
     * chooses the captcha button's behaviour and is passed on as "forgetStatus".
     */
    int status;
    @BindView(R.id.detector_check_camera)
    CheckBox agreement;
    /**
     * Stored ID number, sent instead of the ID field's text whenever that text contains "**".
     */
    @Nullable
    private String userIdNumber;
    /**
     * Stored phone number, sent instead of the phone field's text whenever that text contains
     * "**".
     */
    @Nullable
    private String userPhoneNumber;

    /**
     * Captcha button; it does nothing until onCreate gives it a click listener for the current
     * status.
     */
    @Nullable
    @BindView(R.id.action_flash)
    Button forgetCaptcha;
    @Nullable
    @BindView(R.id.score)
    TextInputLayout forgetPasswordInput;
    @Nullable
    @BindView(R.id.glsurfaceView)
    TextInputLayout forgetPhoneInput;
    @Nullable
    @BindView(R.id.detector_finish)
    TextInputLayout forgetIdNumberInput;
    /**
     * Chooses "voice" or "text" as the verification pattern in sendCaptcha; it starts false.
     */
    Boolean useVoiceCode = false;

    /**
     * Opens customer service and passes the forget-password entry-page value, so that screen knows
     * where it was opened from.
     */
    @OnClick(com.calvatix.socialsecurity.sunshine.app.R.id.forget_action_help)
    void help() {
        startActivity(new Intent(ForgetPasswordActivity.this, CustomerServiceActivity.class)
                .putExtra("enterPage", AppConstants.EnterPage.FORGET_PASSWORD.getValue()));
    }

    @OnClick(com.calvatix.socialsecurity.sunshine.app.R.id.user_apply_description)
    void showApplyDescription() {
        // The base comes from the "static-app-server" config entry when the config and that entry
        // both exist, otherwise from a fixed base. "/files/html/agree.html" is appended either
        // way.
        String url;
        if (AppConfig.getConfig() != null
                && AppConfig.getConfig().get("static-app-server") != null) {
            url = (String) AppConfig.getConfig().get("static-app-server") + "/files/html/agree.html";
        } else {
            url = "http://static.app.example/files/html/agree.html";
        }

        // SimpleWebActivity reads the page to show from the "detailUrl" extra.
        startActivity(new Intent(ForgetPasswordActivity.this, SimpleWebActivity.class)
                .putExtra("detailUrl", url));
    }

    @OnClick(com.calvatix.socialsecurity.sunshine.app.R.id.private_description)
    void showPrivateDescription() {
        // Same base-URL choice as showApplyDescription, but for the privacy page.
        String url;
        if (AppConfig.getConfig() != null
                && AppConfig.getConfig().get("static-app-server") != null) {
            url = (String) AppConfig.getConfig().get("static-app-server") + "/files/html/privacy.html";
        } else {
            url = "http://static.app.example/files/html/privacy.html";
        }

        startActivity(new Intent(ForgetPasswordActivity.this, SimpleWebActivity.class)
                .putExtra("detailUrl", url));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.calvatix.socialsecurity.sunshine.app.R.layout.activity_forget_password);
        // Binding has to happen right after setContentView, because every line below uses the
        // bound input layouts.
        ButterKnife.bind(this);
        // On focus the system soft input is hidden before keyboard.showKeyboard() or
        // keyboard.attachTo(view) runs, and keyboard.isAttached picks between them. On focus loss
        // only keyboard.hideKeyboard() is called.
        KeyboardIdentity keyboard = new KeyboardIdentity(this);
        KeyboardUtils.bindEditTextEvent(keyboard, forgetIdNumberInput.getEditText());
        forgetIdNumberInput.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                keyboard.hideKeyboard();
            } else {
                AppUtils.hideSoftInput(this);
                if (keyboard.isAttached) {
                    keyboard.showKeyboard();
                } else {
                    keyboard.attachTo((EditText) view);
                }
            }
        });

        setupToolbar("重设密码", true, false);
        setBackListener(view -> finish());
        // The switch below runs only once, here, so a status that changes later would not rewire
        // the captcha button.
        status = getIntent().getIntExtra("status", -1);
        SharedPreferences sharedPr
                = getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
        // Read once in onCreate; later edits to these preferences are not seen while the screen is
        // open.
        userIdNumber = sharedPr.getString("userIdNumber", "");
        userPhoneNumber = sharedPr.getString("userPhoneNumber", "");
        // Case 0 fills a field by account length, 1 locks the phone and hides the ID field, 2
        // locks the phone and 3 prefills the ID. Cases 1, 4 and -1 skip the identity check. Any other
        // status leaves the captcha button with no click listener.
        switch (status) {
            case 0:
                String inputAccount = null;
                // Example: an 18-character "inputAccount" fills the ID field and an 11-character
                // one fills the phone field. A 15-character value fills neither, and a missing
                // extra fills nothing.
                if (getIntent() != null) {
                    inputAccount = getIntent().getStringExtra("inputAccount");
                }
                if (inputAccount != null) {
                    if (inputAccount.length() == 18) {
                        forgetIdNumberInput.getEditText().setText(inputAccount);
                    } else if (inputAccount.length() == 11) {
                        forgetPhoneInput.getEditText().setText(inputAccount);
                    }
                }
                forgetPhoneInput.setHint("请输入手机号");
                // Overrides the toolbar title set just above, so status 0 shows a different title.
                setupToolbar("注册", true, false);
                forgetCaptcha.setOnClickListener(view -> {
                    if (agreement.isChecked()) {
                        validateAccount();
                    } else {
                        Toast.makeText(this, "请先阅读并勾选用户协议及隐私条款", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 1:
                if (getIntent() != null) {
                    // The ID field is hidden here and sendCaptcha does not check it, so the
                    // idNumber passed on comes from whatever that hidden field holds.
                    forgetIdNumberInput.setVisibility(View.GONE);
                    forgetPhoneInput.getEditText().setText(getIntent().getStringExtra("inputAccount"));
                    forgetPhoneInput.getEditText().setFocusable(false);
                    forgetPhoneInput.getEditText().setFocusableInTouchMode(false);
                    ((ClearEditText) forgetPhoneInput.getEditText()).disableClear();
                }
                forgetCaptcha.setOnClickListener(view -> {
                    if (agreement.isChecked()) {
                        sendCaptcha();
                    } else {
                        Toast.makeText(this, "请先阅读并勾选用户协议及隐私条款", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 2:
                // Unlike status 1, the ID field stays visible and editable, and the captcha button
                // runs the full validateAccount path.
                if (getIntent() != null) {
                    forgetPhoneInput.getEditText().setText(getIntent().getStringExtra("inputAccount"));
                    forgetPhoneInput.getEditText().setFocusable(false);
                    forgetPhoneInput.getEditText().setFocusableInTouchMode(false);
                }
                forgetCaptcha.setOnClickListener(view -> {
                    if (agreement.isChecked()) {
                        validateAccount();
                    } else {
                        Toast.makeText(this, "请先阅读并勾选用户协议及隐私条款", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 3:
                if (getIntent() != null) {
                    forgetIdNumberInput.getEditText().setText(getIntent().getStringExtra("inputAccount"));
                }
                forgetCaptcha.setOnClickListener(view -> {
                    if (agreement.isChecked()) {
                        validateAccount();
                    } else {
                        Toast.makeText(this, "请先阅读并勾选用户协议及隐私条款", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case 4:
            case -1:
                forgetCaptcha.setOnClickListener(view -> {
                    if (agreement.isChecked()) {
                        // Forces the text pattern on each tap, so sendCaptcha sends "text" for
                        // these statuses.
                        useVoiceCode = false;
                        sendCaptcha();
                    } else {
                        Toast.makeText(this, "请先阅读并勾选用户协议及隐私条款", Toast.LENGTH_LONG).show();
                    }
                });
                break;
            default:
                break;
        }
    }


    /**
     * Checks the fields in a fixed order (phone, ID, password) and stops at the first problem,
     * setting an error only on that field. It reaches checkIdentity only when all three checks
     * pass.
     */
    final void validateAccount() {
        if (forgetPhoneInput.getEditText().getText() == null
                || TextUtils.isEmpty(forgetPhoneInput.getEditText().getText())) {
            forgetPhoneInput.setError("手机号不能为空");
        } else {
            // Values containing "**" are masked and are replaced by the stored account data later
            if (!forgetPhoneInput.getEditText().getText().toString().trim().contains("**") && !AppUtils.isValidPhone(
                    forgetPhoneInput.getEditText().getText().toString().trim())) {
                forgetPhoneInput.setError("请输入有效的手机号");
            } else {
                if (forgetIdNumberInput.getEditText().getText() == null
                        || TextUtils.isEmpty(forgetIdNumberInput.getEditText().getText())) {
                    // Errors on fields that have already passed are cleared as each later check is
                    // reached.
                    forgetPhoneInput.setError(null);
                    forgetIdNumberInput.setError("身份证号码不能为空");
                } else {
                    if (!forgetIdNumberInput.getEditText().getText().toString().trim().contains(
                            "**")
                            && !AppUtils.isValidIdNumber(forgetIdNumberInput.getEditText().getText().toString().trim())) {
                        forgetPhoneInput.setError(null);
                        forgetIdNumberInput.setError("请输入有效的身份证号码");
                    } else {
                        if (forgetPasswordInput.getEditText().getText() == null
                                || TextUtils.isEmpty(forgetPasswordInput.getEditText().getText())) {
                            forgetPhoneInput.setError(null);
                            forgetIdNumberInput.setError(null);
                            forgetPasswordInput.setError("密码不能为空");
                        } else {
                            // Length is measured on the trimmed text. For example, "abc12" (5)
                            // fails here, "abcdef" (6) passes, and a 17-character password fails
                            // the next check.
                            if (forgetPasswordInput.getEditText().getText().toString().trim().length() < 6) {
                                forgetPasswordInput.setError("密码不能少于6位");
                            } else {
                                if (forgetPasswordInput.getEditText().getText().toString().trim().length() > 16) {
                                    forgetPasswordInput.setError("密码不能多于16位");
                                } else {
                                    // All errors are cleared only on the path that reaches the
                                    // server call.
                                    forgetPhoneInput.setError(null);
                                    forgetIdNumberInput.setError(null);
                                    forgetPasswordInput.setError(null);
                                    checkIdentity();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void onAcknowledged() {
    }

    /**
     * Asks the server whether the entered ID number and phone belong together. A yes continues to
     * sendCaptcha; a no shows a dialog that can lead to ReplacePhoneActivity.
     */
    private void checkIdentity() {
        ArrayMap<String, Object> param = new ArrayMap<>();
        // A masked ID in the field is replaced by the stored one; otherwise the trimmed field text
        // is sent.
        if (!forgetIdNumberInput.getEditText().getText().toString().trim().contains("**")) {
            param.put("idNumber", forgetIdNumberInput.getEditText().getText().toString().trim());
        } else {
            param.put("idNumber", userIdNumber);
        }

        if (!forgetPhoneInput.getEditText().getText().toString().trim().contains("**")) {
            param.put("phoneNumber", forgetPhoneInput.getEditText().getText().toString());
        } else {
            param.put("phoneNumber", userPhoneNumber);
        }

        ApiCaller.execute(ApiCaller.getInstance().getUserApi().checkIdentity(param),
                new ProgressSubscriber<>(this, true, result -> {
                    ResponseEntity entity = (ResponseEntity) result;
                    // A result code of 0 means the request succeeded. The data then holds the
                    // match result as a Boolean, which is unboxed by the condition below.
                    if (entity.getResultCode().intValue() == 0) {
                        if ((Boolean) entity.getData()) {
                            sendCaptcha();
                        } else {
                            // Shows the server's accessory text. The positive button only closes
                            // the dialog, and the negative button goes on to openReplacePhone with
                            // the same phone and ID values.
                            CommonDialog.create(this, entity.getAccessory().toString(), "知道了",
                                    new DialogClickListener() {
                                        @Override
                                        public void onPositiveClick(DialogInterface dialog, View view) {
                                            dialog.dismiss();
                                            onAcknowledged();
                                        }

                                        @Override
                                        public void onNegativeClick(DialogInterface dialog, View view) {
                                            dialog.dismiss();
                                            openReplacePhone();
                                        }
                                    }).show();
                        }
                    } else {
                        // On a non-zero result code, the message comes from ErrorMessageHelper,
                        // and both buttons only close the dialog.
                        CommonDialog.create(this, ErrorMessageHelper.getMessage(entity), "知道了",
                                new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, View view) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }));
    }

    /**
     * Opens ReplacePhoneActivity with the phone and ID number, resolving masked values the same
     * way checkIdentity does. It returns without starting anything if either field's text is null.
     */
    private void openReplacePhone() {
        if (forgetPhoneInput.getEditText().getText() == null
                || forgetIdNumberInput.getEditText().getText() == null) {
            return;
        }
        String idNumber;
        if (!forgetIdNumberInput.getEditText().getText().toString().trim().contains("**")) {
            idNumber = forgetIdNumberInput.getEditText().getText().toString().trim();
        } else {
            idNumber = userIdNumber;
        }
        String phone;
        if (!forgetPhoneInput.getEditText().getText().toString().trim().contains("**")) {
            phone = forgetPhoneInput.getEditText().getText().toString();
        } else {
            phone = userPhoneNumber;
        }
        startActivity(new Intent(ForgetPasswordActivity.this, ReplacePhoneActivity.class)
                .putExtra("phone", phone)
                .putExtra("idNumber", idNumber));
    }

    /**
     * Reached after a successful checkIdentity, or directly in status 1/4/-1. It rechecks the phone
     * and password but not the ID number, so the idNumber passed on may be empty.
     */
    final void sendCaptcha() {
        // This repeats the phone and password checks from validateAccount, because status 1, 4 and
        // -1 arrive here without going through it.
        if (forgetPhoneInput.getEditText().getText() == null
                || TextUtils.isEmpty(forgetPhoneInput.getEditText().getText())) {
            forgetPhoneInput.setError("手机号不能为空");
        } else {
            if (!forgetPhoneInput.getEditText().getText().toString().trim().contains("**") && !AppUtils.isValidPhone(
                    forgetPhoneInput.getEditText().getText().toString().trim())) {
                forgetPhoneInput.setError("请输入有效的手机号");
            } else {
                if (forgetPasswordInput.getEditText().getText() == null
                        || TextUtils.isEmpty(forgetPasswordInput.getEditText().getText())) {
                    forgetPasswordInput.setError("密码不能为空");
                } else {
                    if (forgetPasswordInput.getEditText().getText().toString().trim().length()
                            < 6) {
                        forgetPasswordInput.setError("密码不能少于6位");
                    } else {
                        if (forgetPasswordInput.getEditText().getText().toString().trim().length()
                                > 16) {
                            forgetPasswordInput.setError("密码不能多于16位");
                        } else {
                            // Parameters for the SMS request; "category" and the app name and
                            // signature strings are fixed, and only the pattern and mobile vary.
                            ArrayMap<String, Object> param = new ArrayMap<>();
                            param.put("category", "phone_login");
                            // With useVoiceCode false, as it starts and as status 4/-1 resets it,
                            // this sends "text".
                            param.put("verificationPatten", useVoiceCode == true ? "voice" : "text");
                            String idNumber;
                            // Masked values are swapped for the stored ones here as well, so
                            // CaptchaInputActivity receives the real ID and phone rather than the
                            // "**" display text.
                            if (!forgetIdNumberInput.getEditText().getText().toString().trim().contains("**")) {
                                idNumber = forgetIdNumberInput.getEditText().getText().toString().trim();
                            } else {
                                idNumber = userIdNumber;
                            }

                            String phone;
                            if (!forgetPhoneInput.getEditText().getText().toString().trim().contains("**")) {
                                phone = forgetPhoneInput.getEditText().getText().toString();
                            } else {
                                phone = userPhoneNumber;
                            }
                            param.put("mobile", phone);
                            param.put("appName", "Sunshine-Society");
                            param.put("signature", "阳光人社");
                            ApiCaller.execute(ApiCaller.getInstance().getSmsApi().sendVerificationCode(param),
                                    new ProgressSubscriber<>(this, true, result -> {
                                        ResponseEntity entity = (ResponseEntity) result;
                                        if (entity.getResultCode().intValue() == 0) {
                                            // On success, the next screen gets the phone, the
                                            // untrimmed password, this screen's status as
                                            // "forgetStatus", and the ID, with "isPhoneLogin" set
                                            // to false.
                                            startActivity(new Intent(this, CaptchaInputActivity.class)
                                                    .putExtra("phone", phone)
                                                    .putExtra("password", forgetPasswordInput.getEditText().getText().toString())
                                                    .putExtra("forgetStatus", status)
                                                    .putExtra("idNumber", idNumber)
                                                    .putExtra("isPhoneLogin", false));
                                        } else {
                                            // On failure, the code is not sent and the user stays
                                            // on this screen after closing the dialog.
                                            CommonDialog.create(this, ErrorMessageHelper.getMessage(entity), "知道了",
                                                    new DialogClickListener() {
                                                        @Override
                                                        public void onPositiveClick(DialogInterface dialog, View view) {
                                                            dialog.dismiss();
                                                        }

                                                        @Override
                                                        public void onNegativeClick(DialogInterface dialog, View view) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }));
                        }
                    }
                }
            }
        }
    }
}
