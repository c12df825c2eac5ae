package com.calvatix.scorpion.social_android.view;

import java.util.List;

/**
 * Payment screen: supplies the payer's ID number, the isDb flag and the pay type, and shows the
 * list of pay amounts.
 */
public interface IPayView {
    String getToIdNumber();

    String getIsDb();

    void showPayList(List<String> payList);

    void showError(String errorMsg);

    int getPayType();
}
