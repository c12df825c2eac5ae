package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;

/**
 * Shows the user's base info, with callbacks to show and hide loading.
 */
public interface IUserInfoView {

    void showUserInfo(UserBaseInfo userInfo);

    void hideLoading();

    void showLoading();
}
