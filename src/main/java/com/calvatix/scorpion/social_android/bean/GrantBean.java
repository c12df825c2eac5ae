/*
 * One grant entry, with getters only: the year and month as separate texts, the amount as text,
 * and a failure reason.
 */
package com.calvatix.scorpion.social_android.bean;

public class GrantBean {
    private String grantYear;
    private String grantMonth;
    private String failureReason;
    private String money;

    public String getGrantYear() {
        return grantYear;
    }

    public String getGrantMonth() {
        return grantMonth;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public String getMoney() {
        return money;
    }
}
