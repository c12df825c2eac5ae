/*
 * Serializable holder of a single ID number, exposed through a getter only.
 */
package com.calvatix.scorpion.social_android.bean;

import java.io.Serializable;

public class EnterpriseFlexibleInsuranceAccount implements Serializable {
    private String idNumber;

    public String getIdNumber() {
        return idNumber;
    }
}
