/*
 * Implements DataRequest by building calls on the shared ApiService and handing each one to
 * ApiCaller.toSubscribe along with the caller's Observer. Both requests send the token that
 * UserSession holds at call time. Results reach the caller only through the observer.
 */
package com.calvatix.socialsecurity.sunshine.app.api.impl;

import android.support.v4.util.ArrayMap;

import com.calvatix.socialsecurity.sunshine.app.api.DataRequest;
import com.calvatix.socialsecurity.sunshine.app.bean.ResponseEntity;
import com.calvatix.socialsecurity.sunshine.app.core.UserSession;
import com.calvatix.socialsecurity.sunshine.app.network.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.network.ApiService;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

public class DataRequestImpl implements DataRequest {
    @Override
    public void reset() {

    }

    @Override
    public void fetchUserInfo(Observer<ResponseEntity<Object>> observer) {
        ApiService apiService = ApiCaller.getInstance().getApiService();
        // The token is read on every call, so a session change applies to the next request.
        String token = UserSession.getInstance().getToken();
        ApiCaller.toSubscribe(apiService.getUserInfo(token), observer);
    }

    @Override
    public void submitData(ArrayMap<String,Object> paramsMap,Observer<ResponseBody> observer) {
        ApiCaller apiCaller = ApiCaller.getInstance();
        ApiService apiServices = apiCaller.getApiService();
        ApiCaller.toSubscribe(apiServices.submitData(UserSession.getInstance().getToken(), paramsMap), observer);
    }
}
