/*
 * One payable amount and its category, delivered in lists by IPayBiz.
 */
package com.calvatix.scorpion.social_android.bean;

public class PayCategory {
    private float money;
    private String cateGory;

    public float getMoney() {
        return money;
    }

    public String getCateGory() {
        return cateGory;
    }
}
