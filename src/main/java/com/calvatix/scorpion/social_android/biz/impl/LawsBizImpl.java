/*
 * Fetches the LawsBean list from the announcement-list endpoint with no parameters and no token.
 * The reply is resolved into a ClientResponse list for the success listener, and failures go to
 * the error listener passed to HttpRequest.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.LawsBean;
import com.calvatix.scorpion.social_android.biz.ILawsBiz;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;

import java.util.List;

public class LawsBizImpl implements ILawsBiz {
    @Override
    public void getLawsList(Response.Listener<ClientResponse<List<LawsBean>>> listener, Response.ErrorListener errorListener) {
        // Unlike most requests here, no token or other parameter is set, so the request is
        // identical for every user.
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/sysAnnouncement/list", listener, errorListener);
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<LawsBean>>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        RequestCenter.addRequest(request, this);
    }
}
