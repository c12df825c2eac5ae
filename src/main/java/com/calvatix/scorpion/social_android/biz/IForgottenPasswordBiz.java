/*
 * Declares the password-reset calls: requesting a reset code for an ID number and phone number,
 * then verifying that code. The first call takes separate success and error listeners. The second
 * takes one HttpServiceListener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public interface IForgottenPasswordBiz {
    void sendResetCode(final String idNumber, final String phoneNumber,
                       Response.Listener<ClientResponse<String>> listener, Response.ErrorListener errorListener);

    void verifyResetCode(final String phoneNumber, String checkCode,
                         HttpServiceListener<ClientResponse<Integer>> listener);
}
