/*
 * Shows the user's payment records, fetched once on open as a list from the server and rendered in
 * a RecyclerView. The request carries the stored login token and insurance types. A successful
 * reply fills the list, or a "暂无数据" dialog if it is empty. A token error goes to
 * DuplicateLoginError, and any other failure is shown as an alert. The title bar's home button
 * closes the screen, and the scan button opens QCCodeActivity.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.EvidenceListAdapter;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.activity.QCCodeActivity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.util.List;

/**
 * 缴费凭证
 */

public class PayEvidenceActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_evidence);
        configureTitleBar("缴费凭证", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.qr_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PayEvidenceActivity.this, QCCodeActivity.class));
            }
        });
        loadPayEvidenceList();
    }

    private void loadPayEvidenceList() {
        // The listener's callbacks handle results; handleResponse branches on the result code and
        // message.
        HttpRequest<ClientResponse<List<UserPayPension>>> request = new HttpRequest<ClientResponse<List<UserPayPension>>>("https://api.example/api/userPayPension/getPayPensionList", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleResponse((ClientResponse<List<UserPayPension>>) response);
            }


            @Override
            public void callHttpServiceDidFail(Integer errorCode, String msg) {
                DialogUtility.alert(PayEvidenceActivity.this, "对不起，获取缴费凭证失败");
            }

            public void handleResponse(ClientResponse<List<UserPayPension>> response) {
                if (response.getResultCode() == 0) {
                    showEvidenceList(response.getData());
                } else {
                    // Only the exact message "token is error" is routed to DuplicateLoginError;
                    // any other non-zero result shows the server's message.
                    if (response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(PayEvidenceActivity.this);
                    } else {
                        DialogUtility.alert(PayEvidenceActivity.this, response.getMessage());
                    }
                }
            }
        });
        request.setJsonResolver(new JsonResolver<ClientResponse<List<UserPayPension>>>(new TypeReference<ClientResponse<List<UserPayPension>>>() {
        }));
        // The token comes from AppSingleton at request time; the insurance types go as one
        // comma-separated string.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("insuranceType", "0,1,2");
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        // Without a network the request is never queued and only the alert appears.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            DialogUtility.alert(this, "您的网络状况不佳，请稍后重试");
        }
    }

    private void showEvidenceList(List<UserPayPension> evidenceList) {
        // An empty list leaves the RecyclerView without an adapter and shows a dismiss-only dialog
        // instead.
        if (evidenceList.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pay_evidence_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(false);
            EvidenceListAdapter adapter = new EvidenceListAdapter(this, evidenceList);
            recyclerView.setAdapter(adapter);
        } else {
            DialogUtility.alert(PayEvidenceActivity.this, "提示", "暂无数据", "知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }
}
