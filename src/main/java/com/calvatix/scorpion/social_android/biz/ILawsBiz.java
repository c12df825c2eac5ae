/*
 * Declares a fetch of the LawsBean list, which goes to a Volley success listener or, on failure,
 * to its error listener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.LawsBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.List;

public interface ILawsBiz {
    void getLawsList(Response.Listener<ClientResponse<List<LawsBean>>> listener, Response.ErrorListener errorListener);
}
