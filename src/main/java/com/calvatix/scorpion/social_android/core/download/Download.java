/*
 * Parcelable progress record that the download service broadcasts: percent done, bytes downloaded,
 * total bytes and, on completion, the saved file's path.
 */
package com.calvatix.scorpion.social_android.core.download;

import android.os.Parcel;
import android.os.Parcelable;

public class Download implements Parcelable {
    /**
     * 下载进度
     */
    private int progress;

    /**
     * 已下载文件大小
     */
    //以字节为单位的已下载大小
    private long bytesDownloaded;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    /**
     * 文件总大小
     */
    // 以字节为单位的文件总大小
    private long totalBytes;

    //下载文件 绝对路径
    private String filePath;

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public Download() {
    }

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as progress, bytes downloaded, total bytes; the Parcel constructor must
     * read them back in exactly this order and type, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.progress);
        dest.writeLong(this.bytesDownloaded);
        dest.writeLong(this.totalBytes);
    }

    protected Download(Parcel in) {
        this.progress = in.readInt();
        this.bytesDownloaded = in.readLong();
        this.totalBytes = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Download from a Parcel when a
     * receiver reads the broadcast extra.
     */
    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel source) {
            return new Download(source);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
