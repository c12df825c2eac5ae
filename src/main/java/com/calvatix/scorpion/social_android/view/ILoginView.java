/*
 * Login screen contract: supplies a context, username and password, toggles loading, and is told
 * of success, errors and navigation home.
 */
package com.calvatix.scorpion.social_android.view;

import android.content.Context;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;

public interface ILoginView {

    Context getContext();

    void showLoading();

    void hideLoading();

    String getUsername();

    String getPassword();

    void onLoginSuccess(UserBaseInfo baseInfo);

    void navigateToHome();

    void showError(String msg);
}
