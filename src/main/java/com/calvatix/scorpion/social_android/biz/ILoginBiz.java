/*
 * Declares login by ID number and password; the resulting UserBaseInfo reaches an
 * HttpServiceListener inside a ClientResponse.
 */
package com.calvatix.scorpion.social_android.biz;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public interface ILoginBiz {

    void login(String idNumber, String password, HttpServiceListener<ClientResponse<UserBaseInfo>> listener);
}
