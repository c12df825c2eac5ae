/*
 * Sends the three registration requests. sendRegistrationCode posts a phone number, and
 * verifyRegistrationCode posts that number with the code the user entered, tagged with the action
 * "userRegister". applyRegistration posts the UserBean's ID number, name, password and phone
 * number. No request carries a token, since these calls run before the user has an account. Each
 * reply is resolved into a ClientResponse of the stated type and passed to the
 * HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.biz.IApplyBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public class ApplyBizImpl implements IApplyBiz {

    /**
     * Log tag derived from the class's simple name.
     */
    private static final String logTag = ApplyBizImpl.class.getSimpleName();

    @Override
    public void sendRegistrationCode(final String phoneNumber, HttpServiceListener<ClientResponse<String>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/registrationCheckCode", listener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<String>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // The phone number is the only parameter; the reply's String payload is handed to the
        // listener as resolved.
        request.setParam("phoneNumber", phoneNumber);

        // The Chinese log text reads "send SMS" and marks the point just before the request is
        // queued.
        Log.d(logTag, "发送短信");
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void applyRegistration(UserBean user, HttpServiceListener<ClientResponse<UserBean>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/applyRegistration", listener);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // Only these four UserBean fields are copied into the request, so any other field set on
        // the bean is not sent.
        request.setParam("idNumber", user.getIdNumber());
        request.setParam("userName", user.getUserName());
        request.setParam("userPwd", user.getUserPwd());
        request.setParam("phoneNumber", user.getPhoneNumber());
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserBean>>() {
        }));
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void verifyRegistrationCode(final String phoneNumber,
                                       String checkCode,
                                       HttpServiceListener<ClientResponse<Integer>> listener) {
        // The same verifyCheckCode endpoint is used by ForgottenPasswordBizImpl.verifyResetCode.
        // The action parameter is the only thing that tells the two uses apart.
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/verifyCheckCode", listener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<Integer>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setParam("phoneNumber", phoneNumber);
        request.setParam("checkCode", checkCode);
        // "userRegister" marks the check as part of registration, whereas the reset flow sends
        // "user_forget_pwd".
        request.setParam("action", "userRegister");

        RequestCenter.addRequest(request, this);
    }
}
