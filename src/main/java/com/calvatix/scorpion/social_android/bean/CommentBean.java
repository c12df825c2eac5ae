/*
 * Entry with a title, a body and its list of CommentDetail replies.
 */
package com.calvatix.scorpion.social_android.bean;

import java.util.List;

public class CommentBean {
    private Long id;
    private String title;
    private String content;
    private List<CommentDetail> comments;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored list itself, so changes made by callers show here too.
     */
    public List<CommentDetail> getComments() {
        return comments;
    }
}
