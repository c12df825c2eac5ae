/*
 * Background service that downloads the update APK named by the intent's downloadUrl extra into
 * the public Downloads folder, shows progress in a notification and broadcasts Download records
 * locally. onHandleIntent sets up the notification, starts the RxJava download through DownloadAPI
 * and blocks on a latch until the subscriber reports completion or error. Progress callbacks
 * update the notification and broadcast in roughly six-point steps. Completion broadcasts the file
 * path with progress 100.
 */
package com.calvatix.scorpion.social_android.core.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calvatix.scorpion.social_android.R;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import rx.Subscriber;

public class DownloadService extends IntentService {
    private String downloadUrl = "";
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * The percent value that the next progress report must exceed; a value of 0 lets the first
     * report through.
     */
    private int nextProgressThreshold = 0;
    /**
     * Counted down exactly once, by either onCompleted or onError, which releases onHandleIntent.
     */
    private CountDownLatch downloadFinished;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        downloadUrl = intent.getStringExtra("downloadUrl");
        LogUtility.d("downloadService start ++++++" + downloadUrl);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle("阳光人社")
                .setContentText("阳光人社自动更新")
                .setAutoCancel(true);  //用户点击后，自动消失
        // Every notification here uses id 0, so each notify replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());

        downloadFinished = new CountDownLatch(1);
        startDownload();
        // 下载在其他线程进行，等它结束再返回，服务才不会在下载中途停止
        try {
            downloadFinished.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, because catching InterruptedException clears it.
            Thread.currentThread().interrupt();
        }
    }

    private void startDownload() {
        DownloadProgressListener progressListener = new DownloadProgressListener() {
            @Override
            public void onProgress(long totalBytesRead, long totalSize, boolean done) {

                // Integer percent of the total. For example, 3,000,000 of 10,000,000 bytes gives
                // 300,000,000 / 10,000,000 = 30.
                int progress = (int) (totalBytesRead * 100 / totalSize); //下载进度
                // The threshold rises by 6 per report, not to the current percent. Reports at 0
                // and 7 set it to 6 and then 12. A jump to 50 passes and sets it to 18, so the
                // next few reads also report while it catches up.
                if (nextProgressThreshold==0 || progress > nextProgressThreshold) {
                    Download download = new Download();
                    download.setTotalBytes(totalSize); //文件总大小
                    download.setBytesDownloaded(totalBytesRead); //文件已下载大小
                    download.setProgress(progress); //下载百分进度
                    //每隔百分之六更新
                    nextProgressThreshold = nextProgressThreshold + 6;
                    updateProgress(download);
                }
            }
        };

        // The file name is fixed, so each download overwrites the previous APK, and
        // onDownloadComplete rebuilds the same path for its broadcast.
        File outputFile = new File(Environment.getExternalStoragePublicDirectory( //外部存储器的下载目录，存放apk文件
                Environment.DIRECTORY_DOWNLOADS), "social-update.apk");

        String url = extractHost(downloadUrl);
        // 构造API(传入下载地址的主机部分、进度回调)，downloadUpdate根据远程地址下载apk
        DownloadAPI updateAPI = new DownloadAPI(url, progressListener);


        // onNext does nothing because the file is already written in DownloadAPI's doOnNext; only
        // the terminal event matters here.
        updateAPI.downloadUpdate(downloadUrl, outputFile, new Subscriber() {
            @Override
            public void onCompleted() {
                // The latch is released after the completion broadcast and notification, so
                // onHandleIntent returns only once both have been sent.
                onDownloadComplete();
                downloadFinished.countDown();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setContentText("下载失败");
                notificationManager.notify(0, notificationBuilder.build());
                Log.e("DownloadService", "onError: " + e.getMessage());
                downloadFinished.countDown();
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    private String extractHost(String url) {
        return StringUtils.extractHost(url);
    }

    private String formatSize(long size) {
        return StringUtils.formatSize(size);
    }

    //下载完成
    private void onDownloadComplete() {
        Download download = new Download();
        download.setProgress(100);

        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "social-update.apk");
        String downloadPath = file.getPath();
        download.setFilePath(downloadPath);
        broadcastProgress(download);  //将下载得到的apk文件传入广播

        // Cancelling and then re-posting the same id replaces the progress notification with a
        // plain one that shows the completion text.
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("下载完成");
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void updateProgress(Download download) {
        broadcastProgress(download);
        notificationBuilder.setProgress(100, download.getProgress(), false);
        String currentProgress = formatSize(download.getBytesDownloaded());
        String totalProgress = formatSize(download.getTotalBytes());
        notificationBuilder.setContentText(currentProgress + "/" + totalProgress);
        notificationManager.notify(0, notificationBuilder.build());
    }

    // 向广播发送下载进度或下载得到的文件路径
    private void broadcastProgress(Download download) {
        // Receivers must register with LocalBroadcastManager for the "message_progress" action and
        // read the Parcelable under the "download" key.
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancel(0);

    }
}
