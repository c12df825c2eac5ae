/*
 * Read-only notice with a version text, a title and a body.
 */
package com.calvatix.scorpion.social_android.bean;

public class WarningMessage {
    /**
     * The version is text, not a number.
     */
    private String version;
    private String title;
    private String content;

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
