/*
 * Read-only payment entry. The status and pay time are boxed numbers; the insurance type, year,
 * month, paid amount and payer name are text.
 */
package com.calvatix.scorpion.social_android.bean;

public class UserPayPension {
    /**
     * Boxed, so it may be null, and unboxing a null status throws.
     */
    private Long status;
    private Long payTime;
    private String insuranceType;
    private String years;
    private String months;
    private String actualMoney;
    private String userName;

    public Long getStatus() {
        return status;
    }

    public Long getPayTime() {
        return payTime;
    }

    public String getInsuranceType() {
        return insuranceType;
    }

    public String getYears() {
        return years;
    }

    public String getMonths() {
        return months;
    }

    public String getActualMoney() {
        return actualMoney;
    }

    public String getUserName() {
        return userName;
    }
}
