/*
 * Profile returned by a login. VerifyIdNumberActivity saves its token, userName and phoneNumber to
 * preferences and keeps the whole object in AppSingleton. The per-scheme fields come in groups
 * named by the prefixes yanglao, linghuo, yiliao and qiye, each giving validity, level, pay
 * status, certification status or amount where present. Only userName and token can be changed
 * after creation.
 */
package com.calvatix.scorpion.social_android.bean;

public class UserBaseInfo {
    private String userName;
    private String idNumber;
    private String token;
    private String phoneNumber;
    /**
     * Boxed, so it can be null and must be checked before unboxing.
     */
    private Integer isDbr;
    /**
     * Primitive flags read false when never set. Their getters use get rather than is.
     */
    private boolean yanglao_isVaild;
    private boolean linghuo_isVaild;
    private boolean yiliao_isVaild;
    private boolean qiye_isVaild;
    private String yanglao_userLevel;
    private String linghuo_userLevel;
    private String yanglao_payStatus;
    private String yiliao_payStatus;
    private String linghuo_payStatus;
    private String yanglao_CertificationStatus;
    private String linghuo_CertificationStatus;
    private String qiye_CertificationStatus;
    private String yanglao_payMoney;
    private String yiliao_payMoney;
    /**
     * Like every amount here, kept as text.
     */
    private String grantMoney;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getToken() {
        return token;
    }

    /**
     * Lets a held object take a new token without being rebuilt.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getIsDbr() {
        return isDbr;
    }

    public boolean getYanglao_isVaild() {
        return yanglao_isVaild;
    }

    public boolean getLinghuo_isVaild() {
        return linghuo_isVaild;
    }

    public boolean getYiliao_isVaild() {
        return yiliao_isVaild;
    }

    public boolean getQiye_isVaild() {
        return qiye_isVaild;
    }

    public String getYanglao_userLevel() {
        return yanglao_userLevel;
    }

    public String getLinghuo_userLevel() {
        return linghuo_userLevel;
    }

    public String getYanglao_payStatus() {
        return yanglao_payStatus;
    }

    public String getYiliao_payStatus() {
        return yiliao_payStatus;
    }

    public String getLinghuo_payStatus() {
        return linghuo_payStatus;
    }

    public String getYanglao_CertificationStatus() {
        return yanglao_CertificationStatus;
    }

    public String getLinghuo_CertificationStatus() {
        return linghuo_CertificationStatus;
    }

    public String getQiye_CertificationStatus() {
        return qiye_CertificationStatus;
    }

    public String getYanglao_payMoney() {
        return yanglao_payMoney;
    }

    public String getYiliao_payMoney() {
        return yiliao_payMoney;
    }

    public String getGrantMoney() {
        return grantMoney;
    }
}
