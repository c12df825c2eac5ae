/*
 * Declares the member operations for an agency type: loading a list filtered by status, adding a
 * member by social number and real name, and deleting by ID, each reporting through a
 * ClientResponse-typed listener.
 */
package com.calvatix.scorpion.social_android.biz;

import com.android.volley.Response;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.List;

public interface IAgencyBiz {

    void loadMemberList(String agencyType, String status, HttpServiceListener<ClientResponse<List<AgencyProcessBean>>> listener);


    void doAddMember(String agencyType, String socialNumber, String realName, HttpServiceListener<ClientResponse<AgencyProcessBean>> listener);

    /**
     * Takes a Volley Response.Listener, which only has a success callback.
     */
    void deleteMember(Long memberId, Response.Listener<ClientResponse<Integer>> listener);
}
