/*
 * Callbacks for the lifecycle of one HTTP call: start, success with the decoded data, failure with
 * a code and message, and cancel.
 */
package com.quavetor.android.androidlibrary.net.listener;

public interface HttpServiceHandler<T> {
    void callHttpServiceDidStart();
    void callHttpServiceDidDone(T dataObject);
    void callHttpServiceDidFail(Integer errorCode,String errorMsg);
    void callHttpServiceDidCancel();
}
