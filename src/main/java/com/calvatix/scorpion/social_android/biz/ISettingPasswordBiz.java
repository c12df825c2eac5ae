/*
 * Declares the password-setup calls: request an SMS code for a phone number, validate that code,
 * and submit a user for first login, each reporting through an HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.calvatix.scorpion.social_android.bean.UserBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public interface ISettingPasswordBiz {
    void requestSMSCode(String mobilePhone, HttpServiceListener<ClientResponse<String>> listener);

    void validateSMSCode(String mobilePhone, String smsCode, HttpServiceListener<ClientResponse<Integer>> httpServiceListener);

    void firstLogin(UserBean userBean, HttpServiceListener<ClientResponse<UserBean>> httpServiceListener);
}
