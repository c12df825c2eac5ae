/*
 * OkHttp interceptor that lets the request proceed, then returns the same response with its body
 * wrapped in a DownloadProgressResponseBody bound to the given listener.
 */
package com.calvatix.scorpion.social_android.core.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DownloadProgressInterceptor implements Interceptor {

    private DownloadProgressListener listener;

    public DownloadProgressInterceptor(DownloadProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // newBuilder keeps the status and headers; only the body is swapped.
        return originalResponse.newBuilder()
                .body(new DownloadProgressResponseBody(originalResponse.body(), listener))
                .build();
    }
}
