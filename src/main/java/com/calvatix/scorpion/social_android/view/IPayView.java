package com.calvatix.scorpion.social_android.view;

import java.util.List;

/**
 * Payment screen: supplies the month, amount and pay type, and shows the list of pay types.
 */
public interface IPayView {
    String getPayMonth();

    String getPayAmount();

    void showPayList(List<String> typeStringList);

    void showError(String errorMsg);

    int getPayType();
}
