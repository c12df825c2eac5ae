/*
 * Read-only envelope of a result code, message and payload of type T; nothing here sets them.
 */
package com.quavetor.android.androidlibrary.entity;

public class ClientResponse<T> {
    private int resultCode;
    private String message;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
