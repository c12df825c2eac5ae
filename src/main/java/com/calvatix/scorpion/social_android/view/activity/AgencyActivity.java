/*
 * Shows a list of agency records for one agency type taken from the launching intent, with status
 * tabs, search, swipe-to-refresh, per-record delete, and a per-record review or payment action.
 * The activity is the view for AgencyAuthPresenter: each load path first stores its inputs in
 * fields (agencyStatus, searchKeyword) and then calls presenter.loadAuditorList, and the
 * IAgencyAuthView getters expose those fields together with getAgencyType and getInsuranceType.
 * Results come back through showAgencyList, showError, onAddSuccess and onDeleteSuccess. Before
 * every load or delete the network type is checked; when unconnected, both busy indicators are
 * cleared and a toast is shown instead of calling the presenter. onCreate must run initViews
 * before setupTabs, because setupTabs uses the dialog and refresh layout and issues the first
 * load.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import atownsend.swipeopenhelper.SwipeOpenItemTouchHelper;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.AgencyListAdapter;
import com.calvatix.scorpion.social_android.adapter.listener.AgencyActionListener;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.presenter.AgencyAuthPresenter;
import com.calvatix.scorpion.social_android.view.IAgencyAuthView;
import com.calvatix.scorpion.social_android.view.activity.ui.AddAgencyAuthManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

import java.util.List;

public class AgencyActivity extends Base3Activity implements IAgencyAuthView {
    private RecyclerView resultList;
    /**
     * Built in the field initializer with this, so the presenter holds the view before onCreate
     * runs; nothing in it may be loaded until the views exist.
     */
    private AgencyAuthPresenter presenter = new AgencyAuthPresenter(this);
    /**
     * Modal busy indicator used for the first load, tab switches and deletes. It stays null until
     * initViews runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Raw intent extra: "1" selects the four review tabs and "0" the two payment tabs. Any other
     * value adds no tabs and leaves agencyStatus null.
     */
    private String agencyType;
    /**
     * Never reset once set, so later tab switches and refreshes keep filtering by the last query.
     */
    private String searchKeyword;
    /**
     * Status code sent for the selected tab. It is set in setupTabs before the first load.
     */
    private String agencyStatus;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_auth);

        // Must be read before setupTabs, which calls equals on it to pick the tab set.
        agencyType = getIntent().getStringExtra("agencyType");

        setupActionBar();
        initViews();
        setupTabs();
        setupSearch();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs when the activity comes back from a stopped state, for example after the add, pay
        // or review screens close, so their changes appear in the list.
        refreshData();
    }

    private void setupSearch() {
        ((FloatingSearchView) findViewById(R.id.floating_search_view)).setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String query) {
                // Stored before loading because the presenter reads it through getSearchKeyword. It
                // stays null until the first search.
                searchKeyword = query;

                // Unlike a tab switch, a search shows no progress dialog. The else branch still
                // clears both indicators in case a tab load or refresh left one running.
                if (AndroidNetworkUtility.getNetType(AgencyActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                    presenter.loadAuditorList();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(AgencyActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
            }
        });
    }

    private void initViews() {
        progressDialog = DialogUtility.createProgressDialog(this, "请稍候...");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.member_list_refresh);
        // Spinner colors cycle through these three resources while a swipe refresh runs.
        refreshLayout.setColorSchemeResources(R.color.colorGreen, R.color.colorOrange, android.R.color.holo_red_light);

        resultList = (RecyclerView) findViewById(R.id.search_results_list);
        resultList.setHasFixedSize(false);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupTabs() {
        final TabLayout tabs = (TabLayout) findViewById(R.id.agency_tabs);

        // Each tab's label maps to the status string returned by getAgencyStatus. The switch compares
        // the displayed text, so a renamed label needs its case changed too. Text that matches no
        // case keeps the previous status.
        if (agencyType.equals("1")) {
            agencyStatus = "代办";
            tabs.addTab(tabs.newTab().setText("待审报"));
            tabs.addTab(tabs.newTab().setText("审核中"));
            tabs.addTab(tabs.newTab().setText("已通过"));
            tabs.addTab(tabs.newTab().setText("未通过"));

            // The listener is attached after the tabs are added, so adding them triggers no load.
            // The first load is issued at the end of this method, using the status set above.
            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Labels and status codes differ. For example, picking "审核中" sends "待审", and
                    // only "未通过" maps to identical text.
                    switch (tab.getText().toString()) {
                        case "待审报":
                            agencyStatus = "代办";
                            break;
                        case "审核中":
                            agencyStatus = "待审";
                            break;
                        case "已通过":
                            agencyStatus = "通过";
                            break;
                        case "未通过":
                            agencyStatus = "未通过";
                            break;
                    }

                    // The dialog is raised and the spinner stopped so that a tab load shows only
                    // one indicator. showAgencyList or showError closes it.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (AndroidNetworkUtility.getNetType(AgencyActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                        presenter.loadAuditorList();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(AgencyActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        } else if (agencyType.equals("0")) {
            // The payment tab set starts on "代缴", which matches the first tab "待缴费".
            agencyStatus = "代缴";
            tabs.addTab(tabs.newTab().setText("待缴费"));
            tabs.addTab(tabs.newTab().setText("已缴费"));

            tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getText().toString()) {
                        case "待缴费":
                            agencyStatus = "代缴";
                            break;
                        case "已缴费":
                            agencyStatus = "已缴";
                            break;
                    }

                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }

                    if (AndroidNetworkUtility.getNetType(AgencyActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                        presenter.loadAuditorList();
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(AgencyActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }

        // The initial load uses the same indicator and network handling as a tab switch, with the
        // default status chosen above.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            presenter.loadAuditorList();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            Toast.makeText(this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
        }

        // A swipe goes through refreshData, which uses the spinner instead of the modal dialog.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void setupActionBar() {
        configureTitleBar("代人认证", true, true);
        setMenuText("添加缴费人");
        setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen returns through onRestart, which reloads the list.
                startActivity(new Intent(AgencyActivity.this, AddAgencyAuthManActivity.class));
            }
        });
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getAgencyType() {
        // Returns the unparsed intent value that also chose the tab set.
        return agencyType;
    }

    @Override
    public String getAgencyStatus() {
        return agencyStatus;
    }

    @Override
    public void showAgencyList(List<AgencyProcessBean> dataList) {
        // Both indicators are closed here because a load may have started from the dialog (tabs,
        // first load) or from the spinner (refresh, onRestart).
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        // A fresh adapter is built for every result list. Its overridden onProcessSelected asks
        // the user to confirm deletion; AgencyListAdapter decides which row action calls it.
        AgencyListAdapter adapter = new AgencyListAdapter(AgencyActivity.this, dataList, false) {
            @Override
            public void onProcessSelected(final AgencyProcessBean bean) {
                DialogUtility.confirm(AgencyActivity.this, "删除", "确认删除 " + bean.getUserName() + " ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is shown before the network check, and the else branch closes
                        // it again. A delete ends in onDeleteSuccess or showError.
                        progressDialog.show();
                        if (AndroidNetworkUtility.getNetType(AgencyActivity.this) != AndroidNetworkUtility.UNCONNECTED) {
                            presenter.deleteAgency(bean.getId());
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                            Toast.makeText(AgencyActivity.this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // The row action depends on agencyType: "1" confirms and opens the review screen, and any
        // other value confirms and starts payment.
        adapter.setActionListener(new AgencyActionListener() {
            @Override
            public void onProcessSelected(final AgencyProcessBean bean) {
                if (agencyType.equals("1")) {
                    DialogUtility.confirm(AgencyActivity.this, "代办", "确认代  " + bean.getUserName() + " 审报?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            openRetireAuth(bean);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    DialogUtility.confirm(AgencyActivity.this, "代缴", "确认代  " + bean.getUserName() + " 缴纳?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            payInsurance(bean);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        resultList.setAdapter(adapter);

        // START | END lets each row be swiped open toward either edge.
        new SwipeOpenItemTouchHelper(new SwipeOpenItemTouchHelper.SimpleCallback(SwipeOpenItemTouchHelper.START | SwipeOpenItemTouchHelper.END)).attachToRecyclerView(resultList);
    }

    /**
     * Forces the spinner on, so a reload started from code (onRestart, onAddSuccess, delete
     * confirmation) looks the same as a swipe.
     */
    private void refreshData() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            presenter.loadAuditorList();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            Toast.makeText(this, "当前无网络连接，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    private void payInsurance(AgencyProcessBean bean) {
        // The subTitle extra picks both the target screen and the insuranceType code. For example,
        // "灵活就业" goes to PaySocialActivity with "1", and any label other than the first two goes
        // to PaySocialActivity with subtitle "医疗保险" and "2".
        if (getIntent().getStringExtra("subTitle").equals("城乡居民")) {            startActivity(new Intent(this, PayActivity.class)
                    .putExtra("agencyBean", bean)
                    .putExtra("title", "缴费操作")
                    .putExtra("subtitle", "城乡居民")
                    .putExtra("insuranceType", "0"));
        } else if (getIntent().getStringExtra("subTitle").equals("灵活就业")) {
            startActivity(new Intent(this, PaySocialActivity.class)
                    .putExtra("agencyBean", bean)
                    .putExtra("title", "缴费操作")
                    .putExtra("subtitle", "灵活就业")
                    .putExtra("insuranceType", "1"));
        } else {
            startActivity(new Intent(this, PaySocialActivity.class)
                    .putExtra("agencyBean", bean)
                    .putExtra("title", "缴费操作")
                    .putExtra("subtitle", "医疗保险")
                    .putExtra("insuranceType", "2"));
        }
    }

    private void openRetireAuth(AgencyProcessBean bean) {
        // Passing the bean as an extra requires AgencyProcessBean to be Serializable or
        // Parcelable.
        startActivity(new Intent(this, RetireAuthenticationActivity.class)
                .putExtra("agencyBean", bean)
                .putExtra("title", "审报认证"));
    }

    @Override
    public Context getContext() {
        // The presenter gets its Context from the activity itself.
        return this;
    }

    /**
     * Closes the modal dialog and the swipe spinner, so a failed load can be retried by swiping.
     */
    @Override
    public void showError(String errorMsg) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        DialogUtility.alert(AgencyActivity.this, errorMsg);
    }

    @Override
    public String getIdNumber() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void onAddSuccess(AgencyProcessBean bean) {
        // Reloads with the spinner. The modal dialog is not touched on this path.
        Toast.makeText(this, bean.getUserName() + " 添加成功", Toast.LENGTH_SHORT).show();

        refreshData();
    }

    /**
     * Closes the dialog and reports a successful delete. The list reloads only after the user
     * confirms.
     */
    @Override
    public void onDeleteSuccess() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        DialogUtility.alert(this, "提示", "恭喜，删除成功", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                refreshData();
            }
        });
    }

    @Override
    public String getSearchKeyword() {
        // Null until the first search action and then the last query entered.
        return searchKeyword;
    }

    @Override
    public String getInsuranceType() {
        // Stays null when subTitle is missing or empty, and the isEmpty check also keeps the
        // equals calls below from running on null. "城乡居民", "灵活就业" and "医疗保险" give "0", "1" and
        // "2"; any other non-empty label gives "3".
        String type = null;

        if (!TextUtils.isEmpty(getIntent().getStringExtra("subTitle"))) {
            if (getIntent().getStringExtra("subTitle").equals("城乡居民")) {
                type = "0";
            } else if (getIntent().getStringExtra("subTitle").equals("灵活就业")) {
                type = "1";
            } else if (getIntent().getStringExtra("subTitle").equals("医疗保险")) {
                type = "2";
            } else {
                type = "3";
            }
        }

        return type;
    }
}
