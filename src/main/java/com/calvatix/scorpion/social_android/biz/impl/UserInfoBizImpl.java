/*
 * Fetches the signed-in user's account status for the id number held in AppSingleton and delivers
 * the decoded UserBaseInfo to the success or error listener.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.biz.IUserInfoBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;

public class UserInfoBizImpl implements IUserInfoBiz {
    @Override
    public void getUserInfo(Response.Listener<ClientResponse<UserBaseInfo>> callback, Response
            .ErrorListener errorListener) {
        HttpRequest<ClientResponse<UserBaseInfo>> request =
                new HttpRequest<ClientResponse<UserBaseInfo>>(
                        "https://service.example/api/user/getUserAllAccountStatus", callback,
                        errorListener);
        // The user is identified by the stored id number rather than a token, so
        // AppSingleton.setIdNumber must run first; if it has not, the field's default null is
        // sent.
        request.setParam("idNumber", AppSingleton.getInstance().getIdNumber());
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<ClientResponse<UserBaseInfo>>(new
                                                                                       TypeReference<ClientResponse<UserBaseInfo>>() {
        }));
        // Volley's DefaultRetryPolicy with a 60 s initial timeout, two retries and a backoff
        // multiplier of 1.0 doubles the timeout on each retry: 60 s, then 120 s, then 240 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 2, 1.0f));
        RequestCenter.addRequest(request, this);
    }
}
