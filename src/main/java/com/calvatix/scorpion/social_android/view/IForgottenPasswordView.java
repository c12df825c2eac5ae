package com.calvatix.scorpion.social_android.view;

/**
 * Password reset: supplies the ID number, the phone number and the verification code, and shows
 * errors.
 */
public interface IForgottenPasswordView {

    String getIdNumber();

    String getVerifyCode();

    String getPhoneNumber();

    void submit();

    void showError(String errorMsg);
}
