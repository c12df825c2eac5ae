/*
 * Requests the UserImageBean for a given year and month. The request always carries the
 * AppSingleton token and carries an ID number only when one is supplied. The year is converted to
 * an int before it is sent, while the month is sent as the String it arrives as. The reply is
 * resolved into a ClientResponse and delivered to the HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.biz.IIdentifyBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public class IdentifyBizImpl implements IIdentifyBiz {
    @Override
    public void getImageByDate(String year, String month,String idNumber, HttpServiceListener<ClientResponse<UserImageBean>> listener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/user/getImageByDate", listener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<UserImageBean>>(){}));
        // A null or empty idNumber leaves the parameter out entirely, so the request then
        // identifies the user only through the token.
        if (!TextUtils.isEmpty(idNumber)) {
            request.setParam("idNumber", idNumber);
        }
        request.setParam("token", AppSingleton.getInstance().getToken());
        // year must be a decimal integer string such as "2020"; Integer.parseInt throws
        // NumberFormatException on null or non-numeric input before anything is queued.
        request.setParam("year", Integer.parseInt(year));
        request.setParam("month", month);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");

        request.setPostType(HttpRequest.PostType.RAW);
        RequestCenter.addRequest(request, this);
    }
}
