/*
 * Read-only image entry: its link, a status, and the year and month it belongs to, all as text.
 */
package com.calvatix.scorpion.social_android.bean;

public class UserImageBean {
    private String imageurl;
    private String status;
    private String years;
    private String months;

    public String getImageurl() {
        return imageurl;
    }

    public String getStatus() {
        return status;
    }

    public String getYears() {
        return years;
    }

    public String getMonths() {
        return months;
    }
}
