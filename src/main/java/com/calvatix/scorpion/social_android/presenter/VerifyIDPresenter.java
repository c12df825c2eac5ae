/*
 * Checks for a network connection, then asks the business object for verification data on the
 * view's ID number and routes the answer to the view. The view is hidden from loading first, and
 * onVerifyStart is called on every completion path before a result or error is shown. A result
 * code of 0 with a message hands the whole response to the view; without a message, the "state"
 * entry of the data map is shown.
 */
package com.calvatix.scorpion.social_android.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.calvatix.scorpion.social_android.biz.IVerifyBiz;
import com.calvatix.scorpion.social_android.biz.impl.VerifyBizImpl;
import com.calvatix.scorpion.social_android.view.IVerifyView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

import java.util.Map;

/**
 * 用户认证presenter
 */
public class VerifyIDPresenter {

    private IVerifyView view;
    private IVerifyBiz biz;

    public VerifyIDPresenter(IVerifyView uiView) {
        this.view = uiView;
        biz = new VerifyBizImpl();
    }

    public void submitVerification() {
        // hideLoading runs before the network check, so it runs even when no request is sent.
        view.hideLoading();
        // Any network type other than UNCONNECTED sends the request.
        if(AndroidNetworkUtility.getNetType(view.getContext())!=AndroidNetworkUtility.UNCONNECTED){
            biz.getVerificationInfo(view.getContext(),view.getIdNumber(), new Response.Listener<ClientResponse<Map<String,Object>>>() {
                @Override
                public void onResponse(ClientResponse<Map<String,Object>> clientResponse) {
                    view.onVerifyStart();
                    if(clientResponse.getResultCode()==0){
                        // With code 0, a non-null message takes priority over the data. Only when
                        // the message is null is the data map read, and it must then hold an
                        // Integer under "state" for the cast.
                        if(clientResponse.getMessage()!=null){
                            view.onVerifyResult(clientResponse);
                        }else{
                            view.showStatus((Integer)clientResponse.getData().get("state"));
                        }
                    }else{
                        // For a non-zero code the server's message is shown as-is, even when it is
                        // null.
                        view.showError(clientResponse.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    view.onVerifyStart();
                    LogUtility.d(volleyError.getMessage());
                    // String.valueOf on a Class gives "class " plus the fully qualified name, so
                    // the user sees the error's type, not its message.
                    view.showError("对不起，查询失败\n"+ String.valueOf(volleyError.getClass()) );
                }
            });
        }else{
            view.onVerifyStart();
            view.showError("当前无网络连接");
        }

    }

}
