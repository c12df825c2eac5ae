/*
 * Inputs and callbacks a screen exposes for agency processes: getters supply type, status, ID
 * number, name, keyword and insurance type, and the other methods receive lists, add and delete
 * results, and errors.
 */
package com.calvatix.scorpion.social_android.view;

import android.content.Context;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;

import java.util.List;

public interface IAgencyAuthView {

    String getAgencyType();

    String getAgencyStatus();

    void showAgencyList(List<AgencyProcessBean> agencyProcesses);

    Context getContext();

    void showError(String errorMsg);

    String getIdNumber();

    String getName();

    String getSearchKeyword();

    void onAddSuccess(AgencyProcessBean agencyProcess);

    void onDeleteSuccess();

    String getInsuranceType();
}
