package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.AgencyListAdapter;
import com.calvatix.scorpion.social_android.adapter.listener.AgencyActionListener;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.presenter.AgencyAuthPresenter;
import com.calvatix.scorpion.social_android.view.IAgencyAuthView;
import com.calvatix.scorpion.social_android.view.activity.AddAgencyPayManActivity;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

import java.util.List;

/**
 * Picks a person from the user's agency list for either certification (agencyType "1") or payment
 * (any other value). It loads and searches the list through AgencyAuthPresenter and lets the user
 * delete entries. It can also open the matching add-person screen and reloads when the user comes
 * back. Confirming a person returns it to the caller with result code 802 and closes the screen.
 * The presenter reads this screen's state through the IAgencyAuthView getters and replies through
 * showAgencyList, showError and onDeleteSuccess.
 */
public class ChangePayManActivity extends Base3Activity implements IAgencyAuthView {
    /**
     * Null until the first search. After that, getSearchKeyword keeps supplying the last text to
     * every later load, including pull-to-refresh.
     */
    private String searchKeyword;
    /**
     * Must be present in the launching intent, since equals is called on it right away.
     */
    private String agencyType;
    private SwipeRefreshLayout refreshLayout;
    private AgencyAuthPresenter presenter = new AgencyAuthPresenter(this);
    private String insuranceType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_man);

        agencyType = getIntent().getStringExtra("agencyType");
        TextView addNewHint = (TextView) findViewById(R.id.add_new_hint);
        String title;
        // "1" titles the screen "please choose a certifier"; anything else titles it for a payer.
        if (agencyType.equals("1")) {
            addNewHint.setText("添加认证人");
            title = "请选择认证人";
        } else {
            addNewHint.setText("添加缴费人");
            title = "请选择缴费人";
        }
        configureTitleBar(title, true, false);
        setCloseAllVisible(true);
        setCloseAllListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ChangePayManActivity.this, Main3Activity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    );
                                }
                            }
        );
        // Read as an int and turned into text, so a launch without the extra, such as from
        // AuthFirstStepActivity, leaves "-1".
        insuranceType = String.valueOf(getIntent().getIntExtra("insuranceType", -1));
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The first load is started without the network check that refreshData and search apply.
        presenter.loadAuditorList();

        findViewById(R.id.add_new_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "0" opens the payer form. Every other value opens the certifier form, and
                // both get the insurance type and agency type.
                if (agencyType.equals("0")) {
                    //缴费人
                    startActivity(new Intent(ChangePayManActivity.this, AddAgencyPayManActivity.class)
                            .putExtra("insuranceType", insuranceType)
                            .putExtra("agencyType", agencyType)
                    );
                } else {
                    //认证人
                    startActivity(new Intent(ChangePayManActivity.this, AddAgencyAuthManActivity.class)
                            .putExtra("insuranceType", insuranceType)
                            .putExtra("agencyType", agencyType)
                    );
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.member_list_refresh_view);
        // Three colours cycle on the pull-to-refresh spinner; a pull goes through refreshData.
        refreshLayout.setColorSchemeResources(R.color.colorGreen, R.color.colorOrange,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        setupSearch();
    }

    private void setupSearch() {
        FloatingSearchView searchView = (FloatingSearchView) findViewById(R.id.member_search_view);
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String s) {
                // Kept so that getSearchKeyword hands the last search text to the presenter on every
                // later load.
                searchKeyword = s;
                // Offline searches skip the load, stop any running spinner and show a "no network,
                // please check" toast.
                if (AndroidNetworkUtility.getNetType(ChangePayManActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                    presenter.loadAuditorList();
                } else {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(ChangePayManActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion item) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user returns, for example from an add-person screen. That is how a
        // newly added member shows up, since onAddSuccess does nothing here.
        refreshData();
    }

    @Override
    public String getAgencyType() {
        return agencyType;
    }

    @Override
    public String getAgencyStatus() {
        // "0" asks for the paid-on-behalf status and "1" for a comma-joined list of three handling
        // and review statuses. Any other type gives null.
        return agencyType.equals("0") ? "代缴" :
                agencyType.equals("1") ? "代办,待审,未通过" : null;

    }

    @Override
    public void showAgencyList(List<AgencyProcessBean> agencyProcessBeanList) {
        // Every list reply ends a pull-to-refresh that may be running.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // The RecyclerView is set up again and given a new adapter on each reply, so the whole
        // list is rebuilt rather than updated.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.active_member);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ChangePayManActivity.this));
        AgencyListAdapter adapter = new AgencyListAdapter(ChangePayManActivity.this, agencyProcessBeanList, false) {
            @Override
            public void onProcessSelected(final AgencyProcessBean agencyProcessBean) {
                DialogUtility.confirm(ChangePayManActivity.this, "删除", "确认删除 " + agencyProcessBean.getUserName() + " ?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (AndroidNetworkUtility.getNetType(ChangePayManActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                                    //删除
                                    presenter.deleteAgency(agencyProcessBean.getId());
                                } else {

                                    Toast.makeText(ChangePayManActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                                }

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
            }
        };

        // Both branches return the same result and differ only in dialog wording: "help certify"
        // for "1", "help pay" otherwise.
        adapter.setActionListener(new AgencyActionListener() {
            @Override
            public void onProcessSelected(final AgencyProcessBean agencyProcessBean) {
                if (agencyType.equals("1")) {
                    //认证界面
                    DialogUtility.confirm(ChangePayManActivity.this, "帮办", "确认帮  " + agencyProcessBean.getUserName() + " 审报?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("agencyProcessBean", agencyProcessBean);
                                    // 802 is the result code AuthFirstStepActivity checks before
                                    // reading the bean back under this same key.
                                    setResult(802, resultIntent);
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                } else {
                    DialogUtility.confirm(ChangePayManActivity.this, "帮缴", "确认帮  " + agencyProcessBean.getUserName() + " 缴纳?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent resultIntent = new Intent();
                                    resultIntent.putExtra("agencyProcessBean", agencyProcessBean);
                                    setResult(802, resultIntent);
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Shared by pull-to-refresh, returning to the screen and a confirmed delete. When offline
        // it stops the spinner and shows a toast instead of loading.
        if (AndroidNetworkUtility.getNetType(ChangePayManActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
            presenter.loadAuditorList();
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            Toast.makeText(ChangePayManActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        return ChangePayManActivity.this;
    }

    @Override
    public void showError(String errMessage) {
        // Stops a running refresh so the spinner does not keep turning behind the error alert.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        DialogUtility.alert(this, errMessage);
    }

    @Override
    public String getIdNumber() {
        // The screen has no entry form, so ID number and name are reported as null.
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getSearchKeyword() {
        return searchKeyword;
    }

    @Override
    public String getInsuranceType() {
        return insuranceType;
    }

    @Override
    public void onAddSuccess(AgencyProcessBean agencyProcessBean) {

    }

    @Override
    public void onDeleteSuccess() {
        // Reports a successful delete, then reloads the list once the dialog is dismissed.
        DialogUtility.alert(ChangePayManActivity.this, "提示", "恭喜，删除成功", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The list reloads only after the success alert is dismissed, through the same
                // network check as pull-to-refresh.
                refreshData();
            }
        });
    }
}
