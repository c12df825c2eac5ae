/*
 * Runs four record queries through a business object and hands each answer to the view. Each query
 * passes an anonymous HttpServiceListener whose success path casts the raw result to
 * ClientResponse, then splits three ways: a null response shows an error, a message equal to
 * "token is error" goes to DuplicateLoginError with the view's context, and anything else passes
 * its data unchanged to the matching view method. Request failures show the same error text and
 * log the reason. The only state is the view given to the constructor and the business object the
 * constructor creates.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.biz.IRecordBiz;
import com.calvatix.scorpion.social_android.biz.impl.RecordBizImpl;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.IRecordView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.List;
import java.util.Map;

public class RecordPresenter {
    /**
     * Set in the constructor to a new RecordBizImpl, so each presenter has its own business
     * object.
     */
    private IRecordBiz biz;
    private IRecordView view;

    public RecordPresenter(IRecordView view) {
        this.view = view;
        biz = new RecordBizImpl();
    }


    /*查询审报记录*/


    public void queryAuditRecords(int type) {
        biz.getRecordSummary(type, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object clientResponse) {
                // Raw cast of the Object result; the generic type comes only from the handler's
                // declared parameter, so a result that is not a ClientResponse throws
                // ClassCastException here.
                onAuditRecordsResponse((ClientResponse) clientResponse);
            }

            public void onAuditRecordsResponse(ClientResponse<Map<String, String>> response) {
                if (response != null) {
                    // Checking getMessage() for null first keeps equals() off a null. A response
                    // with no message, or any other message, goes to showSummary even when its
                    // data is null.
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(view.getContext());
                    } else {
                        view.showSummary(response.getData());
                    }
                } else {
                    // Only a null response reaches this branch; a non-null response with a failing
                    // result code still goes to showSummary.
                    view.showError("对不起，查询审报记录失败");
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer errorType, String error) {
                // A failed request shows the same text as a null response, so the view cannot tell
                // the two apart; only the log carries the reason.
                view.showError("对不起，查询审报记录失败");
                LogUtility.e("获取领取列表失败:" + error);
            }
        });

    }


    /*查询缴费记录*/
    public void queryPaymentRecords(int insuranceType, String isDb, String userName) {
        // isDb goes to the query as a string while insuranceType is an int.
        biz.getPayRecords(insuranceType, isDb, userName, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object clientResponse) {
                onPaymentRecordsResponse((ClientResponse) clientResponse);
            }

            // This handler and the one in queryUserPaymentRecords both pass their list to
            // showPayRecords, so that view method cannot tell which query produced it.
            public void onPaymentRecordsResponse(ClientResponse<List<UserPayPension>> response) {
                if (response != null) {
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(view.getContext());
                    } else {
                        view.showPayRecords(response.getData());
                    }
                } else {
                    view.showError("对不起，查询缴费记录失败");
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer errorType, String error) {
                view.showError("对不起，查询缴费记录失败");
                LogUtility.e("获取缴费列表失败:" + error);
            }
        });
    }


    /*查询领取记录*/
    public void queryGrantRecords(int type) {
        // The type is passed through unchanged, and the list goes to showGrantRecords under the
        // same null and token checks.
        biz.getGrantList(type, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object clientResponse) {
                onGrantRecordsResponse((ClientResponse) clientResponse);
            }

            public void onGrantRecordsResponse(ClientResponse<List<GrantBean>> response) {
                if (response != null) {
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(view.getContext());
                    } else {
                        view.showGrantRecords(response.getData());
                    }
                } else {
                    view.showError("对不起，查询领取记录失败");
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errorType, String error) {
                view.showError("对不起，查询领取记录失败");
                LogUtility.e("获取领取列表失败:" + error);
            }
        });
    }


    /*查询缴费记录*/
    public void queryUserPaymentRecords(String insuranceType) {
        // Unlike queryPaymentRecords, the insurance type is a string, and no isDb flag or user
        // name is passed.
        biz.getUserPayRecords(insuranceType, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object clientResponse) {
                onPaymentRecordsResponse((ClientResponse) clientResponse);
            }

            public void onPaymentRecordsResponse(ClientResponse<List<UserPayPension>> response) {
                if (response != null) {
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(view.getContext());
                    } else {
                        view.showPayRecords(response.getData());
                    }
                } else {
                    view.showError("对不起，查询缴费记录失败");
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer errorType, String error) {
                view.showError("对不起，查询缴费记录失败");
                LogUtility.e("获取缴费列表失败:" + error);
            }
        });
    }
}
