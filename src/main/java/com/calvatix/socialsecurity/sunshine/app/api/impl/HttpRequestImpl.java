/*
 * Implements HttpRequest with two URL-based fetches, both routed through ApiCaller.toSubscribe.
 * fetchBody delivers the raw ResponseBody from the ordinary ApiService. fetchHeaders uses the
 * separate service from getResponseApiService, whose result is a full Retrofit Response wrapping a
 * string map.
 */
package com.calvatix.socialsecurity.sunshine.app.api.impl;

import android.support.v4.util.ArrayMap;

import com.calvatix.socialsecurity.module_common.util.log.AppLogger;
import com.calvatix.socialsecurity.sunshine.app.api.HttpRequest;
import com.calvatix.socialsecurity.sunshine.app.network.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.network.ApiService;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class HttpRequestImpl implements HttpRequest {
    @Override
    public void fetchBody(String url, Observer<ResponseBody> observer) {
        ApiCaller apiCaller = ApiCaller.getInstance();
        // These debug logs only record the instances in use; they do not change the request.
        AppLogger.debug("RetrofitEngine.getInstance()"+apiCaller);
        ApiService apiService = apiCaller.getApiService();
        AppLogger.debug("RetrofitEngine.getInstance().getApiService():"+apiService);

        ApiCaller.toSubscribe(apiService.getResponseBody(url), observer);
    }

    @Override
    public void fetchHeaders(String url, Observer<Response<ArrayMap<String, String>>> observer) {
        ApiCaller.toSubscribe(ApiCaller.getInstance().getResponseApiService().getMapResponse(url), observer);
    }
}
