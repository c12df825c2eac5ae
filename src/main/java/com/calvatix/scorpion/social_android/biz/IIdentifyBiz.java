/*
 * Declares a lookup of a UserImageBean by year, month and ID number, delivered asynchronously to
 * an HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.calvatix.scorpion.social_android.bean.UserImageBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public interface IIdentifyBiz {
    void getImageByDate(String year, String month, String idNumber, HttpServiceListener<ClientResponse<UserImageBean>> listener);
}
