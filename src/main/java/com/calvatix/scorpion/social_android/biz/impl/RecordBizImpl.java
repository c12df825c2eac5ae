/*
 * Builds and queues the HTTP calls behind the contribution and grant record screens. Each method
 * creates an HttpRequest for one endpoint with the caller's listener, declares the body as UTF-8
 * JSON, attaches a JsonResolver whose TypeReference fixes the response type, sets its parameters
 * and hands the request to RequestCenter. Results reach the caller only through that listener. The
 * session token is read from AppSingleton on every call, so it must have been stored there
 * beforehand.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.text.TextUtils;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.biz.IRecordBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RecordBizImpl implements IRecordBiz {

    //获取缴费记录
    @Override
    public void getPayRecords(final int insuranceType, final String isDb, final String
            userName, HttpServiceListener
            <ClientResponse<List<UserPayPension>>>
                                      callback) {
        // The same contribution-list endpoint is also used by getUserPayRecords; this variant adds
        // optional filters and reports through an HttpServiceListener.
        HttpRequest<ClientResponse<List<UserPayPension>>> request =
                new HttpRequest<ClientResponse<List<UserPayPension>>>(
                        "https://service.example/api/userPayPension/getPayPensionList",
                        callback);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // TypeReference is subclassed anonymously so that Jackson can see the full generic type
        // ClientResponse<List<UserPayPension>> at runtime; a plain class literal would lose the
        // element type to erasure.
        request.setJsonResolver(new JsonResolver<ClientResponse<List<UserPayPension>>>(new
                                                                                               TypeReference<ClientResponse<List<UserPayPension>>>() {
        }));
        // insuranceType is always sent. isDb and userName below are added only when they are
        // non-null and non-empty, because TextUtils.isEmpty treats null and "" alike.
        request.setParam("insuranceType", insuranceType);
        if (!TextUtils.isEmpty(isDb)) {
            request.setParam("isDb", isDb);//      是否是断保(0:否;1:是)
        }
        if (!TextUtils.isEmpty(userName)) {
            request.setParam("userName", userName);
        }
        request.setParam("token", AppSingleton.getInstance().getToken());
        // Nothing is returned; the outcome is delivered only through the listener given to the
        // request, and this object is passed alongside it to RequestCenter.
        RequestCenter.addRequest(request, this);
    }
    @Override
    public void getGrantList(final int insuranceType, HttpServiceListener<ClientResponse<List<GrantBean>>> listener){
        HttpRequest<ClientResponse<List<GrantBean>>> request =
                new HttpRequest<ClientResponse<List<GrantBean>>>(
                        "https://service.example/api/grant/getGrantList",
                        listener);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<ClientResponse<List<GrantBean>>>(new
                                                                                          TypeReference<ClientResponse<List<GrantBean>>>() {
        }));
        // The grant list needs only the insurance type and the token, with no optional filters.
        request.setParam("insuranceType", insuranceType);
        request.setParam("token", AppSingleton.getInstance().getToken());
        RequestCenter.addRequest(request, this);
    }
    @Override
    public void getRecordSummary(final int insuranceType, HttpServiceListener
            <ClientResponse<Map<String, String>>> listener) {
        HttpRequest<ClientResponse<Map<String, String>>> request =
                new HttpRequest<ClientResponse<Map<String, String>>>(
                        "https://service.example/api/user/getUserMonthPhoto", listener);
        request.setJsonResolver(new JsonResolver<ClientResponse<Map<String, String>>>(new
                                                                                              TypeReference<ClientResponse<Map<String, String>>>() {
        }));
        request.setParam("token", AppSingleton.getInstance().getToken());
        // The year sent is the current calendar year from the device clock in the default time
        // zone, so the summary always covers the present year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        request.setParam("year", year);
        // These setters run in a different order than in the other methods, but all of them still
        // run before the request is queued.
        request.setPostType(HttpRequest.PostType.RAW);
        request.setParam("insuranceType", insuranceType);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        RequestCenter.addRequest(request, this);
    }

    //获取缴费记录
    @Override
    public void getUserPayRecords(final String insuranceType, Response.Listener<ClientResponse<List<UserPayPension>>> callback) {
        // This variant takes insuranceType as a String, has a plain Volley Response.Listener with
        // no error listener, and sends no isDb or userName filter, so it always asks the same
        // endpoint as getPayRecords for the unfiltered list.
        HttpRequest<ClientResponse<List<UserPayPension>>> request =
                new HttpRequest<ClientResponse<List<UserPayPension>>>(
                        "https://service.example/api/userPayPension/getPayPensionList", callback);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<ClientResponse<List<UserPayPension>>>(new
                                                                                               TypeReference<ClientResponse<List<UserPayPension>>>() {
        }));
        request.setParam("insuranceType", insuranceType);

        request.setParam("token", AppSingleton.getInstance().getToken());
        RequestCenter.addRequest(request, this);
    }

}
