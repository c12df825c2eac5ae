/*
 * Builds and queues HTTP calls that add, list and delete agency members for the signed-in user.
 * Each method creates an HttpRequest for one endpoint and attaches the session token from
 * AppSingleton plus its own fields. It marks the body as raw JSON, installs a JsonResolver for the
 * expected ClientResponse shape, and hands the request to RequestCenter. Results reach the caller
 * only through the listener it passed in, and no state is kept between calls.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.text.TextUtils;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.biz.IAgencyBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.List;

@SuppressWarnings("unchecked")
public class AgencyBizImpl implements IAgencyBiz {

    /**
     * Sends the member's ID number and real name under the server's field names idNumber and
     * userName, together with the token and the agency type. The listener receives the resulting
     * AgencyProcessBean.
     */
    @Override
    public void doAddMember(String agencyType, String socialNumber, String realName, HttpServiceListener<ClientResponse<AgencyProcessBean>> listener) {
        HttpRequest<ClientResponse<AgencyProcessBean>> request = new HttpRequest<>("https://service.example/api/dbUserInfo/addDbUser", listener);
        request.setParam("idNumber", socialNumber);
        request.setParam("userName", realName);
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("type", agencyType);
        // The anonymous TypeReference subclass keeps the full generic type at runtime, so Jackson
        // can build the nested AgencyProcessBean rather than a plain map.
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<AgencyProcessBean>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void loadMemberList(String agencyType, String status, HttpServiceListener<ClientResponse<List<AgencyProcessBean>>> listener) {
        HttpRequest<ClientResponse<List<AgencyProcessBean>>> request = new HttpRequest<>("https://service.example/api/dbUserInfo/getMyDbUserList", listener);
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("type", agencyType);
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves status out
        // entirely. For example, status "" sends only token and type rather than a blank status
        // filter.
        if (!TextUtils.isEmpty(status)) {
            request.setParam("status", status);
        }
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<AgencyProcessBean>>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        RequestCenter.addRequest(request, this);
    }

    /**
     * Unlike the two methods above, this takes a plain Volley Response.Listener. The id is not
     * checked for null here.
     */
    @Override
    public void deleteMember(Long id, Response.Listener<ClientResponse<Integer>> listener) {
        HttpRequest<ClientResponse<Integer>> request = new HttpRequest<>("https://service.example/api/dbUserInfo/deleteDbUser", listener);
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("id", id);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<Integer>>() {
        }));
        RequestCenter.addRequest(request, this);
    }
}
