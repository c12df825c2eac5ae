/*
 * Requests pay categories from a single getPayCateGory endpoint in two forms. getPayCategories
 * sends only the insurance type as an int and no token. getPayCategoriesByUser sends the token,
 * the insurance type as a String, isDb and toIdNumber. Both resolve the reply into a
 * ClientResponse list of PayCategory and pass both the success and error listeners to HttpRequest.
 */
package com.calvatix.scorpion.social_android.biz.impl;

import com.android.volley.Response;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.calvatix.scorpion.social_android.biz.IPayBiz;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;

import java.util.List;

public class PayBizImpl implements IPayBiz {

    @Override
    public void getPayCategories(int insuranceType, Response.Listener<ClientResponse<List<PayCategory>>> listener, Response.ErrorListener errorListener) {
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/userPayPension/getPayCateGory", listener, errorListener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<PayCategory>>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // insuranceType is sent as an int here; the by-user variant sends the same key as a
        // String.
        request.setParam("insuranceType", insuranceType);
        RequestCenter.addRequest(request, this);
    }

    @Override
    public void getPayCategoriesByUser(String insuranceType, String isDb, String toIdNumber, Response.Listener<ClientResponse<List<PayCategory>>> listener, Response.ErrorListener errorListener) {
        // Same endpoint as getPayCategories; the server can tell the two calls apart only by the
        // extra parameters set below.
        HttpRequest request = new HttpRequest<>("https://pension-api.example/api/userPayPension/getPayCateGory", listener, errorListener);
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<PayCategory>>>() {
        }));
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // The token is taken from AppSingleton at call time, and toIdNumber is set even when null
        // or empty, because this method performs no emptiness check.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("insuranceType", insuranceType);
        request.setParam("isDb", isDb);
        request.setParam("toIdNumber", toIdNumber);
        RequestCenter.addRequest(request, this);
    }
}
