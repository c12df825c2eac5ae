/*
 * Callback that receives the bytes read so far, the total size, and whether the stream has ended.
 */
package com.calvatix.scorpion.social_android.core.download;

public interface DownloadProgressListener {
    void onProgress(long totalBytesRead, long totalSize, boolean done);
}
