/*
 * Handles password-reset codes. requestResetCode asks for an SMS code tied to the ID number and
 * phone number taken from the view. verifyResetCode checks the entered code and calls view.submit
 * when the code is accepted. Sending uses a pair of Volley Response listeners, while checking uses
 * an HttpServiceListener. Every other outcome is reported through view.showError, with specific
 * server messages mapped to fixed texts.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvatix.scorpion.social_android.biz.IForgottenPasswordBiz;
import com.calvatix.scorpion.social_android.biz.impl.ForgottenPasswordBizImpl;
import com.calvatix.scorpion.social_android.view.IForgottenPasswordView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

/**
 * 忘记密码
 */
public class ForgottenPasswordPresenter {
    private IForgottenPasswordView view;
    private IForgottenPasswordBiz biz;

    public ForgottenPasswordPresenter(IForgottenPasswordView view) {
        this.view = view;
        this.biz = new ForgottenPasswordBizImpl();
    }

    public void requestResetCode() {
        // The ID number and the phone number are sent together when the code is requested.
        biz.sendResetCode(view.getIdNumber(), view.getPhoneNumber(), new Response.Listener<ClientResponse<String>>() {
            @Override
            public void onResponse(ClientResponse<String> clientResponse) {
                handleResponse(clientResponse);
            }

            public void handleResponse(ClientResponse<String> response) {
                // Result code 0 shows the prompt to check the phone. The later checks put the
                // constant first, so a null message falls through to the generic failure text.
                if (response.getResultCode() == 0) {
                    view.showError("请查阅您的手机，输入正确的验证码");
                } else if ("send sms error".equals(response.getMessage())) {
                    view.showError("今日发送次数已达上限");
                } else if ("idNumber or phoneNumber is error".equals(response.getMessage())) {
                    view.showError("您的身份证号与手机号不匹配");
                } else {
                    view.showError("获取验证码失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error shows a text asking the user to retry, which differs from the
                // generic server-failure text.
                view.showError("获取验证码失败,请重试");
                LogUtility.e("获取验证码失败:" + volleyError.getMessage());
            }
        });

    }

    public void verifyResetCode() {
        // Verification sends only the phone number and the entered code, not the ID number.
        biz.verifyResetCode(view.getPhoneNumber(), view.getVerifyCode(), new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<Integer> response) {
                // The exact message "checkCode is error" counts as a wrong code. Only result code 0
                // goes on to submit; any other failure is reported.
                if (response.getMessage() != null && response.getMessage().equals("checkCode is error")) {
                    view.showError("验证码不正确");
                } else if (response.getResultCode() == 0) {
                    view.submit();
                } else {
                    view.showError("验证码校验失败");
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                // A transport failure shows the same text as a wrong code, and the failure message
                // is only logged.
                view.showError("验证码不正确");
                LogUtility.e("验证码不正确:" + message);
            }

        });
    }
}
