/*
 * Declares an update check that reports its raw String reply or its error to Volley listeners.
 */
package com.calvatix.scorpion.social_android.biz;

import android.content.Context;

import com.android.volley.Response;

public interface IAutoUpdateBiz {
    void checkUpdate(Context context, Response.Listener<String> onResponse, Response.ErrorListener errorListener);
}
