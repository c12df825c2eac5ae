package com.calvatix.scorpion.social_android.view;

/**
 * Password reset: supplies the ID number (getPhone), the phone number (getNewPassword) and the
 * verification code, and shows errors.
 */
public interface IForgottenPasswordView {

    String getPhone();

    String getVerifyCode();

    String getNewPassword();

    void submit();

    void showError(String errorMsg);
}
