/*
 * An async task callback whose completion reports a Boolean download result.
 */
package com.quavetor.android.net.http;

public interface HttpDownloadAsyncTaskCallback extends BaseHttpServiceAsyncTaskCallback {
    void onComplete(Boolean result);
}
