/*
 * Maps the insurance type codes 0 to 4 to display names, filled once when the class loads.
 */
package com.calvatix.scorpion.social_android;

import android.util.SparseArray;

public class AppConfig {
    public static final SparseArray<String> insuranceTypes = new SparseArray<>();
    static {
        insuranceTypes.put(0, "城乡居民基本养老保险");
        insuranceTypes.put(1, "灵活就业人员基本养老保险");
        insuranceTypes.put(2, "城镇居民医疗保险");
        insuranceTypes.put(3, "企业职工基本养老保险");
        insuranceTypes.put(4, "新型农村合作医疗保险");
    }
}
