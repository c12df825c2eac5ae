/*
 * Lifecycle hooks shared by async HTTP task callbacks: begin and cancel.
 */
package com.quavetor.android.net.http;

public interface BaseHttpServiceAsyncTaskCallback {
    void onBegin();

    void onCancel();
}
