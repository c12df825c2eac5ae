/*
 * Logs a user in. It first checks for a network connection, then sends the username and password
 * from the view through ILoginBiz. On result code 0 it picks a route by the user's isDbr flag,
 * hands the UserBaseInfo to onLoginSuccess and calls showLoading. The known bad-credentials
 * message maps to a fixed text, and other failures show the server message.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.biz.ILoginBiz;
import com.calvatix.scorpion.social_android.biz.IUserInfoBiz;
import com.calvatix.scorpion.social_android.biz.impl.LoginBizImpl;
import com.calvatix.scorpion.social_android.biz.impl.UserInfoBizImpl;
import com.calvatix.scorpion.social_android.view.ILoginView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class LoginPresenter {

    private ILoginView view;
    private ILoginBiz loginBiz;
    private IUserInfoBiz userInfoBiz;


    public LoginPresenter(ILoginView view) {
        this.view = view;
        this.loginBiz = new LoginBizImpl();
        this.userInfoBiz = new UserInfoBizImpl();
    }

    public void login() {
        // The connection check runs before any request, so with no network only showError is
        // called and nothing is sent.
        int netType = AndroidNetworkUtility.getNetType(view.getContext());
        if (netType == AndroidNetworkUtility.UNCONNECTED) {
            view.showError("当前无网络连接");

        } else {
            loginBiz.login(view.getUsername(), view.getPassword(), new HttpServiceListener() {

                @Override
                public void callHttpServiceDidDone(Object data) {
                    ClientResponse response = (ClientResponse) data;
                    handleResponse(response);
                }

                public void handleResponse(ClientResponse<UserBaseInfo> response) {
                    if (response.getResultCode() == 0) {
                        // isDbr null or any value other than 1 leads to navigateToHome, and
                        // exactly 1 only calls hideLoading. For example, isDbr 0 navigates home,
                        // while isDbr 1 stays on the screen.
                        if (response.getData().getIsDbr() == null) {
                            view.navigateToHome();
                        } else if (response.getData().getIsDbr() == 1) {
                            view.hideLoading();
                        } else {
                            view.navigateToHome();
                        }
                        // Runs after the routing call in every success branch, and is followed by
                        // showLoading even when hideLoading was just called.
                        view.onLoginSuccess(response.getData());
                        view.showLoading();

                    } else if ("idNumber or pwd is error".equals(response.getMessage())) {
                        view.showError("对不起，您的用户名或密码不正确");

                    } else {
                        // Any other server failure message is shown verbatim.
                        view.showError(response.getMessage());
                    }
                }

                @Override
                public void callHttpServiceDidFail(Integer code, String message) {
                    // A transport failure shows a fixed text, and the failure message is only
                    // logged.
                    view.showError("对不起，登录失败");
                    LogUtility.e("登录失败:" + message);
                }

            });
        }
    }
}
