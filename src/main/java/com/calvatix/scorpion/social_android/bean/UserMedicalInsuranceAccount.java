/*
 * Serializable, read-only account record with a user attribute, an ID number, and a place given as
 * city, area, community, school and street, all as text.
 */
package com.calvatix.scorpion.social_android.bean;

import java.io.Serializable;

public class UserMedicalInsuranceAccount implements Serializable {
    private String userAttribute;
    private String city;
    private String area;
    private String community;
    private String school;
    private String street;
    /**
     * Each field reads null when it was never set.
     */
    private String idNumber;

    public String getUserAttribute() {
        return userAttribute;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getCommunity() {
        return community;
    }

    public String getSchool() {
        return school;
    }

    public String getStreet() {
        return street;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
