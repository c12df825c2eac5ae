/*
 * Asks the server to verify an id number supplied by the caller and returns the raw answer as a
 * string-keyed map, leaving the meaning of its entries to the listener.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.content.Context;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.biz.IVerifyBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;

import java.util.Map;

public class VerifyBizImpl implements IVerifyBiz {
    @Override
    public void getVerificationInfo(Context context, String idNumber, Response.Listener<ClientResponse<Map<String,
            Object>>> callback, Response.ErrorListener errorListener) {
        HttpRequest<ClientResponse<Map<String, Object>>> request =
                new HttpRequest<ClientResponse<Map<String, Object>>>(
                        "https://service.example/api/userStatus/verifyIdNumber",
                        callback, errorListener);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // Unlike the other requests, the id number comes from the argument rather than from
        // AppSingleton and no session token is attached, so this call does not depend on stored
        // session state.
        request.setParam("idNumber", idNumber);
        request.setJsonResolver(new JsonResolver<ClientResponse<Map<String, Object>>>(new TypeReference<ClientResponse<Map<String, Object>>>() {
        }));
        RequestCenter.addRequest(request, this);

    }
}
