/*
 * Contract the password screen implements for SettingPasswordPresenter: it supplies phone number,
 * SMS code and user, and shows code and submission outcomes separately.
 */
package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.UserBean;

public interface ISettingPasswordView {
    String loadSMSCode();
    UserBean loadUser();
    String loadUserPhoneNumber();
    void showSuccess(String inMsg);
    void showError(String inMsg);
    void showSMSGot(String inMsg);
    void showSMSFail(String inMsg);
}
