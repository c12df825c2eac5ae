package com.calvatix.scorpion.social_android.view;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;

/**
 * Shows the user's base info, with callbacks for a token error and for logging out.
 */
public interface IUserInfoView {

    void showUserInfo(UserBaseInfo userInfo);

    void logOut();

    void onTokenError();
}
