/*
 * Drives the agency screen: each public method reads its inputs from the view and passes them to a
 * business object along with a callback. The callback then routes the asynchronous answer back to
 * the view. A result code of 0 counts as success. The message "token is error" is handed to
 * DuplicateLoginError with the view's context instead of being shown. Any other failure is shown
 * through showError and logged. The presenter keeps no state beyond the view and the business
 * object it creates in its constructor.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.biz.IAgencyBiz;
import com.calvatix.scorpion.social_android.biz.impl.AgencyBizImpl;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.IAgencyPayView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.List;

public class AgencyPayPresenter {
    /**
     * Supplies request inputs and receives every result; set once in the constructor and used from
     * all callbacks.
     */
    private IAgencyPayView agencyPayView;

    private IAgencyBiz agencyBiz;

    public AgencyPayPresenter(IAgencyPayView iAgencyPayView){
        agencyPayView = iAgencyPayView;
        // The business object is always the concrete AgencyBizImpl, so callers cannot supply a
        // different one.
        agencyBiz = new AgencyBizImpl();
    }

    /**
     * Reads type, social number and real name from the view at call time; on code 0 the record
     * returned by the server goes to showAddSuccess.
     */
    public void doAddMember(){
        agencyBiz.doAddMember(agencyPayView.gainAgencyType(),agencyPayView.gainSocialNumber(),
                agencyPayView.gainRealName(),new HttpServiceListener<ClientResponse<AgencyProcessBean>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<AgencyProcessBean> inData) {
                        // Only 0 means success: a code of 1 with message "token is error" goes to
                        // the duplicate-login handler, while a code of 1 with any other message is
                        // shown as received.
                        if (inData.getResultCode()==0){
                            agencyPayView.showAddSuccess(inData.getData());
                        }
                        else {
                            // The null check short-circuits, so a missing message reaches
                            // showError instead of throwing on equals.
                            if (inData.getMessage()!=null&&inData.getMessage().equals("token is error")){
                                DuplicateLoginError.handle(agencyPayView.loadThisContext());
                            }
                            else {
                                agencyPayView.showError(inData.getMessage());
                                LogUtility.e(inData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer tag, String inMsg) {
                        // A transport failure shows a fixed message to the user and puts the
                        // listener's message only in the log.
                        agencyPayView.showError("添加代办失败");
                        LogUtility.e(inMsg);
                    }
                });
    }

    /**
     * Filters by the view's type and status; the list from a successful response is passed to
     * showMemberList unchanged and unchecked.
     */
    public void loadMemberList(){
        agencyBiz.loadMemberList(agencyPayView.gainAgencyType(),agencyPayView.gainStatus(),
                new HttpServiceListener<ClientResponse<List<AgencyProcessBean>>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<List<AgencyProcessBean>> inData) {
                        if (inData.getResultCode()==0){
                            List<AgencyProcessBean> agencyList = inData.getData();
                            agencyPayView.showMemberList(agencyList);
                        }
                        else {
                            if (inData.getMessage()!=null&&inData.getMessage().equals("token is error")){
                                DuplicateLoginError.handle(agencyPayView.loadThisContext());
                            }
                            else {
                                agencyPayView.showError(inData.getMessage());
                                LogUtility.e("获取代办列表失败:"+inData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer tag, String inMsg) {
                        agencyPayView.showError("获取代办列表失败");
                        LogUtility.e("获取代办列表失败:"+inMsg);
                    }
                });
    }

    /**
     * Unlike the other two methods, a server-side failure other than a token error shows a fixed
     * message and keeps the server's message for the log only; the Integer payload of a success is
     * not read.
     */
    public void deleteMember(Long memberId){
        agencyBiz.deleteMember(memberId, new HttpServiceListener<ClientResponse<Integer>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<Integer> inData) {
                if (inData.getResultCode()==0){
                    agencyPayView.showDeleteSuccess();
                }
                else {
                    if (inData.getMessage()!=null&&inData.getMessage().equals("token is error")){
                        DuplicateLoginError.handle(agencyPayView.loadThisContext());
                    }
                    else {
                        agencyPayView.showError("对不起，删除失败");
                        LogUtility.e("删除失败:"+inData.getMessage());
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer tag, String inMsg) {
                agencyPayView.showError("对不起，删除失败");
                LogUtility.e("删除失败:"+inMsg);
            }
        });
    }
}
