/*
 * Runs self-registration in two steps. requestVerifyCode sends an SMS code to the phone number
 * taken from the view. submitApply first verifies that code and only then posts the application
 * built by view.getUserBean(). Because the application request is nested inside the verification
 * listener, it never starts unless verification returns result code 0. After a successful
 * application, the reply's isDbr value chooses between view.submit and view.showLoading, and the
 * returned user is passed to showUser in both cases.
 */
package com.calvatix.scorpion.social_android.presenter;

import android.util.Log;

import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.biz.IApplyBiz;
import com.calvatix.scorpion.social_android.biz.impl.ApplyBizImpl;
import com.calvatix.scorpion.social_android.view.IApplyView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class ApplySocialPresenter {
    /**
     * Tag for android.util.Log, which is used for transport failures here, while server-reported
     * failures go through LogUtility.
     */
    private static final String TAG = ApplySocialPresenter.class.getSimpleName();
    private IApplyView view;
    private IApplyBiz biz;

    public ApplySocialPresenter(IApplyView view) {
        this.view = view;
        this.biz = new ApplyBizImpl();
    }

    public void requestVerifyCode() {
        biz.sendRegistrationCode(view.getPhoneNumber(), new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<String> response) {
                // Success is judged only by the payload being the string "success", not by the
                // result code. A null response, null data or any other text counts as a failed
                // send.
                if (response != null && response.getData() != null && response.getData()
                        .equals("success")) {
                    // The success path uses showError to carry the prompt to check the phone for
                    // the code.
                    view.showError("请查阅您的手机，输入正确的验证码");
                } else {
                    view.showToast("短信发送失败");
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                view.showToast("对不起，获取验证码失败！请重试");
            }
        });
    }

    public void submitApply() {
        // This is the only public way to submit, so an application is always preceded by code
        // verification.
        verifyAndApply();
    }

    // Checks the verification code first, then submits the application
    private void verifyAndApply() {
        biz.verifyRegistrationCode(view.getPhoneNumber(), view.getSmsCode(), new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone( Object data) {
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<Integer> response) {
                // Any nonzero result is reported as a wrong code, whatever reason the server gave.
                if (response.getResultCode() == 0) {
                    biz.applyRegistration(view.getUserBean(), new HttpServiceListener() {
                        @Override
                        public void callHttpServiceDidDone(Object data) {
                            // This response variable shadows the outer verification response, and
                            // handleResponse here resolves to the inner listener's own method.
                            ClientResponse response = (ClientResponse) data;
                            handleResponse(response);
                        }

                        public void handleResponse(ClientResponse<UserBean> response) {
                            if (response.getResultCode() == 0) {
                                view.showError("申请成功");
                                // An isDbr of exactly 1 calls view.submit, and null or any other
                                // value calls showLoading. getData is used without a null check
                                // once the result code is 0.
                                if (response.getData().getIsDbr() == null || response.getData()
                                        .getIsDbr() != 1) {
                                    view.showLoading();
                                } else {
                                    view.submit();
                                }
                                // Runs after either branch, so the user is shown for both isDbr
                                // outcomes.
                                view.showUser(response.getData());
                            } else {
                                view.showToast("申请失败");
                                LogUtility.e("申请失败:" + response.getMessage());
                            }

                        }

                        @Override
                        public void callHttpServiceDidFail(Integer code, String message) {
                            view.showToast("申请失败");
                            Log.e(TAG, "申请失败:" + message);
                        }
                    });
                } else {
                    view.showToast("对不起，验证码填写错误");
                    LogUtility.e("验证验证码失败:" + response.getMessage());
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                view.showToast("对不起，验证码填写错误");
                Log.e(TAG, "验证码填写错误:" + message);
            }
        });
    }
}
