/*
 * Links a staff number to the signed-in user. The confirm button checks that the field is
 * non-empty and posts the number, with the token from AppSingleton, to one of two endpoints. When
 * the insuranceType extra is empty, the enterprise endpoint is used with type 1. Otherwise the
 * flexible-employment endpoint is used, with the userLevel extra as type. Both responses are
 * parsed into ClientResponse of String: result code 0 shows the returned data in a dialog whose
 * button closes the activity, other codes show the server message, and a transport failure shows a
 * retry toast.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

public class LinkEnterpriseNoActivity extends AppCompatActivity {
    /**
     * Sent as the type parameter only by the personal query. It is null if the extra is missing.
     */
    private String userLevel;
    private String insuranceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_enterprise_no);

        insuranceType = getIntent().getStringExtra("insuranceType");
        userLevel = getIntent().getStringExtra("userLevel");

        initActionBar();
        initViews();
    }

    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this needs a theme
        // that provides one.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("关联职工编号");
    }

    private void initViews(){
        final TextInputLayout enterpriseNoInput = (TextInputLayout) findViewById(R.id.enterprise_no_input);
        Button confirmQueryButton = (Button) findViewById(R.id.action_confirm_query);
        confirmQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(enterpriseNoInput.getEditText().getText())){
                    enterpriseNoInput.setError(null);
                    // TextUtils.isEmpty treats null as empty, so a missing insuranceType extra
                    // also selects the enterprise query.
                    if (TextUtils.isEmpty(insuranceType)){
                        queryEnterpriseNo(enterpriseNoInput.getEditText().getText().toString());
                    }else {
                        queryPersonalNo(enterpriseNoInput.getEditText().getText().toString());
                    }

                }
                else{
                    enterpriseNoInput.setError("职工编号不能为空");
                }
            }
        });
    }

    /**
     * 灵活就业查询/关联
     * @param enterpriseNo
     */
    private void queryPersonalNo(String enterpriseNo){
        HttpRequest httpRequest = new HttpRequest<>("https://service.example/api/userFiexibleInsurance/validationCode", new HttpServiceListener(){

            @Override
            public void callHttpServiceDidDone(Object response) {
                // The cast depends on the JsonResolver set below, which parses the response as
                // ClientResponse of String.
                handleResponse((ClientResponse<String>)response);
            }

            public void handleResponse(final ClientResponse<String> clientResponse){
                if(clientResponse.getResultCode() == 0){
                    // 查询成功
                    DialogUtility.alert(LinkEnterpriseNoActivity.this, "提示", clientResponse.getData(), "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                else{
                    // 查询失败
                    DialogUtility.alert(LinkEnterpriseNoActivity.this, clientResponse.getMessage());
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String msg) {
                Toast.makeText(LinkEnterpriseNoActivity.this, "查询失败,请重试", Toast.LENGTH_SHORT).show();
                // The status code is not used; only msg is logged.
                LogUtility.e(msg);
            }
        });

        // The token is read from AppSingleton when the request is built, so it must already be
        // stored there or null is sent.
        httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        httpRequest.setParam("userCode", enterpriseNo);
        httpRequest.setParam("type", userLevel);
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<String>>(new TypeReference<ClientResponse<String>>(){}));
        // When no network is reported, the request is never queued: only the toast appears and no
        // listener callback runs.
        if(AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(httpRequest, this);
        }
        else{
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 企业查询/关联
     * @param enterpriseNo
     */
    private void queryEnterpriseNo(String enterpriseNo){
        HttpRequest httpRequest = new HttpRequest<>("https://service.example/api/enterpriseFiexibleInsurance/validationCode", new HttpServiceListener(){

            @Override
            public void callHttpServiceDidDone(Object response) {
                handleResponse((ClientResponse<String>)response);
            }

            public void handleResponse(final ClientResponse<String> clientResponse){
                // Handles the response in the same way as the personal query: code 0 shows the
                // data and closes on the dialog button, any other code shows the message.
                if(clientResponse.getResultCode() == 0){
                    // 查询成功
                    DialogUtility.alert(LinkEnterpriseNoActivity.this, "提示", clientResponse.getData(), "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                else{
                    // 查询失败
                    DialogUtility.alert(LinkEnterpriseNoActivity.this, clientResponse.getMessage());
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer statusCode, String msg) {
                Toast.makeText(LinkEnterpriseNoActivity.this, "查询失败,请重试", Toast.LENGTH_SHORT).show();
                LogUtility.e(msg);
            }
        });

        httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        httpRequest.setParam("userCode", enterpriseNo);
        // The enterprise query always sends type 1, whatever userLevel holds.
        httpRequest.setParam("type", "1");
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<String>>(new TypeReference<ClientResponse<String>>(){}));
        if(AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(httpRequest, this);
        }
        else{
            // The entered number stays in the field, so the user can tap confirm again once the
            // network is back.
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed to the superclass
        // afterwards.
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
