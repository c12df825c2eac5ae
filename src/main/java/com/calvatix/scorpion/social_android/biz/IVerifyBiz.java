/*
 * Declares a fetch of verification data for an ID number, returned as a string-keyed map to Volley
 * listeners; the call also takes a Context.
 */
package com.calvatix.scorpion.social_android.biz;

import android.content.Context;

import com.android.volley.Response;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.Map;

public interface IVerifyBiz {

    void getVerificationInfo(Context context, String idNumber, Response.Listener<ClientResponse<Map<String, Object>>> listener, Response.ErrorListener errorListener);
}
