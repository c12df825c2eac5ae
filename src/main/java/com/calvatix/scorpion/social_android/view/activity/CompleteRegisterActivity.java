/*
 * Drives a registration form whose server work is done by ApplySocialPresenter, with this activity
 * answering as its IApplyView. Tapping the SMS link stores the phone number and asks the presenter
 * for a verify code. The commit button runs validateInput, which copies the code, password, name
 * and, in active mode, the ID number into fields and userBean before submitApply is called. The
 * IApplyView getters return whatever the click handlers last stored, so each stays null until its
 * handler has run. On success showUser saves the token and basic user data to SharedPreferences
 * and AppSingleton, then returns a result to the caller or opens Main3Activity as a fresh task.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.ApplySocialPresenter;
import com.calvatix.scorpion.social_android.view.IApplyView;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.quavetor.android.androidlibrary.net.RequestCenter;

public class CompleteRegisterActivity extends Base3Activity implements IApplyView{
    private TextView smsRequestView;
    private TextInputLayout realNameInput;
    private Button commitButton;
    private TextInputLayout idNumberInput;

    /**
     * Filled in stages: the ID number comes from the intent, the phone number from the SMS
     * handler, and the password and name from validateInput. getUserBean returns this same
     * instance.
     */
    private UserBean userBean = new UserBean();
    /**
     * The presenter gets this view at field init and reads input back through getUser,
     * getPhoneNumber and getSmsCode.
     */
    private ApplySocialPresenter applyPresenter = new ApplySocialPresenter(this);

    /**
     * Null until the SMS link is tapped with a non-empty number.
     */
    private String phoneNumber;
    /**
     * Set by validateInput as soon as the code field is non-empty, even when a later check in that
     * method fails.
     */
    private String smsCode;

    /**
     * True only when the isActive extra equals "yes". It shows the ID number field and makes
     * validateInput require it.
     */
    private boolean isActive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);
        // Initialises RequestCenter with this activity before any click handler can start a
        // request.
        RequestCenter.init(this);
        // The extra may be null. In active mode validateInput replaces it with the typed value.
        userBean.setIdNumber(getIntent().getStringExtra("idNumber"));
        // The null check is needed because equals is called on the extra; a missing extra leaves
        // isActive false.
        if(getIntent().getStringExtra("isActive")!=null){
            isActive = getIntent().getStringExtra("isActive").equals("yes") ;
        }

        configureTitleBar("注册", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
    }

    private void initViews(){

        idNumberInput = (TextInputLayout)findViewById(R.id.user_id_number);
        // The field is only ever made visible here; in any other mode it keeps the visibility the
        // layout gives it.
        if(isActive){
            idNumberInput.setVisibility(View.VISIBLE);
        }


        // --------------------- 1. 手机号输入框
        smsRequestView = (TextView)findViewById(R.id.action_request_SMS_code);
        smsRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextInputLayout phoneNumberInput = (TextInputLayout)findViewById(R.id.phone_number_input);

                // 1. 手机号作为输入进行合法性检测
                if(phoneNumberInput.getEditText().getText() == null || phoneNumberInput.getEditText().getText().toString().equals("")){
                    // 手机号未输入
                    phoneNumberInput.setError("手机号不能为空");
                }
                else{
                    // The phone number is kept both in phoneNumber, which getPhoneNumber returns,
                    // and in userBean.
                    phoneNumber = phoneNumberInput.getEditText().getText().toString();
                    userBean.setPhoneNumber(phoneNumber);
                    phoneNumberInput.setError(null);
                    // Greys out and disables the link so a second code request can't start until
                    // showToast re-enables it.
                    smsRequestView.setTextColor(Color.DKGRAY);
                    smsRequestView.setClickable(false);

                    applyPresenter.requestVerifyCode();
                }
            }
        });

        // --------------------- 3. 真实姓名
        realNameInput = (TextInputLayout)findViewById(R.id.user_real_name);
        // --------------------- 4. 提交按钮
        commitButton = (Button)findViewById(R.id.action_do_apply);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 数据输入UI校验（格式等纯UI的校验，具体的校验还是需要向服务器发送请求）
                if(validateInput()){
                    applyPresenter.submitApply();
                }
            }
        });
        // A name passed in the intent fills the real-name field and makes it non-focusable, so
        // validateInput always finds it filled.
        String ename=getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(ename)){
            realNameInput.getEditText().setText(ename);
            realNameInput.getEditText().setFocusable(false);
        }

    }


    /**
     * 检验输入是否为空，两次密码输入是否一致。
     */
    private Boolean validateInput(){
        // Checks run in this order: ID number (active mode only), code, password, confirmation,
        // match, real name. The first check that fails sets its error and skips the rest. For
        // example, code 1234, password abc and confirmation abd fail at the match step: smsCode is
        // stored but userBean gets nothing.
        Boolean result = false;

        TextInputLayout verifyCodeInput = (TextInputLayout)findViewById(R.id.SMS_code_input);
        TextInputLayout passwordInput = (TextInputLayout)findViewById(R.id.password_input);
        TextInputLayout confirmPasswordInput = (TextInputLayout)findViewById(R.id.confirm_password_input);

        if(isActive){
            // An empty ID number sets an error and fails the validation.
            if(TextUtils.isEmpty(idNumberInput.getEditText().getText())){
                idNumberInput.setError("社保卡号不能为空");
                return false;
            }else{
                idNumberInput.setError(null);
                userBean.setIdNumber(idNumberInput.getEditText().getText().toString());
            }
        }


        if(verifyCodeInput.getEditText().getText() == null || verifyCodeInput.getEditText().getText().toString().equals("")){
            result = false;
            verifyCodeInput.setError("验证码不能为空");
        }
        else{
            smsCode = verifyCodeInput.getEditText().getText().toString();
            if(passwordInput.getEditText().getText() == null || passwordInput.getEditText().getText().toString().equals("")){
                passwordInput.setError("密码不能为空");
                result = false;
            }
            else{
                if(confirmPasswordInput.getEditText().getText() == null || confirmPasswordInput.getEditText().getText().toString().equals("")){
                    result = false;
                    confirmPasswordInput.setError("确认密码不能为空");
                }
                else{
                    if(!passwordInput.getEditText().getText().toString().equals(confirmPasswordInput.getEditText().getText().toString())){
                        result = false;
                        confirmPasswordInput.setError("两次密码不一致");
                    }
                    else{
                        // result becomes true here and is reset if the name is empty. This means
                        // the password and name reach userBean only when every check passes.
                        result = true;
                        if(realNameInput.getEditText().getText() == null || realNameInput.getEditText().getText().toString().equals("")){
                            // 真实姓名未输入
                            realNameInput.setError("真实姓名不能为空");
                            result = false;
                        }
                        else{
                            // The confirmation text is stored; at this point it equals the
                            // password.
                            userBean.setUserPwd(confirmPasswordInput.getEditText().getText().toString());
                            userBean.setUserName(realNameInput.getEditText().getText().toString());
                        }
                    }
                }
            }
        }

        return result;
    }


    // ============================================================================================== Menu and MenuItem
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed to the superclass
        // afterwards.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    // ============================================================================================== IApplyView
    @Override
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public void showError(String info) {
        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public String getSmsCode() {
        return smsCode;
    }

    @Override
    public void showToast(String info) {
        // Re-enables the SMS link and restores its colour when its background is not the
        // active-button drawable instance. The message is then shown as a short toast either way.
        if(smsRequestView.getBackground() != getResources().getDrawable(R.drawable.bg_corner_button_active)){
            smsRequestView.setClickable(true);
            smsRequestView.setTextColor(Color.parseColor("#3399ff"));
        }

        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
    }

    @Override
    public UserBean getUserBean() {
        return userBean;
    }

    @Override
    public void submit() {
        // Writes isDb true to user_id_preference. showLoading writes false to the same key, so
        // whichever of the two runs last decides the stored value.
        SharedPreferences idPreference = getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idPreference.edit();
        editor.putBoolean("isDb", true);
        editor.apply();
    }

    @Override
    public void showLoading() {
        SharedPreferences idPreference = getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = idPreference.edit();
        editor.putBoolean("isDb", false);
        editor.apply();
    }

    @Override
    public void showUser(UserBean user) {
        // 保存token到SharedPreference
        SharedPreferences loginPreference = getSharedPreferences("token_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefEditor = loginPreference.edit();
        // apply saves in the background without blocking this callback.
        loginPrefEditor.putString("token", user.getToken());
        loginPrefEditor.apply();

        // 将基本信息存到SP中
        SharedPreferences baseInfoPreference = getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor baseInfoPrefEditor = baseInfoPreference.edit();
        baseInfoPrefEditor.putString("userName", user.getUserName());
        baseInfoPrefEditor.putString("userIdNumber", user.getIdNumber());
        baseInfoPrefEditor.putString("userPhoneNumber", user.getPhoneNumber());
        baseInfoPrefEditor.apply();

        // 保存token到全局单例
        AppSingleton.getInstance().setToken(user.getToken());

        // 保存用户完整信息到全局单例
        AppSingleton.getInstance().setUser(user);
        // Clears the cached social card info so the singleton holds only data set for this user.
        AppSingleton.getInstance().setSocialCardInfo(null);
        // When the caller passed required=2, this sets result code 10012 and just finishes back to
        // the caller. In every other case, including a missing extra or extras bundle,
        // Main3Activity starts with NEW_TASK and CLEAR_TASK and replaces the whole task.
        if(getIntent()!=null&&getIntent().getExtras()!=null&&getIntent().getStringExtra("required")!=null&&getIntent().getStringExtra("required").equals("2")){
            setResult(10012);
        }else {
            startActivity(new Intent(this, Main3Activity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
