/*
 * Builds one HttpRequest for each db-user operation and hands it to RequestCenter. The caller's
 * listener receives the reply as a ClientResponse resolved through a Jackson TypeReference. Each
 * request carries the token that AppSingleton holds at call time, a JSON content-type header and
 * the RAW post type. The class keeps no fields, so one instance can serve any number of calls.
 * Only addDbUser overrides the retry policy, and none of the three methods takes an error
 * listener.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.biz.IAgencyAuthBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;

import java.util.List;

public class AgencyAuthBizImpl implements IAgencyAuthBiz {

    @Override
    public void getDbUserList(String type, String status, String userName, String insuranceType,
                              Response.Listener<ClientResponse<List<AgencyProcessBean>>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/dbUserInfo/getMyDbUserList", listener);
        // The token is read from the singleton on every call, so each request carries whatever
        // token is stored at that moment.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("type", type);
        // status and userName are added only when non-empty, so null and "" both leave those
        // filters out, while type is set unconditionally.
        if (!TextUtils.isEmpty(status)) {
            request.setParam("status", status);
        }
        if (!TextUtils.isEmpty(userName)) {
            request.setParam("userName", userName);
        }
        // Sets the insuranceType filter. A non-empty insuranceType other than "-1" is sent as is.
        // "-1" becomes "0,1,3", and null or empty becomes "0,1,2".
        if (!TextUtils.isEmpty(insuranceType)&&!insuranceType.equals("-1")) {
            request.setParam("insuranceType", insuranceType);
        }else if(insuranceType!=null&&insuranceType.equals("-1")){
            request.setParam("insuranceType", "0,1,3");
        }else{
            request.setParam("insuranceType", "0,1,2");
        }

        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson can build a
        // List of AgencyProcessBean instead of raw maps.
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<AgencyProcessBean>>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        // The request is handed to RequestCenter along with this instance; because the method
        // returns nothing, the outcome is visible only through the listener.
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void addDbUser(String type, String code, String userName, String insuranceType,
                          Response.Listener<ClientResponse<AgencyProcessBean>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/dbUserInfo/addDbUser", listener);
        // insuranceType must be non-null because equals is called on it directly. For "1" or "3"
        // the code is sent as userCode; for any other value, such as "0" or "2", it is sent as
        // idNumber.
        if(insuranceType.equals("3")||insuranceType.equals("1")){
            request.setParam("userCode", code);
        }else {
            request.setParam("idNumber", code);
        }

        request.setParam("userName", userName);
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("type", type);
        // The type is also sent as given, so the server receives the type together with whichever
        // code field the branch chose.
        request.setParam("insuranceType", insuranceType);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<AgencyProcessBean>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // Under Volley's DefaultRetryPolicy this allows two retries after the first attempt, and
        // each retry adds the current timeout times 1.0, so the attempts get 60 s, 120 s and 240
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy
                (60000, 2, 1.0F));
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void deleteDbUser(Long id, Response.Listener<ClientResponse<Integer>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/dbUserInfo/deleteDbUser", listener);
        request.setParam("token", AppSingleton.getInstance().getToken());
        // Only the token and the record id are sent; the Integer payload of the reply is what
        // reaches the listener.
        request.setParam("id", id);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<Integer>>() {
        }));
        RequestCenter.addRequest(request, this);
    }
}
