package com.calvatix.scorpion.social_android.view;

/**
 * Password reset: supplies the phone, verification code and new password, and shows errors.
 */
public interface IForgottenPasswordView {

    String getPhone();

    String getVerifyCode();

    String getNewPassword();

    void submit();

    void showError(String errorMsg);
}
