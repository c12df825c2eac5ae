/*
 * Receives the begin, cancel, complete and fail events of one invocation.
 */
package com.quavetor.android.net.http;

public interface InvokeListener<T> {
    void beginInvoke();
    void cancelInvoke();
    void completeInvoke(T data);
    void failInvoke(Exception e,String message);
}
