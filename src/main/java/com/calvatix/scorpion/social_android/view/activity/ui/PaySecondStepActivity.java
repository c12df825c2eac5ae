/*
 * Runs the second step of a renewal payment: it shows the payment tiers for the insurance type
 * passed in, then either forwards the chosen tier to PayThirdStepActivity or checks it with the
 * server before opening payment. onCreate reads helpType and selectedInsuranceType, builds the
 * views, then loads tiers. Type 0 uses a fixed local list, type 2 asks PayPresenter for a filtered
 * list, and other types ask it for the full list, with presenter results arriving through
 * showPayList. bindCategoryList shows the tiers in a three-column grid, preselects the first and
 * keeps payCategory in step with each tap. verifyPayment sends insuranceType to the server and
 * then opens WebActivity with payCategory.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.AppConfig;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.PayCategoryAdapter;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.presenter.PayPresenter;
import com.calvatix.scorpion.social_android.view.IPayView;
import com.calvatix.scorpion.social_android.view.activity.WebActivity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IPayView so that PayPresenter can read the insurance type and push tier lists back
 * into the grid.
 */
public class PaySecondStepActivity extends Base3Activity implements IPayView {

    /**
     * This main-thread Handler is used only to defer the scroll that follows a tier tap.
     */
    private Handler handler = new Handler();

    /**
     * Holds the tier currently shown as selected. It is null until bindCategoryList runs and "暂无"
     * when the bound list is empty; verifyPayment refuses both states.
     */
    private String payCategory;

    private NestedScrollView scrollContainer;

    private int insuranceType;

    private int helpType;

    /**
     * Built with this activity as its view, so loaded lists come back through showPayList.
     */
    private PayPresenter payPresenter = new PayPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_second_step);

        // The default here is 1, unlike the first step, so a launch without the extra takes the
        // forward-to-third-step path.
        helpType = getIntent().getIntExtra("helpType", 1);

        // Must be read before initViews runs, because initViews uses it for the type label and for
        // hiding the subsidy views.
        insuranceType = getIntent().getIntExtra("selectedInsuranceType", 0);

        configureTitleBar("续保缴费", true, false);

        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setCloseAllVisible(true);

        setCloseAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(PaySecondStepActivity.this, Main3Activity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });

        initViews();

        // Only type 0 binds its list synchronously. For other types the grid stays unbound and
        // payCategory stays null until showPayList is called.
        if(insuranceType == 0) {

            loadPayCategories();
        }else if(insuranceType == 2){
            payPresenter.loadFilteredPayCategories();
        }else {
            payPresenter.loadPayCategories();
        }

    }

    private void initViews() {

        // Kept in a field so the tier-tap handler can scroll it to the bottom.
        scrollContainer = (NestedScrollView)findViewById(R.id.nested_scroll_container);

        ((TextView)findViewById(R.id.selected_insurance_type)).setText(AppConfig.insuranceTypes.get(insuranceType));

        // With helpType 1 the button forwards the type and the tier. payCategory is read when the
        // button is clicked, so the latest tap is sent. Any other helpType relabels the button and
        // runs verifyPayment instead.
        if(helpType == 1) {
            findViewById(R.id.to_third_step).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(PaySecondStepActivity.this, PayThirdStepActivity.class)
                            .putExtra("selectedInsuranceType", insuranceType).putExtra("payCategory", payCategory));
                }
            });
        }else {

            ((TextView)findViewById(R.id.to_third_step_text)).setText("进行缴费");
            findViewById(R.id.to_third_step).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    verifyPayment();

                }
            });
        }

        // Going back to the first step just finishes this screen, so the first step keeps its
        // selection.
        findViewById(R.id.back_first_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The subsidy and amount-due views are filled only for type 0 in bindCategoryList, so they
        // are hidden for every other type.
        if(insuranceType!=0) {
            findViewById(R.id.subsidy_container_view).setVisibility(View.GONE);
            findViewById(R.id.need_pay_container_view).setVisibility(View.GONE);
        }

    }

    /**
     * Asks the server whether this insurance type is already paid for the year, then opens
     * WebActivity for payment if it is not.
     */
    private void verifyPayment() {

        // With no tier loaded (null) or none to choose ("暂无") there is no amount to pay.
        if (payCategory == null || payCategory.equals("暂无")) {
            Toast.makeText(this, "获取数据失败，请重试!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The listener runs the result handling once the request completes; transport failures go
        // to callHttpServiceDidFail instead.
        HttpRequest<ClientResponse<UserPayPension>> verifyPayRequest = new HttpRequest<>("https://social.example/api/userPayPension/verifyPay", new HttpServiceListener() {
            @Override
            public void callHttpServiceDidDone(Object response) {

                handleResponse((ClientResponse<UserPayPension>)response);

            }

            // A result code of 0 means success. A data status of 1 shows the already-paid alert,
            // while any other status, or no data at all, opens WebActivity. payCategory is sent as
            // both payType and actualMoney, and insuranceType is sent as a string.
            public void handleResponse(ClientResponse<UserPayPension> response) {

                if(response.getResultCode() == 0) {

                    if(response.getData() != null) {
                        if(response.getData().getStatus() == 1) {
                            DialogUtility.alert(PaySecondStepActivity.this, "您本年度费用已经缴纳");
                        }else {
                            startActivity(new Intent(PaySecondStepActivity.this, WebActivity.class)
                                    .putExtra("payType", payCategory).putExtra("actualMoney", payCategory)
                                    .putExtra("insuranceType", String.valueOf(insuranceType)));
                        }
                    }else {
                        startActivity(new Intent(PaySecondStepActivity.this, WebActivity.class)
                                .putExtra("payType", payCategory).putExtra("actualMoney", payCategory)
                                .putExtra("insuranceType", String.valueOf(insuranceType)));
                    }

                }else {

                    // The message "token is error" is sent to DuplicateLoginError. Any other
                    // non-zero result has its message logged and shown in an alert.
                    if (response.getMessage() != null && response.getMessage().equals("token is error")) {

                        DuplicateLoginError.handle(PaySecondStepActivity.this);

                    }else {
                        LogUtility.e(response.getMessage());
                        DialogUtility.alert(PaySecondStepActivity.this, response.getMessage());
                    }

                }

            }

            // A failed transport only gives a toast and logs the error text, so the user stays on
            // this screen and can tap again.
            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {

                Toast.makeText(PaySecondStepActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                LogUtility.e(errorMsg);

            }

        });

        // Tells the resolver the exact generic type, so the cast in callHttpServiceDidDone
        // receives a ClientResponse of UserPayPension.
        verifyPayRequest.setJsonResolver(new JsonResolver<ClientResponse<UserPayPension>>(new TypeReference<ClientResponse<UserPayPension>>(){}));

        verifyPayRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Parameters go out as a raw JSON body. The token is added only when it is non-empty, but
        // insuranceType is always sent.
        verifyPayRequest.setPostType(HttpRequest.PostType.RAW);
        if(!TextUtils.isEmpty(AppSingleton.getInstance().getToken())) {
            verifyPayRequest.setParam("token", AppSingleton.getInstance().getToken());
        }
        verifyPayRequest.setParam("insuranceType", insuranceType);

        // With no connection the request is never queued, and the user gets a toast instead.
        if (AndroidNetworkUtility.getNetType(this) == AndroidNetworkUtility.UNCONNECTED) { //网络无连接
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        } else {
            RequestCenter.addRequest(verifyPayRequest, this);
        }

    }

    /**
     * Builds the fixed list of twelve tiers used for type 0. Their positions 0 to 11 line up with
     * the subsidy switch in bindCategoryList, so adding, removing or reordering entries would
     * shift every subsidy.
     */
    private void loadPayCategories() {

        List<String> numbers = new ArrayList<>();

        numbers.add("100");
        numbers.add("200");
        numbers.add("300");
        numbers.add("400");
        numbers.add("500");
        numbers.add("600");
        numbers.add("700");
        numbers.add("800");
        numbers.add("900");
        numbers.add("1000");
        numbers.add("1500");
        numbers.add("2000");

        bindCategoryList(numbers);

    }

    /**
     * Replaces the grid's adapter with a new one for the given list and resets the selection to
     * the first tier. Both the local list and presenter results pass through here.
     */
    private void bindCategoryList(List<String> categories) {

        final PayCategoryAdapter adapter = new PayCategoryAdapter(this, categories);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pay_category_list);
        // Three columns means the twelve fixed tiers fill four rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        final TextView selectedCategoryView = (TextView) findViewById(R.id.selected_pay_category);
        final TextView needPaySumView = (TextView)findViewById(R.id.need_pay_sum);

        // The first tier is preselected, for example "100" and "100元". The subsidy views keep
        // their layout values until the user taps a tier.
        selectedCategoryView.setText(categories.isEmpty() ? "暂无" : categories.get(0));
        needPaySumView.setText(categories.isEmpty() ? "" : categories.get(0) + "元");
        payCategory = categories.isEmpty() ? "暂无" : categories.get(0);

        adapter.setOnItemSelectedListener(new PayCategoryAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position) {

                // An item that reports NO_POSITION changes no text or tier, but the scroll below
                // still runs.
                if(position != RecyclerView.NO_POSITION) {

                    final ProgressDialog dialog =  DialogUtility.createProgressDialog(PaySecondStepActivity.this, "正在确认您的选择");

                            selectedCategoryView.setText(categories.get(position));
                            needPaySumView.setText(categories.get(position) + "元");
                            payCategory = categories.get(position);

                            // Only type 0 fills in the subsidy and amount due, matching initViews,
                            // which hides those views for every other type.
                            if(insuranceType == 0) {
                                TextView subsidyNumberView = ((TextView)findViewById(R.id.subsidy_number));
                                TextView needPayNumberView = ((TextView)findViewById(R.id.need_pay_number_text));

                                // The amount due shown is the tier plus its subsidy. For example,
                                // position 0 gives 100 + 30 = 130 and position 10 gives 1500 + 80
                                // = 1580. Positions beyond 11 leave both texts unchanged.
                                switch (position) {
                                    case 0:
                                        subsidyNumberView.setText("30");
                                        needPayNumberView.setText("130");
                                        break;
                                    case 1:
                                        subsidyNumberView.setText("35");
                                        needPayNumberView.setText("235");
                                        break;
                                    case 2:
                                        subsidyNumberView.setText("40");
                                        needPayNumberView.setText("340");
                                        break;
                                    case 3:
                                        subsidyNumberView.setText("50");
                                        needPayNumberView.setText("450");
                                        break;
                                    case 4:
                                        subsidyNumberView.setText("60");
                                        needPayNumberView.setText("560");
                                        break;
                                    case 5:
                                        subsidyNumberView.setText("60");
                                        needPayNumberView.setText("660");
                                        break;
                                    case 6:
                                        subsidyNumberView.setText("70");
                                        needPayNumberView.setText("770");
                                        break;
                                    case 7:
                                        subsidyNumberView.setText("70");
                                        needPayNumberView.setText("870");
                                        break;
                                    case 8:
                                        subsidyNumberView.setText("70");
                                        needPayNumberView.setText("970");
                                        break;
                                    case 9:
                                        subsidyNumberView.setText("80");
                                        needPayNumberView.setText("1080");
                                        break;
                                    case 10:
                                        subsidyNumberView.setText("80");
                                        needPayNumberView.setText("1580");
                                        break;
                                    case 11:
                                        subsidyNumberView.setText("80");
                                        needPayNumberView.setText("2080");
                                        break;
                                    default:
                                        break;
                                }
                            }


                            dialog.dismiss();

                }

                // Posting the scroll lets it run after the current tap handling returns, so the
                // container scrolls to the bottom with the updated texts in place.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollContainer.fullScroll(View.FOCUS_DOWN);
                    }
                });

            }
        });

    }

    /**
     * Lists loaded by the presenter are bound the same way as the local list, which also resets
     * payCategory to the new first tier.
     */
    @Override
    public void showPayList(List<String> list) {

        bindCategoryList(list);

    }

    /**
     * This screen supplies no values for these two getters, so both return null.
     */
    @Override
    public String getIsDb() {
        return null;
    }

    @Override
    public String getToIdNumber() {
        return null;
    }

    /**
     * Returns the insurance type from the intent rather than a tap, so any reader through IPayView
     * sees the type chosen on the first step.
     */
    @Override
    public int getPayType() {
        return insuranceType;
    }

    /**
     * Presenter errors produce no visible change on this screen.
     */
    @Override
    public void showError(String message) {

    }

}
