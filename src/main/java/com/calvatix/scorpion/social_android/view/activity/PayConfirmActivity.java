/*
 * Shows the pay type, category and year received from the previous screen, and on confirm asks the
 * server whether this year is already paid before opening WebActivity to pay. onCreate reads
 * insuranceType and memberInfo before initViews, which needs insuranceType when no payYear extra
 * arrives. agencyBean takes precedence over memberInfo as the payer in both the verify request and
 * the WebActivity extras. Either request carries the session token when one exists. Each time the
 * screen returns to the foreground, onRestart sends an account-info request whose result is only
 * logged or routed to the duplicate-login handler.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AccountInfoBean;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Calendar;

public class PayConfirmActivity extends BaseActivity {
    private AgencyProcessBean agencyBean;
    private ProgressDialog progressDialog;
    private FlexibleAccountInfo memberInfo;
    private String payType;
    private String payCategory;
    private String payYear;

    /**
     * "0" when opened from PayActivity. In initViews, "2" shifts the default pay year to the next
     * year. It is also sent to the server and forwarded to WebActivity unchanged.
     */
    private String insuranceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        insuranceType = getIntent().getStringExtra("insuranceType");
        memberInfo = (FlexibleAccountInfo) getIntent().getSerializableExtra("memberInfo");
        setupActionBar();
        initViews();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("保费缴纳");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when this activity comes back into view, for example after returning from
        // WebActivity, so the account info is requested again at that point.
        loadAccountInfo();
    }


    /**
     * Posts a raw JSON request for the account info. A success only writes a log line. A "token is
     * error" message goes to DuplicateLoginError, and any other failure is logged. Unlike
     * verifyPay, this request is queued without a network check and shows no dialog.
     */
    private void loadAccountInfo() {

        HttpRequest<ClientResponse<AccountInfoBean>> request = new HttpRequest<>("https://pension.example/api/userAccountDetails/getAccountInfo", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleResponse((ClientResponse<AccountInfoBean>) response);
            }

            public void handleResponse(ClientResponse<AccountInfoBean> clientResponse) {
                // A null response is ignored with no log and no message to the user.
                if (clientResponse != null) {
                    if (clientResponse.getResultCode() == 0) {
                        LogUtility.d("触发更新缴费信息");
                    } else {
                        if (clientResponse.getMessage() != null && clientResponse.getMessage().equals("token is error")) {
                            DuplicateLoginError.handle(PayConfirmActivity.this);
                        } else {
                            LogUtility.e("获取用户详细信息失败:" + clientResponse.getMessage());
                        }
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errCode, String errMsg) {
                LogUtility.e("获取用户详细信息失败:" + errMsg);
            }
        });
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        request.setPostType(HttpRequest.PostType.RAW);
        request.setJsonResolver(new JsonResolver<ClientResponse<AccountInfoBean>>(new TypeReference<ClientResponse<AccountInfoBean>>() {
        }));

        // The token is preferred. Without one, the payer's id number is sent instead, which
        // assumes memberInfo was supplied whenever no token is stored.
        if (!TextUtils.isEmpty(AppSingleton.getInstance().getToken())) {
            request.setParam("token", AppSingleton.getInstance().getToken());
        } else {
            request.setParam("idNumber", memberInfo.getIdNumber());
        }

        RequestCenter.addRequest(request, this);
    }



    private void initViews() {
        // Created once here, shown when the user taps confirm, and dismissed by each outcome of
        // verifyPay.
        progressDialog = DialogUtility.createProgressDialog(this, "正在处理...");
        final AppCompatTextView lblPayType = (AppCompatTextView) findViewById(R.id.pay_type);
        final AppCompatTextView lblPayCategory = (AppCompatTextView) findViewById(R.id.pay_category);
        final AppCompatTextView lblPayYear = (AppCompatTextView) findViewById(R.id.pay_year);

        if (getIntent() != null) {
            agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");
            payType = getIntent().getStringExtra("payType");
            payCategory = getIntent().getStringExtra("payCategory");
            payYear = getIntent().getStringExtra("payYear");
        }

        // If the year extra is absent or empty, the default is the calendar year. When the
        // calendar year is Y, insuranceType "2" gives Y+1 and any other type gives Y. This branch
        // requires insuranceType to be non-null.
        if (TextUtils.isEmpty(payYear)) {
            // Insurance type "2" is paid for the following year
            if(insuranceType.equals("2")){
                payYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)+1);
            }else{
                payYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            }

        }

        lblPayType.setText(payType);
        // The labels add units; a category of "400" shows as "400元/年".
        lblPayCategory.setText(payCategory + "元/年");
        lblPayYear.setText(payYear + "年");
        findViewById(R.id.confirm_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request is built, so it covers the whole wait,
                // including the no-network path that dismisses it immediately.
                progressDialog.show();
                verifyPay();
            }
        });
        findViewById(R.id.cancel_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayConfirmActivity.this.finish();
            }
        });
    }

    /**
     * Checks with the server whether the payer has already paid. The answer either produces an
     * alert or opens WebActivity with the payer and amount. On every path, server reply, HTTP
     * failure or no network, the progress dialog is closed.
     */
    private void verifyPay() {
        HttpRequest<ClientResponse<UserPayPension>> httpRequest = new HttpRequest<ClientResponse<UserPayPension>>("https://pension.example/api/userPayPension/verifyPay", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {
                handleResponse((ClientResponse<UserPayPension>) response);
            }

            public void handleResponse(ClientResponse<UserPayPension> clientResponse) {
                // The dialog is dismissed before any branching, so an alert or a new screen never
                // opens beneath it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (clientResponse.getResultCode() == 0) {
                    if (clientResponse.getData() != null) {
                        // Status 1 means this year's fee is already paid, per the alert text. Any
                        // other status continues to payment. A non-null data object is expected to
                        // carry a non-null status.
                        if (clientResponse.getData().getStatus().longValue() == 1L) {
                            DialogUtility.alert(PayConfirmActivity.this, "您本年度费用已经缴纳");
                        } else {
                            // payCategory is sent both as payType and as actualMoney. agencyBean
                            // is forwarded when present, and memberInfo otherwise.
                            if (agencyBean != null) {
                                startActivity(new Intent(PayConfirmActivity.this, WebActivity.class)
                                        .putExtra("payType", payCategory)
                                        .putExtra("actualMoney", payCategory)
                                        .putExtra("agencyBean", agencyBean)
                                        .putExtra("insuranceType",insuranceType));
                            } else {
                                startActivity(new Intent(PayConfirmActivity.this, WebActivity.class)
                                        .putExtra("payType", payCategory)
                                        .putExtra("actualMoney", payCategory)
                                        .putExtra("insuranceType",insuranceType)
                                        .putExtra("memberInfo", memberInfo));
                            }

                        }
                    } else {
                        // A successful reply with no data is handled the same way as an unpaid
                        // status and goes straight to payment.
                        if (agencyBean != null) {
                            startActivity(new Intent(PayConfirmActivity.this, WebActivity.class)
                                    .putExtra("payType", payCategory)
                                    .putExtra("actualMoney", payCategory)
                                    .putExtra("agencyBean", agencyBean)
                                    .putExtra("insuranceType",insuranceType));
                        } else {
                            startActivity(new Intent(PayConfirmActivity.this, WebActivity.class)
                                    .putExtra("payType", payCategory)
                                    .putExtra("actualMoney", payCategory)
                                    .putExtra("insuranceType",insuranceType)
                                    .putExtra("memberInfo", memberInfo));
                        }

                    }
                } else {
                    // The server's "token is error" message marks the session as invalid, and it
                    // is routed to the duplicate-login handler instead of being shown as an alert.
                    if (clientResponse.getMessage() != null && clientResponse.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(PayConfirmActivity.this);
                    } else {
                        LogUtility.e(clientResponse.getMessage());
                        DialogUtility.alert(PayConfirmActivity.this, clientResponse.getMessage());
                    }
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer errCode, String errMsg) {
                // On an HTTP failure, the dialog is closed and a short toast is shown. The error
                // text is written only to the log.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(PayConfirmActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                LogUtility.e(errMsg);
            }
        });
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<UserPayPension>>(new TypeReference<ClientResponse<UserPayPension>>() {
        }));
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        if (!TextUtils.isEmpty(AppSingleton.getInstance().getToken())) {
            httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        }

        // isDb "1" with toIdNumber names the person being paid for, using the same
        // agencyBean-over-memberInfo priority. If neither is present, only the token, when one
        // exists, and insuranceType are sent.
        if (agencyBean != null) {
            httpRequest.setParam("isDb", "1");
            httpRequest.setParam("toIdNumber", agencyBean.getIdNumber());
        } else if (memberInfo != null) {
            httpRequest.setParam("isDb", "1");
            httpRequest.setParam("toIdNumber", memberInfo.getIdNumber());
        }
        httpRequest.setParam("insuranceType",insuranceType);
        // A result of UNCONNECTED from getNetType is treated as no connection. The request is never queued
        // and no callback will run, so the dialog has to be closed here.
        if (AndroidNetworkUtility.getNetType(PayConfirmActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
            RequestCenter.addRequest(httpRequest, this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(PayConfirmActivity.this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

}
