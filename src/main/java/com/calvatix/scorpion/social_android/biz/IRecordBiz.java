/*
 * Declares queries keyed by insurance type: payment records that are also filtered by isDb and
 * user name, a summary as a string-to-string map, and a grant list. Three of the calls take the
 * type as an int and report to an HttpServiceListener. getUserPayRecords takes the type as a
 * String and reports to a plain Volley listener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.List;
import java.util.Map;

public interface IRecordBiz {

    void getPayRecords(int insuranceType, String isDb, String userName, HttpServiceListener<ClientResponse<List<UserPayPension>>> listener);

    void getRecordSummary(int insuranceType, HttpServiceListener<ClientResponse<Map<String, String>>> listener);

    void getGrantList(int insuranceType, HttpServiceListener<ClientResponse<List<GrantBean>>> listener);

    void getUserPayRecords(String insuranceType, Response.Listener<ClientResponse<List<UserPayPension>>> listener);
}
