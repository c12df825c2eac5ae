/*
 * Posts the ID number and password to the login endpoint with a JSON content type and RAW post
 * type. The reply is resolved into a ClientResponse of UserBaseInfo for the HttpServiceListener. A
 * long retry policy is set so a slow server does not fail the login early.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import com.android.volley.DefaultRetryPolicy;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.biz.ILoginBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public class LoginBizImpl implements ILoginBiz {

    @Override
    public void login(String idNumber, String password, HttpServiceListener<ClientResponse<UserBaseInfo>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/login_1", listener);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserBaseInfo>>(){}));
        request.setParam("idNumber", idNumber);
        // The password is sent under the key userPwd as passed in, with no transformation in this
        // method.
        request.setParam("userPwd", password);
        // Volley's DefaultRetryPolicy with these arguments makes up to three attempts; each retry
        // adds the current timeout times 1.0, so the attempts last 60 s, 120 s and 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy
                (60000, 2, 1.0F));

        RequestCenter.addRequest(request, this);
    }

}
