/*
 * Drives a screen that lists, adds and deletes agent records. Each method reads its input from an
 * IAgencyAuthView, starts one request on an IAgencyAuthBiz and returns at once. The listener later
 * chooses between three outcomes: a success callback on the view, DuplicateLoginError.handle for
 * the exact message "token is error", or showError. Transport failures reported through
 * callHttpServiceDidFail end in showError with a fixed text and log the failure message. The
 * presenter keeps no state beyond the view and the biz object created in the constructor.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.biz.IAgencyAuthBiz;
import com.calvatix.scorpion.social_android.biz.impl.AgencyAuthBizImpl;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.IAgencyAuthView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.List;

public class AgencyAuthPresenter {
    /**
     * The view is both the source of every request parameter and the target of every result, and
     * it is held for the presenter's lifetime.
     */
    private IAgencyAuthView view;
    private IAgencyAuthBiz biz;

    public AgencyAuthPresenter(IAgencyAuthView agencyAuthView) {
        view = agencyAuthView;
        // The biz implementation is created here, not passed in, so each presenter uses its own
        // AgencyAuthBizImpl.
        biz = new AgencyAuthBizImpl();
    }

    /**
     * Fetches the list using the agency type, status filter (getAgencyStatus), search name (getSearchKeyword)
     * and insurance type entered in the view when this is called.
     */
    public void loadAuditorList() {
        // The view getters are read once, when the request is made, so later edits in the view do
        // not change a request already sent.
        biz.getDbUserList(view.getAgencyType(), view.getAgencyStatus(), view.getSearchKeyword(), view
                .getInsuranceType(), new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                // The raw cast drops the generic type, and handleResponse then treats the payload
                // as a list of AgencyProcessBean without any check.
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<List<AgencyProcessBean>> response) {
                // Result code 0 means success, and the payload is passed to showAgencyList as-is,
                // whether it is empty or null.
                if (response.getResultCode() == 0) {
                    List<AgencyProcessBean> auditorList = response.getData();

                    view.showAgencyList(auditorList);

                } else {
                    // Only this exact server message is treated as a lost login. A null message
                    // falls through to showError, which then receives null.
                    if (response.getMessage() != null && response.getMessage().equals
                            ("token is error")) {
                        DuplicateLoginError.handle(view.getContext());

                    } else {
                        view.showError(response.getMessage());
                        LogUtility.e("获取审报人员列表失败:" + response.getMessage());
                    }
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                // A transport failure shows a fixed text instead of the server's message, and that
                // message is only logged.
                view.showError("获取审报人员列表失败");
                LogUtility.e("获取审报人员列表失败:" + message);
            }
        });
    }

    /**
     * Adds an agent from the view's agency type, ID number, name and insurance type, and on
     * success hands the AgencyProcessBean returned by the server to onAddSuccess.
     */
    public void addAgent() {
        biz.addDbUser(view.getAgencyType(), view.getIdNumber(), view.getName(), view.getInsuranceType(),
                new HttpServiceListener() {
                    @Override
                    public void callHttpServiceDidDone(Object data) {
                        ClientResponse response = (ClientResponse) data;
                        handleResponse(response);
                    }

                    public void handleResponse(ClientResponse<AgencyProcessBean> response) {
                        // Success, lost login and any other error are three exclusive branches, so
                        // exactly one view callback runs per reply.
                        if (response.getResultCode() == 0) {
                            view.onAddSuccess(response.getData());

                        } else if (response.getMessage() != null && response.getMessage().equals
                                ("token is error")) {
                            DuplicateLoginError.handle(view.getContext());

                        } else {
                            // The server message is shown verbatim, so a null message reaches
                            // showError as null.
                            view.showError(response.getMessage());
                            LogUtility.e(response.getMessage());
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer code, String message) {
                        view.showError("请求错误，请重试");
                        LogUtility.e("添加代办人" + message);
                    }

                });

    }

    /**
     * On success only onDeleteSuccess is called; the list is not reloaded from here.
     */
    public void deleteAgency(Long dbrId) {
        // The id goes straight to deleteDbUser, and the Integer payload of the reply is never
        // read.
        biz.deleteDbUser(dbrId, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object data) {
                ClientResponse response = (ClientResponse) data;
                handleResponse(response);
            }

            public void handleResponse(ClientResponse<Integer> response) {
                if (response.getResultCode() == 0) {
                    view.onDeleteSuccess();

                } else {
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(view.getContext());

                    } else {
                        // Server-side failures that are not a lost login show the same fixed text
                        // as a transport failure, so the user sees no difference, and the server
                        // message is only logged.
                        view.showError("对不起，删除失败");
                        LogUtility.e("删除失败:" + response.getMessage());

                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String message) {
                view.showError("对不起，删除失败");
                LogUtility.e("删除失败:" + message);
            }
        });
    }

}
