/*
 * Unchecked exception that carries the message and cause of a wrapped exception.
 */
package com.calvatix.scorpion.social_android.core.download;

public class CustomizeException extends RuntimeException {

    public CustomizeException(String detailMessage,Throwable cause) {
        super(detailMessage, cause);
    }
}
