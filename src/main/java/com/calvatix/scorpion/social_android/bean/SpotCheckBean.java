/*
 * Holds a flag and a text. The flag is primitive, so it reads false when never set.
 */
package com.calvatix.scorpion.social_android.bean;

public class SpotCheckBean {
    private boolean needSoptCheck;
    private String text;

    public boolean isNeedSoptCheck() {
        return needSoptCheck;
    }

    public String getText() {
        return text;
    }
}
