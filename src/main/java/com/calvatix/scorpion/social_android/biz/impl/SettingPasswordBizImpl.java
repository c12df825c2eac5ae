/*
 * Sends the three server calls of the phone sign-up flow: request an SMS code, verify it, then
 * submit the user's profile and password on first login. Each call builds an HttpRequest with a
 * raw JSON body and a JsonResolver for its ClientResponse type, then queues it through
 * RequestCenter. The reply is delivered only to the listener given. At this level the calls are
 * independent, and any ordering between them is up to the caller.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.UserBean;
import com.calvatix.scorpion.social_android.biz.ISettingPasswordBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

@SuppressWarnings("unchecked")
public class SettingPasswordBizImpl implements ISettingPasswordBiz {

    /**
     * Log tag taken from the class name, so it follows a rename of the class.
     */
    private static final String TAG = SettingPasswordBizImpl.class.getSimpleName();

    @Override
    public void requestSMSCode(String phoneNumber,
                               HttpServiceListener<ClientResponse<String>> serviceListener) {
        HttpRequest<ClientResponse<String>> request = new HttpRequest<>(
                "https://service.example/api/user/registrationCheckCode", serviceListener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<String>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setParam("phoneNumber", phoneNumber);
        // Written to logcat on every code request, before the request is queued.
        Log.d(TAG, "发送短信");
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void validateSMSCode(String phoneNumber, String smsCode,
                                HttpServiceListener<ClientResponse<Integer>> serviceListener) {
        // A null code returns without queuing anything, so the listener is never called and a
        // caller waiting on it gets no reply. An empty string is still sent to the server.
        if (smsCode != null) {
            HttpRequest<ClientResponse<Integer>> request = new HttpRequest<>(
                    "https://service.example/api/user/verifyCheckCode", serviceListener);
            request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<Integer>>() {
            }));
            request.putHeader("Content-Type", "application/json;charset=UTF-8");
            request.setPostType(HttpRequest.PostType.RAW);
            request.setParam("phoneNumber", phoneNumber);
            request.setParam("checkCode", smsCode);
            // The action is fixed to userRegister, so codes are verified only in that context,
            // whatever screen calls this method.
            request.setParam("action", "userRegister");
            RequestCenter.addRequest(request, this);
        }
    }

    /**
     * Copies seven fields from the bean into the request, including the password from getUserPwd.
     * A null userBean throws NullPointerException on the first getter, before anything is queued.
     */
    @Override
    public void firstLogin(UserBean userBean, HttpServiceListener<ClientResponse<UserBean>> serviceListener) {
        HttpRequest<ClientResponse<UserBean>> request = new HttpRequest<>(
                "https://service.example/api/user/firstLogin", serviceListener);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserBean>>() {
        }));
        request.setParam("idNumber", userBean.getIdNumber());
        request.setParam("userName", userBean.getUserName());
        request.setParam("userPwd", userBean.getUserPwd());
        request.setParam("phoneNumber", userBean.getPhoneNumber());
        request.setParam("familRegisterCity", userBean.getFamilRegisterCity());
        request.setParam("familRegisterArea", userBean.getFamilRegisterArea());
        request.setParam("familRegisterAddress", userBean.getFamilRegisterAddress());
        RequestCenter.addRequest(request, this);
    }
}
