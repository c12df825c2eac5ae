/*
 * Account record holding an ID number, a name, a password, a phone, a token, the isDbr value, and
 * a family register city, area and address. The ID number, name, password and phone have setters,
 * so a caller can fill them in. The token, isDbr and register fields can only be read.
 */
package com.calvatix.scorpion.social_android.bean;

public class UserBean {
    private String idNumber;
    private String userName;
    private String userPwd;
    private String phoneNumber;
    private String token;
    /**
     * Boxed, so it may be null.
     */
    private Integer isDbr;
    private String familRegisterCity;
    private String familRegisterArea;
    private String familRegisterAddress;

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

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getToken() {
        return token;
    }

    public Integer getIsDbr() {
        return isDbr;
    }

    public String getFamilRegisterCity() {
        return familRegisterCity;
    }

    public String getFamilRegisterArea() {
        return familRegisterArea;
    }

    public String getFamilRegisterAddress() {
        return familRegisterAddress;
    }
}
