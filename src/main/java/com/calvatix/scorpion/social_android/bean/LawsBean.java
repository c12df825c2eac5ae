/*
 * Read-only entry for a document with a name, a type, a link and a creation time.
 */
package com.calvatix.scorpion.social_android.bean;

public class LawsBean {
    /**
     * Boxed, so it may be null.
     */
    private Long createTime;
    private String name;
    private String type;
    private String url;

    public Long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
