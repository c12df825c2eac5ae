/*
 * Declares a fetch of UserBaseInfo that takes no input beyond its success and error listeners.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

public interface IUserInfoBiz {

    void getUserInfo(Response.Listener<ClientResponse<UserBaseInfo>> listener, Response.ErrorListener errorListener);
}
