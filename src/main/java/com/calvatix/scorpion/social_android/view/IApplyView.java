package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.UserBean;

/**
 * Application screen: supplies the phone number, the SMS code and the user, and shows loading,
 * errors and toasts.
 */
public interface IApplyView {

    String getPhoneNumber();

    String getSmsCode();

    UserBean getUserBean();

    void showUser(UserBean user);

    void showError(String errorMsg);

    void showLoading();

    void submit();

    void showToast(String msg);
}
