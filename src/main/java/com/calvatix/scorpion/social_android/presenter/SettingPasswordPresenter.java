/*
 * Sets a password behind an SMS check. requestSMSCode asks for a code for the view's phone number.
 * doSubmitPassword first validates the entered code and only then submits the view's user through
 * firstLogin, so firstLogin runs solely inside the validation callback. Outcomes are decided by
 * which callback fires and by message text, never by the response's result code.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.biz.ISettingPasswordBiz;
import com.calvatix.scorpion.social_android.biz.impl.SettingPasswordBizImpl;
import com.calvatix.scorpion.social_android.view.ISettingPasswordView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class SettingPasswordPresenter {
    private ISettingPasswordView settingPasswordView;

    private ISettingPasswordBiz settingPasswordBiz;

    public SettingPasswordPresenter(ISettingPasswordView iSettingPasswordView){
        this.settingPasswordView = iSettingPasswordView;
        // Always the concrete SettingPasswordBizImpl.
        this.settingPasswordBiz = new SettingPasswordBizImpl();
    }

    /**
     * Any completed response is reported as a received code, whatever its data or result code;
     * only the failure callback reports failure.
     */
    public void requestSMSCode(){
        settingPasswordBiz.requestSMSCode(settingPasswordView.loadUserPhoneNumber(), new HttpServiceListener<ClientResponse<String>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<String> inData) {
                settingPasswordView.showSMSGot("获取验证码成功");
            }

            @Override
            public void callHttpServiceDidFail(Integer tag, String inMsg) {
                settingPasswordView.showSMSFail("获取验证码失败");
                LogUtility.e("获取验证码失败:"+inMsg);
            }
        });
    }

    /**
     * Phone number and code are read when called, but the user is read later when validation
     * answers, so edits made in between reach firstLogin.
     */
    public void doSubmitPassword(){
        settingPasswordBiz.validateSMSCode(settingPasswordView.loadUserPhoneNumber(), settingPasswordView.loadSMSCode(),
                new HttpServiceListener<ClientResponse<Integer>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<Integer> inData) {
                // Only the exact message "checkCode is error" counts as a wrong code; any other
                // completed response, including one with a null message, moves on to firstLogin.
                if (inData.getMessage()!=null&&inData.getMessage().equals("checkCode is error")){
                    settingPasswordView.showSMSFail("验证码不正确");
                }
                else {
                    settingPasswordBiz.firstLogin(settingPasswordView.loadUser(), new HttpServiceListener<ClientResponse<UserBean>>() {
                        @Override
                        public void callHttpServiceDidDone(ClientResponse<UserBean> inData) {
                            // Any completed firstLogin response is shown as success; the returned
                            // UserBean is not read.
                            settingPasswordView.showSuccess("成功");
                        }

                        @Override
                        public void callHttpServiceDidFail(Integer tag, String inMsg) {
                            settingPasswordView.showError("失败");
                            LogUtility.e("失败"+inMsg);
                        }
                    });
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer tag, String inMsg) {
                // A transport failure during validation is shown exactly like a wrong code, with
                // the cause kept in the log.
                settingPasswordView.showSMSFail("验证码不正确");
                LogUtility.e("验证码不正确："+inMsg);
            }
        });
    }
}
