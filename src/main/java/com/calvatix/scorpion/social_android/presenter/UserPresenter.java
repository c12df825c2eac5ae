/*
 * Loads the signed-in user's details through a Volley listener pair and turns the outcome into one
 * of three view calls: show the info, report a token error, or log out. The view comes from the
 * constructor, and a UserInfoBizImpl is created for each presenter.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.biz.IUserInfoBiz;
import com.calvatix.scorpion.social_android.biz.impl.UserInfoBizImpl;
import com.calvatix.scorpion.social_android.view.IUserInfoView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class UserPresenter {
    private IUserInfoBiz biz;
    private IUserInfoView view;

    public UserPresenter(IUserInfoView view) {
        this.view = view;
        biz = new UserInfoBizImpl();
    }


    /*获取用户详细信息*/
    public void loadUserInfo() {
        biz.getUserInfo(new Response.Listener<ClientResponse<UserBaseInfo>>() {
            @Override
            public void onResponse(ClientResponse<UserBaseInfo> response) {
                // The response is used without a null check. Result code 0 wins before the message
                // is read, so a code-0 response that also carries the token message still shows
                // its data.
                if (response.getResultCode() == 0) {
                    view.showUserInfo(response.getData());
                } else if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                    // A token error is reported as such, while every other failure logs out.
                    view.onTokenError();
                } else {
                    view.logOut();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request failures only log the error and log out; nothing is shown to the user.
                LogUtility.e("获取用户详细信息失败:" + volleyError.getMessage());
                // Uses the same logOut path as a non-zero code whose message is not the token
                // error.
                view.logOut();
            }
        });
    }


}
