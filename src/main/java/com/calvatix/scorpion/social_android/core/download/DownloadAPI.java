/*
 * Downloads a file with Retrofit and RxJava and writes it to disk. The constructor builds an
 * OkHttp client with a progress interceptor and a Retrofit instance for the base URL.
 * downloadUpdate then streams the body on an I/O thread, writes it to the destination file on a
 * computation thread, and signals completion or failure to the subscriber on the main thread.
 */
package com.calvatix.scorpion.social_android.core.download;

import android.support.annotation.NonNull;

import com.calvatix.scorpion.social_android.core.AppUpdateService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Retrofit 2.0 下载文件
 */
public class DownloadAPI {

    public Retrofit retrofit;

    public DownloadAPI(String baseUrl, DownloadProgressListener progressListener) {
        // The caller's listener is given to the interceptor on this client, so every download made
        // through this instance passes through that interceptor.
        DownloadProgressInterceptor interceptor = new DownloadProgressInterceptor(progressListener);
        OkHttpClient downloadOKhttpClient = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();

        // Retrofit requires a base URL ending in "/". DownloadService passes the scheme and host
        // from StringUtils.extractHost, and the full URL given to updateApp replaces the base at
        // request time.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(downloadOKhttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    //下载更新，@NonNull：下载地址不能为空
    public void downloadUpdate(@NonNull String downloadUrl, final File destinationFile, Subscriber subscriber) {
        AppUpdateService appUpdateService = retrofit.create(AppUpdateService.class);
        appUpdateService.updateApp(downloadUrl)
                .subscribeOn(Schedulers.io()) //异步订阅 ，让耗时操作在异步线程中完成，且不阻塞主Activity／Fragment线程
                .unsubscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, InputStream>() { //转型
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        // Because the service method is @Streaming, the body is not loaded into
                        // memory first; bytes are read from the network only as
                        // FileUtils.writeFile consumes the stream.
                        return responseBody.byteStream();
                    }
                })
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<InputStream>() {   //将接收的数据写入文件
                    @Override
                    public void call(InputStream inputStream) {
                        try {
                            FileUtils.writeFile(inputStream, destinationFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Throwing from doOnNext makes RxJava end the stream with onError, so
                            // the subscriber sees write failures instead of a completion.
                            throw new CustomizeException(e.getMessage(),e);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())  //指定接收数据的操作在主线程
                .subscribe(subscriber);//订阅消息
    }

}
