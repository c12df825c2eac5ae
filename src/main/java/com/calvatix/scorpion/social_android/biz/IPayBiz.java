/*
 * Asynchronous lookup of payable categories. Results arrive through listener or errorListener,
 * never as return values.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.List;

public interface IPayBiz {
    void getPayCategories(int insuranceType, Response.Listener<ClientResponse<List<PayCategory>>> listener, Response.ErrorListener errorListener);

    /**
     * Takes insuranceType as text, unlike the int in the method above, and also takes the isDb
     * flag and a target ID number.
     */
    void getPayCategoriesByUser(String insuranceType, String isDb, String toIdNumber, Response.Listener<ClientResponse<List<PayCategory>>> listener, Response.ErrorListener errorListener);
}
