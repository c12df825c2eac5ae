/*
 * Retrofit interface that streams the response body from whatever full URL is passed through @Url.
 */
package com.calvatix.scorpion.social_android.core;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface AppUpdateService {

    @Streaming
    @GET
    Observable<ResponseBody> updateApp(@Url String url);
}
