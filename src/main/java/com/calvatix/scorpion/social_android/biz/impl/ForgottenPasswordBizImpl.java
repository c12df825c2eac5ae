/*
 * Sends the forgotten-password requests. sendResetCode posts an ID number and phone number,
 * passing both a success listener and an error listener to HttpRequest. verifyResetCode posts the
 * phone number and the entered code to the shared verifyCheckCode endpoint, tagged with the action
 * "user_forget_pwd". Neither request carries a token, and the class keeps no fields.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.biz.IForgottenPasswordBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class ForgottenPasswordBizImpl implements IForgottenPasswordBiz {
    @Override
    public void sendResetCode(final String idNumber,
                              final String phoneNumber,
                              Response.Listener<ClientResponse<String>> listener,
                              Response.ErrorListener errorListener) {
        // This constructor also receives errorListener, whereas verifyResetCode passes only the
        // HttpServiceListener.
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/forgetpwd", listener, errorListener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<String>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setParam("phoneNumber", phoneNumber);
        request.setParam("idNumber", idNumber);
        // The log text reads "send SMS" and is written through LogUtility rather than
        // android.util.Log.
        LogUtility.d("发送短信");
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void verifyResetCode(final String phoneNumber,
                                String checkCode,
                                HttpServiceListener<ClientResponse<Integer>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/verifyCheckCode", listener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<Integer>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setParam("phoneNumber", phoneNumber);
        request.setParam("checkCode", checkCode);
        // This action value separates a password-reset check from a registration check, which uses
        // "userRegister" on the same endpoint.
        request.setParam("action", "user_forget_pwd");

        RequestCenter.addRequest(request, this);
    }
}
