/*
 * Activity for the third step of a payment flow. It shows the chosen insurance type and yearly
 * amount, lets a logged-in user pick a payer, checks with the server whether that payer has
 * already paid, and then opens WebActivity to pay. onCreate reads the intent extras, then binds
 * the step panel and the payer panel. A picked payer comes back through onActivityResult and is
 * stored in payerIdNumber; for type 2, the presenter is then asked for amounts, which arrive in
 * showPayList. The three fields are shared by the click handlers, the request callback and the
 * IPayView methods.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.AppConfig;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.presenter.PayPresenter;
import com.calvatix.scorpion.social_android.view.IPayView;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.calvatix.scorpion.social_android.view.activity.WebActivity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Calendar;
import java.util.List;

public class PayThirdStepActivity extends Base3Activity implements IPayView {
    /**
     * Read from the "selectedInsuranceType" extra, defaulting to 0. It is the lookup key into
     * AppConfig.insuranceTypes and is sent to the server; the value 2 changes the step title and
     * the year shown.
     */
    private int insuranceType;
    /**
     * Amount string from the intent; it may be null. It is replaced by the first entry that
     * showPayList receives, and it is passed to WebActivity as both payType and actualMoney.
     */
    private String payCategory;
    /**
     * Stays null until a payer is returned with result code 802. The pay button refuses to submit
     * while it is empty.
     */
    private String payerIdNumber;
    /**
     * Built during field initialization, with this activity as its view, before onCreate has set
     * up any views.
     */
    private PayPresenter presenter = new PayPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_third_step);
        insuranceType = getIntent().getIntExtra("selectedInsuranceType", 0);
        payCategory = getIntent().getStringExtra("payCategory");
        configureTitleBar("续保缴费", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setCloseAllVisible(true);
        setCloseAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TASK together with NEW_TASK finishes every activity in the current task
                // and makes Main3Activity the new root.
                startActivity(new Intent(PayThirdStepActivity.this, Main3Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // The step panel hides the confirm container; the payer panel then wires its listeners
        // based on the current login state.
        bindStepViews();

        bindPayerViews();
    }

    private void bindStepViews() {
        // For type 2 the step title is renumbered, so the flow reads as one step shorter.
        if (insuranceType == 2) {
            TextView title = (TextView) findViewById(R.id.third_step_title);
            title.setText("2.选择缴费对象");
        }
        TextView insuranceTypeText = (TextView) findViewById(R.id.selected_type_text);
        // With the default type 0, the entry under 0 is shown.
        insuranceTypeText.setText(AppConfig.insuranceTypes.get(insuranceType));
        TextView payCategoryText = (TextView) findViewById(R.id.pay_money_text);
        if (TextUtils.isEmpty(payCategory)) {
            payCategoryText.setText("需先选择缴费对象");
        } else {
            payCategoryText.setText(payCategory + "元/年");
        }
        findViewById(R.id.back_second_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The confirm section stays hidden until a payer is chosen (result 802).
        findViewById(R.id.confirm_pay_info_container).setVisibility(View.GONE);
    }

    /**
     * Also called again on result 10012. Each call replaces the listeners on the label and the pay
     * button, so the panel switches from the logged-out wiring to the logged-in one.
     */
    private void bindPayerViews() {
        TextView change = (TextView) findViewById(R.id.change_pay_man);
        TextView payerNameText = (TextView) findViewById(R.id.selected_pay_man_name_text);
        TextView payerIdNumberText = (TextView) findViewById(R.id.selected_pay_man_id_text);
        CardView payBtn = (CardView) findViewById(R.id.action_pay_social);
        if (AppSingleton.getInstance().getLoggedIn()) {
            change.setVisibility(View.VISIBLE);
            payerIdNumberText.setVisibility(View.VISIBLE);
            change.setVisibility(View.VISIBLE);
            payerNameText.setTextColor(Color.parseColor("#545454"));
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the payer picker with request code 666. onActivityResult reacts only
                    // to the result code, so this request code is not checked there.
                    startActivityForResult(new Intent(PayThirdStepActivity.this, ChangePayManActivity.class).putExtra("agencyType", "0").putExtra("insuranceType", insuranceType), 666);
                }
            });

            // Removes the login click handler that an earlier logged-out call may have set on this
            // label.
            payerNameText.setOnClickListener(null);
            payerNameText.setText("点击下方按钮选择缴费人");
            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The payer is checked before the amount, so with neither set the user sees
                    // only the payer prompt.
                    if (TextUtils.isEmpty(payerIdNumber)) {
                        DialogUtility.alert(PayThirdStepActivity.this, "请先选择缴费人");
                    } else if (TextUtils.isEmpty(payCategory)) {
                        Toast.makeText(PayThirdStepActivity.this, "请确认缴费档次", Toast.LENGTH_SHORT).show();
                    } else {
                        submitVerifyPay();
                    }
                }
            });
        } else {
            payerNameText.setText("点我登录后操作");
            payerNameText.setTextColor(Color.parseColor("#3399ff"));
            payerIdNumberText.setVisibility(View.GONE);
            change.setVisibility(View.GONE);

            payerNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Login screen with request code 888. When it returns result 10012, the payer
                    // panel is rebound in the logged-in state.
                    startActivityForResult(new Intent(PayThirdStepActivity.this, VerifyIdNumberActivity.class).putExtra("required", "1"), 888);
                }
            });

            payBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtility.alert(PayThirdStepActivity.this, "请先登录");
                }
            });
        }
    }

    /**
     * Posts a raw JSON body with token, isDb, toIdNumber and insuranceType. The callback chooses
     * between an "already paid" alert, opening WebActivity, the duplicate-login handler, or an
     * error dialog.
     */
    private void submitVerifyPay() {
        HttpRequest<ClientResponse<UserPayPension>> httpRequest = new HttpRequest<>("https://pension.example/api/userPayPension/verifyPay",
                new HttpServiceListener<ClientResponse<UserPayPension>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<UserPayPension> response) {
                        handleVerifyResult(response);
                    }

                    public void handleVerifyResult(ClientResponse<UserPayPension> verifyResult) {
                        // A result code of 0 means the call succeeded. A null data payload is
                        // treated like an unpaid status and also opens the payment page.
                        if (verifyResult.getResultCode() == 0) {
                            if (verifyResult.getData() != null) {
                                // A status of 1 means this year's fee is already paid, so no
                                // payment page is opened.
                                if (verifyResult.getData().getStatus() == 1L) {
                                    DialogUtility.alert(PayThirdStepActivity.this, "您本年度费用已经缴纳");
                                } else {
                                    // insuranceType is passed as a String here, while the request
                                    // body receives it as an int.
                                    startActivity(new Intent(PayThirdStepActivity.this, WebActivity.class).putExtra("payType", payCategory).putExtra("actualMoney", payCategory).putExtra("insuranceType", String.valueOf(insuranceType)).putExtra("isDb", "1").putExtra("toIdNumber", payerIdNumber));
                                }
                            } else {
                                startActivity(new Intent(PayThirdStepActivity.this, WebActivity.class).putExtra("payType", payCategory).putExtra("actualMoney", payCategory).putExtra("insuranceType", String.valueOf(insuranceType)).putExtra("isDb", "1").putExtra("toIdNumber", payerIdNumber));
                            }
                        } else {
                            // The exact message "token is error" goes to DuplicateLoginError. Any
                            // other message is logged and shown to the user unchanged.
                            if(verifyResult.getMessage() != null && verifyResult.getMessage().equals("token is error")) {
                                DuplicateLoginError.handle(PayThirdStepActivity.this);
                            }else {
                                LogUtility.e(verifyResult.getMessage());
                                DialogUtility.alert(PayThirdStepActivity.this, verifyResult.getMessage());
                            }
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                        // A transport failure shows only a generic toast; errorMsg is only logged.
                        Toast.makeText(PayThirdStepActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        LogUtility.e(errorMsg);
                    }
                });
        // The empty anonymous TypeReference subclass keeps the full generic type, so Jackson can
        // build ClientResponse<UserPayPension> instead of a raw map.
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<UserPayPension>>(new TypeReference<ClientResponse<UserPayPension>>() {
        }));

        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);

        // The token is added only when it is non-empty; otherwise the body has no token field.
        if (!TextUtils.isEmpty(AppSingleton.getInstance().getToken())) {
            httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        }

        httpRequest.setParam("isDb", "1");
        httpRequest.setParam("toIdNumber", payerIdNumber);
        httpRequest.setParam("insuranceType", insuranceType);

        // When the network is UNCONNECTED, the request is never queued and no callback runs.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            RequestCenter.addRequest(httpRequest, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatch uses the result code alone. Any other code falls through to super without
        // changing state.
        if (resultCode == 10012) {
            bindPayerViews();
        } else if(resultCode == 802){
            TextView payerNameText = (TextView) findViewById(R.id.selected_pay_man_name_text);
            TextView payerIdNumberText = (TextView) findViewById(R.id.selected_pay_man_id_text);
            // Result 802 requires data carrying an AgencyProcessBean under "agencyProcessBean".
            AgencyProcessBean agencyProcessBean = (AgencyProcessBean) data.getSerializableExtra("agencyProcessBean");
            payerNameText.setText(agencyProcessBean.getUserName());
            payerIdNumber = agencyProcessBean.getIdNumber();
            // Masks the middle of the ID, keeping the first six characters and everything from
            // index 14 on. An 18-character ID shows six characters, eight stars, then its last
            // four. This requires an ID of at least 14 characters.
            payerIdNumberText.setText(payerIdNumber.substring(0, 6) + "********" + payerIdNumber.substring(14, payerIdNumber.length()));
            findViewById(R.id.confirm_pay_info_container).setVisibility(View.VISIBLE);
            TextView payName = (TextView) findViewById(R.id.confirm_pay_name);
            TextView payTime = (TextView) findViewById(R.id.confirm_pay_time);
            payName.setText(agencyProcessBean.getUserName());
            // The year comes from the device clock, not from the server.
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            payTime.setText(String.valueOf(year));
            // Type 2 shows the next year and asks the presenter for amounts; the first one arrives
            // through showPayList.
            if (insuranceType == 2) {
                payTime.setText(String.valueOf(year + 1));
                presenter.loadFilteredPayCategories();
            }
        }
        // The parent handler runs after this activity has updated its own views.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getPayType() {
        return insuranceType;
    }

    @Override
    public void showPayList(List<String> payList) {
        // Requires a non-empty list. Only the first entry is kept, and it is displayed with the
        // same empty check and "元/年" suffix used in bindStepViews.
        payCategory = payList.get(0);
        TextView payCategoryText = (TextView) findViewById(R.id.pay_money_text);
        if (TextUtils.isEmpty(payCategory)) {
            payCategoryText.setText("需先选择缴费对象");
        } else {
            payCategoryText.setText(payCategory + "元/年");
        }
    }

    @Override
    public String getIsDb() {
        return "1";
    }

    @Override
    public String getToIdNumber() {
        return payerIdNumber;
    }

    @Override
    public void showError(String errorMsg) {
        DialogUtility.alert(this, errorMsg);
    }
}
