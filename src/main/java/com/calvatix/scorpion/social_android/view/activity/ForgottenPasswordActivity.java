/*
 * Runs a two-step password reset through ForgottenPasswordPresenter, with this activity as its
 * IForgottenPasswordView. First, the request card checks the account and phone fields and asks for
 * a reset code. Second, the commit card, disabled at first, asks for the typed code to be
 * verified. The view getters read the input fields live and trimmed. showError picks which card to
 * re-enable by the exact text of the message, and submit opens ResetPasswordActivity with the
 * account number.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.presenter.ForgottenPasswordPresenter;
import com.calvatix.scorpion.social_android.view.IForgottenPasswordView;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.utility.DialogUtility;

public class ForgottenPasswordActivity extends Base3Activity implements IForgottenPasswordView{
    private TextInputLayout idNumberInput;
    private TextInputLayout phoneNumberInput;
    private TextInputLayout smsCodeInput;

    private CardView smsRequestCard;
    private CardView commitCard;

    private ForgottenPasswordPresenter passwordPresenter = new ForgottenPasswordPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotten_password);

        configureTitleBar("修改密码", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initViews();
    }

    private void initViews(){
        // ---------- 0. 身份证号
        idNumberInput = (TextInputLayout)findViewById(R.id.forgotten_id_number);
        // Prefills the account field from the idNumber extra; a missing extra leaves the field
        // empty.
        idNumberInput.getEditText().setText(getIntent().getStringExtra("idNumber"));

        // ---------- 1. 注册的手机号用于接收验证码
        phoneNumberInput = (TextInputLayout)findViewById(R.id.forgotten_phone_number_input);

        // ---------- 2. 验证码位输入框
        smsCodeInput = (TextInputLayout)findViewById(R.id.forgotten_sms_code_input);

        // ---------- 3. 发送短信请求

        smsRequestCard = (CardView) findViewById(R.id.forgotten_request_SMS_code);
        smsRequestCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only valid input greys and locks the card. On invalid input the card stays
                // clickable, with the field error shown.
                if(checkInputs()) {
                    // The card is greyed and disabled before the request, and showError makes it
                    // clickable again. When no network is available the toast is shown and the
                    // card is enabled again at once.
                    smsRequestCard.setCardBackgroundColor(Color.parseColor("#787878"));
                    smsRequestCard.setClickable(false);
                    // 通过网络发送验证码请求
                    if (AndroidNetworkUtility.isNetworkAvailable(ForgottenPasswordActivity.this)) {
                        passwordPresenter.requestResetCode();
                    } else {
                        Toast.makeText(ForgottenPasswordActivity.this, "您的网络状况不佳，请检查后重试！", Toast.LENGTH_SHORT).show();
                        smsRequestCard.setClickable(true);
                        smsRequestCard.setCardBackgroundColor(Color.parseColor("#3399ff"));
                    }
                }
            }
        });

        // ---------- 4. 提交
        commitCard = (CardView) findViewById(R.id.forgotten_action_commit);
        commitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入校验
                if(smsCodeInput.getEditText().getText() == null || smsCodeInput.getEditText().getText().toString().trim().equals("")){
                    smsCodeInput.setError("验证码不能为空");
                }
                else{
                    smsCodeInput.setError(null);
                    passwordPresenter.verifyResetCode();
                }
            }
        });
        // This must come after setOnClickListener, which makes the view clickable again. The card
        // stays disabled until showError receives the exact code-sent message.
        commitCard.setClickable(false);
    }

    /**
     * 输入框校验
     */
    private boolean checkInputs(){
        // The account is checked before the phone. When the account is empty the phone is not
        // checked and keeps any earlier error.
        boolean result = false;


        if(idNumberInput.getEditText().getText() == null || idNumberInput.getEditText().getText().toString().trim().equals("")){
            idNumberInput.setError("账号不能为空");
        }
        else {
            idNumberInput.setError(null);
            if(phoneNumberInput.getEditText().getText() == null || phoneNumberInput.getEditText().getText().toString().trim().equals("")){
                phoneNumberInput.setError("手机号不能为空");
            }
            else{
                phoneNumberInput.setError(null);

                result = true;
            }
        }
        return result;
    }

    // ============================================================================================== IForgottenPasswordView
    @Override
    public String getIdNumber() {
        return idNumberInput.getEditText().getText().toString().trim();
    }

    @Override
    public String getPhoneNumber() {
        return phoneNumberInput.getEditText().getText().toString().trim();
    }

    @Override
    public void showError(String info) {
        DialogUtility.alert(this, info);
        // The text must match exactly. Any other message, including a reworded one, leaves the
        // commit card as it was and re-enables the request card instead.
        if(info.equals("请查阅您的手机，输入正确的验证码"))
        {
            commitCard.setCardBackgroundColor(Color.parseColor("#3399ff"));
            commitCard.setClickable(true);
        }else {
            smsRequestCard.setClickable(true);
            smsRequestCard.setCardBackgroundColor(Color.parseColor("#3399ff"));
        }
    }

    @Override
    public String getVerifyCode() {
        return smsCodeInput.getEditText().getText().toString().trim();
    }

    @Override
    public void submit() {
        // Passes the trimmed account number. This activity is not finished, so Back returns to it.
        startActivity(new Intent(this, ResetPasswordActivity.class).putExtra("idNumber",getIdNumber()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
