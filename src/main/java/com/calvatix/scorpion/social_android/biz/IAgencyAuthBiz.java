/*
 * Declares the calls that list, add and delete the caller's db-user records. None of them returns
 * a value: each hands its parsed ClientResponse to the given Volley listener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;

import java.util.List;

public interface IAgencyAuthBiz {

    void getDbUserList(String type, String status, String userName, String insuranceType, Response.Listener<ClientResponse<List<AgencyProcessBean>>> listener);

    void addDbUser(String type, String code, String userName, String insuranceType, Response.Listener<ClientResponse<AgencyProcessBean>> listener);

    void deleteDbUser(Long id, Response.Listener<ClientResponse<Integer>> listener);
}
