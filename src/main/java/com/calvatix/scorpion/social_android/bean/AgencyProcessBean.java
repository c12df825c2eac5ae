/*
 * Read-only record of one agency process, with getters only. It is Serializable so WebActivity can
 * receive it as the agencyBean extra and take its idNumber as the payment target.
 */
package com.calvatix.scorpion.social_android.bean;

import java.io.Serializable;

public class AgencyProcessBean implements Serializable {
    /**
     * Boxed, so it may be null, and unboxing a null id throws.
     */
    private Long id;
    private String idNumber;
    private String userName;
    private String status;
    private String dbType;
    private String authTime;
    /**
     * Money stays text here, not a number.
     */
    private String payMoney;
    private String insuranceType;

    public Long getId() {
        return id;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getDbType() {
        return dbType;
    }

    public String getAuthTime() {
        return authTime;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getInsuranceType() {
        return insuranceType;
    }
}
