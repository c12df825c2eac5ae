/*
 * Contract the agency screen implements for AgencyPayPresenter: getters the presenter reads
 * request inputs from, and callbacks it reports results to.
 */
package com.calvatix.scorpion.social_android.view;

import android.content.Context;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

import java.util.List;

public interface IAgencyPayView {
    String gainAgencyType();
    String gainSocialNumber();
    String gainRealName();
    String gainStatus();
    void showAddSuccess(AgencyProcessBean member);
    void showError(String inMsg);
    /**
     * Context handed to DuplicateLoginError when the server answers "token is error".
     */
    Context loadThisContext();
    void showMemberList(List<AgencyProcessBean> agencyList);
    void showDeleteSuccess();
}
