/*
 * Four callbacks for one HTTP call: start, done with data, failure with an exception, and cancel.
 */
package com.quavetor.android.net.http;

public interface HttpServiceListener {
    void callHttpServiceDidStart();
    void callHttpServiceDidDone(Object data);
    void callHttpServiceDidFail(Exception e);
    void callHttpServiceDidCancel();
}
