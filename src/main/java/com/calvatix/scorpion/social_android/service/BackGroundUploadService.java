/*
 * Started service that compresses one image from the start intent, uploads it as a multipart form
 * with the target ID number, the token and an optional isDb flag, and shows a notification with id
 * 1 while the upload runs. When the request finishes or fails, it cancels that notification, sends
 * a local broadcast with action "image_upload" whose "uploadResult" extra holds the outcome text,
 * and stops itself. Each onStartCommand overwrites the parameter fields and the request field
 * before uploadImage reads them.
 */
package com.calvatix.scorpion.social_android.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.MultipartRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import id.zelory.compressor.Compressor;

import java.io.File;

/**
 * 实现用户图片的后台上传
 */
public class BackGroundUploadService extends Service {
    /**
     * Replaced on every start; it holds only the most recently queued upload.
     */
    private MultipartRequest<ClientResponse<UserImageBean>> uploadRequest;
    private NotificationManager notificationManager;
    private String toIdNumber;
    private String dbFlag;
    private String token;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 创建请求队列
        RequestCenter.init(BackGroundUploadService.this);
        LogUtility.d("onCreate() executed");
    }

    private void uploadImage(File file) {

        //开始上传
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            showUploadNotification();
        else
            showLegacyUploadNotification();

        /*采用HTTP multipart表单上传图片*/
        uploadRequest = new MultipartRequest<ClientResponse<UserImageBean>>("https://upload.example/api/userImage/upload", new HttpServiceListener<ClientResponse<UserImageBean>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<UserImageBean> responseObj) {
                onUploadResponse(responseObj);
            }

            public void onUploadResponse(ClientResponse<UserImageBean> response) {
                Intent intent = new Intent();
                intent.setAction("image_upload");
                // Cancels id 1, the same id both notification methods post under.
                notificationManager.cancel(1);
                if (response.getResultCode() == 0) {
                    intent.putExtra("uploadResult", "上传成功");
                    // A code of 0 is taken to carry non-null data with an image URL.
                    LogUtility.d("上传成功:" + response.getData().getImageurl());
                } else {
                    intent.putExtra("uploadResult", "上传失败。" + response.getMessage());
                    LogUtility.e("上传失败:" + response.getMessage());
                }
                LocalBroadcastManager.getInstance(BackGroundUploadService.this).sendBroadcast(intent);
                // stopSelf() without a start id ends the service after this one result.
                stopSelf();
            }

            @Override
            public void callHttpServiceDidFail(Integer errorType, String error) {
                notificationManager.cancel(1);
                Intent intent = new Intent();
                intent.setAction("image_upload");
                intent.putExtra("uploadResult", "上传失败");
                LocalBroadcastManager.getInstance(BackGroundUploadService.this).sendBroadcast(intent);
                LogUtility.e("上传失败:" + error);
                stopSelf();
            }
        });

        // isDb is added only when non-empty; toIdNumber and token are added whatever their value.
        if (!TextUtils.isEmpty(dbFlag)) {
            uploadRequest.setParam("isDb", dbFlag);
        }
        uploadRequest.setParam("toIdNumber", toIdNumber);
        uploadRequest.setFile("file", file);
        uploadRequest.setParam("token", token);
        uploadRequest.setPostType(HttpRequest.PostType.MULTIMART);
        uploadRequest.setJsonResolver(new JsonResolver<ClientResponse<UserImageBean>>(new TypeReference<ClientResponse<UserImageBean>>() {
        }));
        // Volley adds timeout times multiplier on each retry, so with 50000 ms, 2 retries and 1.0
        // the attempts get timeouts of 50000, 100000 and 200000 ms, up to 350 s in all.
        uploadRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 2, 1.0f));
        LogUtility.d("upload request token set:" + !TextUtils.isEmpty(token));
        RequestCenter.addRequest(uploadRequest, "uploadUserImage");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtility.d("i am died!");
    }

    /*执行上传*/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry "imagePath"; a null path makes new File throw below.
        String imagePath = intent.getStringExtra("imagePath");

        toIdNumber = intent.getStringExtra("toIdNumber");
        dbFlag = intent.getStringExtra("isDb");
        token = intent.getStringExtra("token");

        LogUtility.d("onStartCommand:intent value -----" +
                intent.getStringExtra("imagePath") +
                "-------------token set:" + !TextUtils.isEmpty(token));

        // Compression runs here on the main thread, and the compressed copy is uploaded, not the
        // original file.
        uploadImage(Compressor.getDefault(BackGroundUploadService.this).compressToFile(new File(imagePath)));
        // Not sticky: the system does not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /*通知栏，Sdk<16*/
    private void showLegacyUploadNotification() {
        // Request code 0 and flags 0. FLAG_AUTO_CANCEL below removes the notification when it is
        // tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main3Activity.class), 0);
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("阳光人社正在为您上传认证图片")
                .setContentTitle("阳光人社")
                .setContentText("正在为您后台上传图片")
                .setContentIntent(pendingIntent)
                .getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(1, notification);
    }


    /*通知栏，Sdk>=16*/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showUploadNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("图片上传后台服务正在运行")
                .setContentTitle("阳光人社")
                .setContentText("正在为您后台上传图片").build();
        // FLAG_NO_CLEAR stops the user from clearing it; only cancel(1) in a result handler
        // removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notificationManager.notify(1, notification);
    }
}
