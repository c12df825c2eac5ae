/*
 * Mutable holder for paging parameter names and values, reached through
 * RequestCenter.getRequestConfiguration. Defaults are the keys "page" and "size", a start value of
 * 0 and String as the data type.
 */
package com.quavetor.android.androidlibrary.net;

public class RequestConfiguration {
    private String requestPageNumberKey = "page";
    private String requestPageSizeKey = "size";
    /**
     * First page number; with the default 0, page numbering starts at zero.
     */
    private Integer requestPageStartIndexValue = 0;
    private Class<?> requestPageDataType = String.class;

    public String getRequestPageNumberKey() {
        return requestPageNumberKey;
    }

    public void setRequestPageNumberKey(String requestPageNumberKey) {
        this.requestPageNumberKey = requestPageNumberKey;
    }

    public String getRequestPageSizeKey() {
        return requestPageSizeKey;
    }

    public void setRequestPageSizeKey(String requestPageSizeKey) {
        this.requestPageSizeKey = requestPageSizeKey;
    }

    public Integer getRequestPageStartIndexValue() {
        return requestPageStartIndexValue;
    }

    public void setRequestPageStartIndexValue(Integer requestPageStartIndexValue) {
        this.requestPageStartIndexValue = requestPageStartIndexValue;
    }

    public Class<?> getRequestPageDataType() {
        return requestPageDataType;
    }

    public void setRequestPageDataType(Class<?> requestPageDataType) {
        this.requestPageDataType = requestPageDataType;
    }
}
