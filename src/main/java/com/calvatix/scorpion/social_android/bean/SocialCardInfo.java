/*
 * Read-only snapshot of two groups of text fields, the basic ones and the medical ones, each with
 * an amount, a pay year and a pay status. The medical group adds a progress code, a time and a
 * status. VerifyIdNumberActivity clears the copy held in AppSingleton on every login, so a
 * previous user's card data is not kept in memory.
 */
package com.calvatix.scorpion.social_android.bean;

public class SocialCardInfo {
    private String basicMoney;
    private String basicPayYear;
    private String basicPayStatus;
    private String basicCertification;
    private String medicalMoney;
    private String medicalPayYear;
    private String medicalPayStatus;
    private String medicalProgressCode;
    private String medicalProgressTime;
    private String medicalProgressStatus;

    public String getBasicMoney() {
        return basicMoney;
    }

    public String getBasicPayYear() {
        return basicPayYear;
    }

    public String getBasicPayStatus() {
        return basicPayStatus;
    }

    public String getBasicCertification() {
        return basicCertification;
    }

    public String getMedicalMoney() {
        return medicalMoney;
    }

    public String getMedicalPayYear() {
        return medicalPayYear;
    }

    public String getMedicalPayStatus() {
        return medicalPayStatus;
    }

    public String getMedicalProgressCode() {
        return medicalProgressCode;
    }

    public String getMedicalProgressTime() {
        return medicalProgressTime;
    }

    public String getMedicalProgressStatus() {
        return medicalProgressStatus;
    }
}
