/*
 * Shows one detail screen whose content depends on the "siType" intent extra. onCreate reads the
 * cached user info from AppSingleton, binds every view in initViews, and then runs one of four
 * setup methods. Each setup method relabels or hides layout sections, wires the quick-action
 * control, and asks RecordPresenter for a record list. The presenter answers through the
 * IRecordView callbacks, and each callback installs a new QueryDetailRecyclerAdapter over the data
 * it receives. The two payment setups also call loadAccountInfo, whose network callback overwrites
 * the "-" placeholders with account figures.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.AppConfig;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.QueryDetailRecyclerAdapter;
import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.SocialCardInfo;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.RecordPresenter;
import com.calvatix.scorpion.social_android.view.IRecordView;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Implements IRecordView so RecordPresenter can hand results and errors back to this screen
 * through the show* methods and getContext.
 */
public class QueryDetailActivity extends Base3Activity implements IRecordView {
    /**
     * All views are bound once in initViews, so every field stays null until that call; the setup
     * methods and callbacks only write into them.
     */
    private ImageView typeIcon;
    private TextView typeTitle;
    private TextView typeSubtitle;
    private CardView quickActionButton;
    private TextView quickActionText;
    private TextView payCategoryText;
    private TextView payCategoryUnitText;
    private TextView payCategoryYear;
    private TextView secondTabFirstText; //second tab first
    private TextView secondTabSecondText; // second tab second
    private TextView secondTabThirdText; // second tab third
    private TextView secondTabFourthText; // second tab fourth
    private TextView secondTabFifthText; // second tab fifth
    private TextView secondTabBottomText; // second tab bottom
    private TextView thirdTabFirstText; //third tab first
    private TextView thirdTabSecondText; // third tab second
    private TextView thirdTabBottomText; // third tab bottom
    private TextView listTabTitleOne; // list tab title one
    private TextView listTabTitleTwo; // list tab title two
    private TextView listTabTitleThree; // list tab title three
    private TextView listTabTitleFour; // list tab title four
    private RecyclerView detailRecordList;

    /**
     * Snapshot taken in onCreate; it may be null, and every setup method that reads it checks for
     * that first.
     */
    private UserBaseInfo userBaseInfo;
    /**
     * Built with the instance itself, so the presenter already holds this view before onCreate
     * runs.
     */
    private RecordPresenter recordPresenter = new RecordPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_detail);
        // This value sets the title bar, the header text and the branch taken below; a string
        // matching none of the four literals leaves the layout as inflated and starts no query.
        final String siType = getIntent().getStringExtra("siType");
        configureTitleBar(siType, true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home control only closes this screen and returns to whatever is below it in
                // the back stack.
                QueryDetailActivity.this.finish();
            }
        });
        // Read once, so a later change to the singleton's user info does not reach this screen
        // until it is recreated.
        userBaseInfo = AppSingleton.getInstance().getUserBaseInfo();
        // Must run before the setText below and before any setup method, since both write into the
        // bound fields.
        initViews();
        typeTitle.setText(siType);
        // The first branch sets no icon, so it keeps whatever the layout declares; the other three
        // replace it with their own drawable.
        if (siType.equals("养老保险")) {
            setupYanglaoView();
        } else if (siType.equals("医疗保险")) {
            typeIcon.setImageResource(R.drawable.city_medicine);
            setupYiliaoView();
        } else if (siType.equals("退休认证")) {
            typeIcon.setImageResource(R.drawable.retired_auth);
            setupRetiredAuthView();
        } else if (siType.equals("退休金发放")) {
            typeIcon.setImageResource(R.drawable.query_grant);
            setupGrantView();
        }

    }

    /**
     * Looks up every view by id and prepares the list with a vertical LinearLayoutManager;
     * setHasFixedSize(false) fits the list because each callback swaps in an adapter of a
     * different size.
     */
    private void initViews() {
        typeIcon = (ImageView) findViewById(R.id.query_detail_type_icon);
        typeTitle = (TextView) findViewById(R.id.query_detail_type_title);
        typeSubtitle = (TextView) findViewById(R.id.query_detail_type_subtitle);
        quickActionButton = (CardView) findViewById(R.id.query_detail_quick_button);
        quickActionText = (TextView) findViewById(R.id.quick_action_text);
        payCategoryText = (TextView) findViewById(R.id.pay_category_text);
        payCategoryUnitText = (TextView) findViewById(R.id.pay_category_unit_text);
        payCategoryYear = (TextView) findViewById(R.id.pay_category_year);
        secondTabFirstText = (TextView) findViewById(R.id.second_tab_first_text);
        secondTabSecondText = (TextView) findViewById(R.id.second_tab_second_text);
        secondTabThirdText = (TextView) findViewById(R.id.second_tab_third_text);
        secondTabFourthText = (TextView) findViewById(R.id.second_tab_fourth_text);
        secondTabFifthText = (TextView) findViewById(R.id.second_tab_fifth_text);
        secondTabBottomText = (TextView) findViewById(R.id.second_tab_bottom_text);
        thirdTabFirstText = (TextView) findViewById(R.id.third_tab_first_text);
        thirdTabSecondText = (TextView) findViewById(R.id.third_tab_second_text);
        thirdTabBottomText = (TextView) findViewById(R.id.third_tab_bottom_text);
        listTabTitleOne = (TextView) findViewById(R.id.list_tab_title_one);
        listTabTitleTwo = (TextView) findViewById(R.id.list_tab_title_two);
        listTabTitleThree = (TextView) findViewById(R.id.list_tab_title_three);
        listTabTitleFour = (TextView) findViewById(R.id.list_tab_title_four);
        detailRecordList = (RecyclerView) findViewById(R.id.detail_record_list);
        detailRecordList.setHasFixedSize(false);
        detailRecordList.setItemAnimator(new DefaultItemAnimator());
        detailRecordList.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Requests payment records for the insurance-type list "0,1,3", sets the quick action from the
     * cached pay status, and shows "-" placeholders until loadAccountInfo(0) answers.
     */
    private void setupYanglaoView() {
        recordPresenter.queryUserPaymentRecords("0,1,3");
        typeSubtitle.setText("缴费记录");
        // set quick action button
        if (userBaseInfo != null && !TextUtils.isEmpty(userBaseInfo.getYanglao_payStatus())) {
            // Exact match on "已缴费" only; any other non-empty status value gets the pay action.
            if (userBaseInfo.getYanglao_payStatus().equals("已缴费")) {
                quickActionText.setText("已缴纳");
                quickActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtility.alert(QueryDetailActivity.this, "您已缴纳，无需再缴");
                    }
                });
            } else {
                quickActionText.setText("立即缴纳");
                quickActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens PayPremiumsActivity with helpType 0; the medical setup passes the
                        // same value.
                        startActivity(new Intent(QueryDetailActivity.this, PayPremiumsActivity.class)
                                .putExtra("helpType", 0));
                    }
                });
            }
        } else {
            quickActionButton.setVisibility(View.VISIBLE);
            quickActionText.setText("立即缴纳");
            quickActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(QueryDetailActivity.this, PayPremiumsActivity.class)
                            .putExtra("helpType", 0));
                }
            });
        }
        // yanglao insurance card layout
        secondTabSecondText.setText("-");
        // Placeholders stay if the account request fails or is never sent because the device is
        // offline.
        payCategoryText.setText("-");
        payCategoryYear.setText("账户余额");
        // Type 0 makes the callback fill the pension fields and also store the card info in
        // AppSingleton.
        loadAccountInfo(0);
    }

    /**
     * Same pattern as setupYanglaoView, but it queries records for type "2" and reads the medical
     * pay status.
     */
    private void setupYiliaoView() {
        recordPresenter.queryUserPaymentRecords("2");
        typeSubtitle.setText("缴费记录");
        // set quick action button
        if (userBaseInfo != null && !TextUtils.isEmpty(userBaseInfo.getYiliao_payStatus())) {
            if (userBaseInfo.getYiliao_payStatus().equals("已缴费")) {
                quickActionText.setText("已缴费");
                quickActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtility.alert(QueryDetailActivity.this, "您已缴费");
                    }
                });
            } else {
                quickActionButton.setVisibility(View.VISIBLE);
                quickActionText.setText("立即缴纳");
                quickActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(QueryDetailActivity.this, PayPremiumsActivity.class)
                                .putExtra("helpType", 0));
                    }
                });
            }
        } else {
            quickActionButton.setVisibility(View.VISIBLE);
            quickActionText.setText("立即缴纳");
            quickActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(QueryDetailActivity.this, PayPremiumsActivity.class)
                            .putExtra("helpType", 0));
                }
            });
        }
        secondTabSecondText.setText("-");
        payCategoryText.setText("-");
        payCategoryYear.setText("账户余额");
        // Type 2 fills the medical year and amount; unlike type 0, it does not cache the card
        // info.
        loadAccountInfo(2);
    }

    /**
     * Replaces the payment tabs with the auth containers, lists audit records, and makes the
     * status label open RetiredAuthInfoActivity.
     */
    private void setupRetiredAuthView() {
        // The first matching product decides the status shown: Yanglao, then Linghuo, then Qiye.
        // The first two also need a user level of "1"; Qiye only needs to be valid. If none match,
        // the label stays blank.
        String certificationStatus = "";
        if (userBaseInfo == null) {
            // Nothing cached: the label stays blank.
        } else if (userBaseInfo.getYanglao_isVaild() && userBaseInfo.getYanglao_userLevel().equals("1")) {
            certificationStatus = userBaseInfo.getYanglao_CertificationStatus();
        } else if (userBaseInfo.getLinghuo_isVaild() && userBaseInfo.getLinghuo_userLevel().equals("1")) {
            certificationStatus = userBaseInfo.getLinghuo_CertificationStatus();
        } else if (userBaseInfo.getQiye_isVaild()) {
            certificationStatus = userBaseInfo.getQiye_CertificationStatus();
        }
        quickActionText.setText(certificationStatus);
        // Here the click goes on the label itself rather than on quickActionButton, which the
        // other setups use.
        quickActionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(QueryDetailActivity.this, RetiredAuthInfoActivity.class)
                        .putExtra("helpType", 0));
            }
        });
        // Only the two auth containers stay visible, and each container's visibility is set
        // explicitly in both directions.
        findViewById(R.id.top_tab_container).setVisibility(View.GONE);
        findViewById(R.id.second_tab_container).setVisibility(View.GONE);
        findViewById(R.id.third_tab_container).setVisibility(View.GONE);
        findViewById(R.id.auth_tab_container_top).setVisibility(View.VISIBLE);
        findViewById(R.id.auth_tab_container_bottom).setVisibility(View.VISIBLE);
        recordPresenter.queryAuditRecords(0);
        // The list shows three columns here, so the third title is hidden and the others are
        // relabelled for year, status and type.
        listTabTitleThree.setVisibility(View.GONE);
        listTabTitleOne.setText("年份");
        listTabTitleTwo.setText("认证状态");
        listTabTitleFour.setText("保险类型");
    }

    /**
     * Hides the quick action, shows the current month in the subtitle, sets up the second and
     * third tabs with fixed text, and asks the presenter for grant records.
     */
    private void setupGrantView() {
        quickActionButton.setVisibility(View.GONE);
        // Calendar.MONTH is zero-based, so March returns 2 and the +1 turns it into "3月".
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        typeSubtitle.setText(year + "年" + month + "月");
        payCategoryText.setText("每月认证");
        payCategoryUnitText.setVisibility(View.GONE);
        payCategoryYear.setText("认证方式");
        // Shows the second and third tabs and hides the auth containers explicitly, so this view
        // does not depend on their visibility in the layout.
        findViewById(R.id.second_tab_container).setVisibility(View.VISIBLE);
        findViewById(R.id.third_tab_container).setVisibility(View.VISIBLE);
        findViewById(R.id.auth_tab_container_top).setVisibility(View.GONE);
        findViewById(R.id.auth_tab_container_bottom).setVisibility(View.GONE);
        recordPresenter.queryGrantRecords(0);
        listTabTitleOne.setText("时间");
        listTabTitleTwo.setText("发放状态");
        listTabTitleThree.setText("未发放原因");
        listTabTitleFour.setText("金额");
        // Five views together read "每月10号-20号"; the day range is fixed text, not data from a
        // response.
        secondTabFirstText.setText("每月");
        secondTabFirstText.setVisibility(View.VISIBLE);
        secondTabSecondText.setText("10");
        secondTabThirdText.setText("号-");
        secondTabFourthText.setText("20");
        secondTabFourthText.setVisibility(View.VISIBLE);
        secondTabFifthText.setText("号");
        secondTabFifthText.setVisibility(View.VISIBLE);
        secondTabBottomText.setText("发放日期");
        // Placeholder: nothing in this class writes to this field afterwards.
        thirdTabFirstText.setText("-");
        thirdTabSecondText.setText("个月");
        thirdTabBottomText.setText("累计发放");
    }

    // insuranceType: 0 fills the pension account, 2 the medical account
    private void loadAccountInfo(final int insuranceType) {
        HttpRequest<ClientResponse<SocialCardInfo>> request = new HttpRequest<>("https://api.example/api/user/getUserAllAccountInfo", new HttpServiceListener<ClientResponse<SocialCardInfo>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<SocialCardInfo> response) {
                // Kept in a separate method so the success handling can read insuranceType and the
                // activity's fields.
                handleAccountResponse(response);
            }

            @Override
            public void callHttpServiceDidFail(Integer errorCode, String errorMsg) {
                // On failure the user sees a short toast, the message is logged, and the "-"
                // placeholders remain.
                Toast.makeText(QueryDetailActivity.this, "获取账户信息失败", Toast.LENGTH_SHORT).show();
                LogUtility.e("获取账户信息失败:" + errorMsg);
            }

            public void handleAccountResponse(ClientResponse<SocialCardInfo> response) {
                // A result code of 0 means success; any other code shows the server's message in a
                // dialog and logs it.
                if (response.getResultCode() == 0) {
                    if (insuranceType == 0) {
                        // Only the pension path stores the card info in AppSingleton, so code
                        // elsewhere that reads it sees data only after this branch has run.
                        AppSingleton.getInstance().setSocialCardInfo(response.getData());
                        secondTabSecondText.setText(response.getData().getBasicPayYear());
                        payCategoryText.setText(response.getData().getBasicMoney());
                    } else if (insuranceType == 2) {
                        secondTabSecondText.setText(response.getData().getMedicalPayYear());
                        payCategoryText.setText(response.getData().getMedicalMoney());
                    }
                } else {
                    DialogUtility.alert(QueryDetailActivity.this, response.getMessage());
                    LogUtility.e(response.getMessage());
                }
            }
        });
        // The token comes from the singleton at the moment the request is built.
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<SocialCardInfo>>() {
        }));
        // The RAW post type is paired with the JSON content-type header below.
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // When there is no connection, nothing is queued and there is no retry; the user only gets
        // a toast.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showPayRecords(final List<UserPayPension> records) {
        QueryDetailRecyclerAdapter adapter = new QueryDetailRecyclerAdapter(this) {
            @Override
            public void fillDetail(QueryDetailViewHolder holder) {
                holder.contentOne.setText(records.get(holder.getAdapterPosition()).getYears() + "年");
                // Only status 1 counts as paid; for example, status 0 or 2 both show "待缴费".
                holder.contentTwo.setText(records.get(holder.getAdapterPosition()).getStatus() == 1L ? "已缴费" : "待缴费");
                // The record's insuranceType string is parsed to an int and used as the key into
                // AppConfig.insuranceTypes, so "2" looks up entry 2.
                holder.contentThree.setText(AppConfig.insuranceTypes.get(Integer.parseInt(records.get(holder.getAdapterPosition()).getInsuranceType())));
                // The amount is appended as-is with a per-year unit suffix, with no formatting.
                holder.contentFour.setText(records.get(holder.getAdapterPosition()).getActualMoney() + "元/年");
            }

            @Override
            public int getItemCount() {
                return records.size();
            }
        };
        detailRecordList.setAdapter(adapter);
    }

    @Override
    public void showGrantRecords(final List<GrantBean> records) {
        // A null list is ignored, so any adapter already set stays on screen.
        if (records != null) {
            QueryDetailRecyclerAdapter adapter = new QueryDetailRecyclerAdapter(this) {
                @Override
                public void fillDetail(QueryDetailViewHolder holder) {
                    holder.contentOne.setText(records.get(holder.getAdapterPosition()).getGrantYear() + "年" +
                            records.get(holder.getAdapterPosition()).getGrantMonth() + "月");
                    // The status column always shows "-" for grant rows.
                    holder.contentTwo.setText("-");
                    holder.contentThree.setText(records.get(holder.getAdapterPosition()).getFailureReason());
                    holder.contentFour.setText(records.get(holder.getAdapterPosition()).getMoney() + "元");
                }

                @Override
                public int getItemCount() {
                    return records.size();
                }
            };
            detailRecordList.setAdapter(adapter);
        }
    }

    @Override
    public void showSummary(final Map<String, String> summary) {
        // The current year is taken once, so every row gets the same year prefix, for example year
        // followed by the key text.
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final Object[] keys = summary.keySet().toArray();
        QueryDetailRecyclerAdapter adapter = new QueryDetailRecyclerAdapter(this) {
            @Override
            public void fillDetail(QueryDetailViewHolder holder) {
                holder.contentOne.setText(year + "年" + keys[holder.getAdapterPosition()]);
                holder.contentTwo.setText(summary.get(keys[holder.getAdapterPosition()]));
                // The third column is hidden in every summary row; the fourth always shows "-".
                holder.contentThree.setVisibility(View.GONE);
                holder.contentFour.setText("-");
            }

            @Override
            public int getItemCount() {
                return summary.size();
            }
        };
        detailRecordList.setAdapter(adapter);
    }

    @Override
    public void showError(String message) {
        // Server or presenter errors are shown in a dialog and not logged here.
        DialogUtility.alert(this, message);
    }

    @Override
    public Context getContext() {
        // Gives the presenter this activity as its Android context.
        return this;
    }
}
