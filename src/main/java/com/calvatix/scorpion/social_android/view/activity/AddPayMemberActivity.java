/*
 * Form that looks up a person to pay for by ID or employee number, plus a name for type "0", and
 * returns the match to the calling screen. The button validates the fields, then submitQuery sends
 * them to the findUser service. On result code 0 the user confirms the returned name and ID, and
 * the FlexibleAccountInfo goes back as a RESULT_OK result. One progress dialog is built in
 * initViews, shown at the start of each query, and dismissed on success, on failure and on the
 * no-network path.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

public class AddPayMemberActivity extends AppCompatActivity {

    private TextInputLayout idNumberLayout;
    private TextInputLayout nameLayout;
    private String          insuranceType;
    private ProgressDialog  progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_member);

        // initViews, validateInput and submitQuery call equals on this, which throws
        // NullPointerException when the extra is missing.
        insuranceType = getIntent().getStringExtra("insuranceType");

        initActionBar();
        initViews();
    }

    private void initActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, which would make
        // these calls throw.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("添加缴费人");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        progressDialog = DialogUtility.createProgressDialog(this,"正在处理...");
        idNumberLayout = (TextInputLayout) findViewById(R.id.add_member_id_number);
        nameLayout = (TextInputLayout) findViewById(R.id.add_member_name);
        Button button = (Button) findViewById(R.id.action_query_and_add);


        // Only type "0" asks for a name; type "1" also relabels the ID field for an employee
        // number.
        if (!insuranceType.equals("0")) {
            nameLayout.setVisibility(View.GONE);
        }

        if (insuranceType.equals("1")) {
            idNumberLayout.setHint("请输入职工编号");
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitQuery();
                }
            }
        });
    }

    /**
     * Stops at the first empty field and clears the error of a field that passes; the name is
     * checked only for type "0". Whitespace-only text counts as filled because isEmpty is applied
     * without trimming. With type "1" and an empty ID, the employee-number message is set and
     * false is returned.
     */
    private boolean validateInput() {
        // 身份证
        if (TextUtils.isEmpty(idNumberLayout.getEditText().getText())) {
            if (!insuranceType.equals("1")) {
                idNumberLayout.setError("身份证号不能为空");
            }else {
                idNumberLayout.setError("职工编号不能为空");
            }
            return false;
        } else {
            idNumberLayout.setError(null);
        }

        if (insuranceType.equals("0")) {
            if (TextUtils.isEmpty(nameLayout.getEditText().getText())) {
                nameLayout.setError("姓名不能为空");
                return false;
            } else {
                nameLayout.setError(null);
            }
        }

        return true;
    }

    private void submitQuery() {
        // Shown before the request is built; each outcome below dismisses it.
        progressDialog.show();
        HttpRequest<ClientResponse<FlexibleAccountInfo>> httpRequest = new HttpRequest<ClientResponse<FlexibleAccountInfo>>("https://social.example/api/dbUserInfo/findUser", new HttpServiceListener<ClientResponse<FlexibleAccountInfo>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<FlexibleAccountInfo> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Code 0 is taken as a match and its data is read without a null check; any other
                // code toasts the server's message and the form stays open.
                if (response.getResultCode() == 0) {
                    DialogUtility.confirm(AddPayMemberActivity.this, "确认", "确认添加\n" + response.getData().getUserName() + "\n" + response.getData().getIdNumber(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            // The caller finds the person under the "flexibleAccountInfo" extra;
                            // the cancel button only closes the dialog, so another query can be
                            // made.
                            intent.putExtra("flexibleAccountInfo", response.getData());
                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                } else {
                    Toast.makeText(AddPayMemberActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();

                }

            }

            // The status code is ignored; the reason only goes to the log.
            @Override
            public void callHttpServiceDidFail(Integer statusCode, String failReason) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(AddPayMemberActivity.this, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                LogUtility.e("查询人员失败：" + failReason);
            }
        });

        // The ID is sent untrimmed, and userName is sent only for type "0", matching the field
        // shown.
        httpRequest.setParam("insuranceType", insuranceType);
        httpRequest.setParam("idNumber", idNumberLayout.getEditText().getText().toString());
        if (insuranceType.equals("0")) {
            httpRequest.setParam("userName", nameLayout.getEditText().getText().toString());
        }
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        // The TypeReference keeps the generic ClientResponse<FlexibleAccountInfo> type at runtime
        // so Jackson can build the nested data object.
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<FlexibleAccountInfo>>(new TypeReference<ClientResponse<FlexibleAccountInfo>>() {}));
        // Volley retry policy with a 60000 ms first timeout, one retry and multiplier 1.0, so the
        // retry waits 60000 + 60000 × 1.0 = 120000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60000, 1, 1.0f);
        httpRequest.setRetryPolicy(retryPolicy);
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        // A net type of UNCONNECTED is treated as no network. The request is never queued, so the dialog
        // shown at the start is dismissed here.
        if (AndroidNetworkUtility.getNetType(this) == AndroidNetworkUtility.UNCONNECTED) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            RequestCenter.addRequest(httpRequest, this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No break: home finishes and then still reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
