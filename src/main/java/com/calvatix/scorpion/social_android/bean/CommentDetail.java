/*
 * One reply, holding an author name, its text and a creation time.
 */
package com.calvatix.scorpion.social_android.bean;

public class CommentDetail {
    private String userName;
    private String content;
    /**
     * Boxed Long, so it may be null, and unboxing it then throws.
     */
    private Long createTime;

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
