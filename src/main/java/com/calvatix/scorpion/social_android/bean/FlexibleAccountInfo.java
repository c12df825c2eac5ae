/*
 * Serializable member record. WebActivity reads it as the memberInfo extra and pays for its
 * idNumber with isDb set to 1.
 */
package com.calvatix.scorpion.social_android.bean;

import java.io.Serializable;

public class FlexibleAccountInfo implements Serializable {
    private String idNumber;
    private String userName;
    /**
     * Read-only, because unlike idNumber and userName it has no setter.
     */
    private String userLevel;

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLevel() {
        return userLevel;
    }
}
