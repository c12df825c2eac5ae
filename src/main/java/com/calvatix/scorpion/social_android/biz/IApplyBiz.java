/*
 * Declares the registration calls: requesting a code for a phone number, checking that code, and
 * submitting a UserBean. Each call reports a ClientResponse to an HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.calvatix.scorpion.social_android.bean.UserBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public interface IApplyBiz {

    void sendRegistrationCode(final String phoneNumber, HttpServiceListener<ClientResponse<String>> listener);

    void verifyRegistrationCode(final String phoneNumber, String checkCode, HttpServiceListener<ClientResponse<Integer>> listener);

    void applyRegistration(UserBean user, HttpServiceListener<ClientResponse<UserBean>> listener);
}
