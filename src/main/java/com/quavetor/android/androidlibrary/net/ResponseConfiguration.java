/*
 * Mutable holder for a success code and the JSON key names of response fields, reached through
 * RequestCenter.getResponseConfiguration, which creates a default instance when init was given
 * none. Defaults are success code 0 and the keys "resultCode", "message", "data", "totalElement"
 * and "content".
 */
package com.quavetor.android.androidlibrary.net;

public class ResponseConfiguration {
    /**
     * Stored as an Integer, so it should be compared with equals; == on boxed values outside -128
     * to 127 compares references.
     */
    private Integer successCode = 0;
    private String responseCodeKey = "resultCode";
    private String responseMessageKey = "message";
    private String responseDataKey = "data";
    private String responseTotalElementsKey = "totalElement";
    private String responseContentKey = "content";

    public Integer getSuccessCode() {
        return successCode;
    }

    public void setSuccessCode(Integer successCode) {
        this.successCode = successCode;
    }

    public String getResponseCodeKey() {
        return responseCodeKey;
    }

    public void setResponseCodeKey(String responseCodeKey) {
        this.responseCodeKey = responseCodeKey;
    }

    public String getResponseMessageKey() {
        return responseMessageKey;
    }

    public void setResponseMessageKey(String responseMessageKey) {
        this.responseMessageKey = responseMessageKey;
    }

    public String getResponseDataKey() {
        return responseDataKey;
    }

    public void setResponseDataKey(String responseDataKey) {
        this.responseDataKey = responseDataKey;
    }

    public String getResponseTotalElementsKey() {
        return responseTotalElementsKey;
    }

    public void setResponseTotalElementsKey(String responseTotalElementsKey) {
        this.responseTotalElementsKey = responseTotalElementsKey;
    }

    public String getResponseContentKey() {
        return responseContentKey;
    }

    public void setResponseContentKey(String responseContentKey) {
        this.responseContentKey = responseContentKey;
    }
}
