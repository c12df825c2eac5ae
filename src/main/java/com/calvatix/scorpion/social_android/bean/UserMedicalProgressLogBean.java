/*
 * Holds only a boxed creation time, which may be null.
 */
package com.calvatix.scorpion.social_android.bean;

public class UserMedicalProgressLogBean {
    private Long createTime;

    public Long getCreateTime() {
        return createTime;
    }
}
