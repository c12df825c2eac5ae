/*
 * Shows one list of social-insurance records: payments, a yearly summary or grants, chosen by the
 * "key" intent extra. Each load goes through loadRecords to RecordPresenter, and results come back
 * through the IRecordView methods showPayRecords, showGrantRecords and showSummary. Each of these
 * rebuilds the shared items list and switches the shared FrameLayout between the list and a
 * centred empty-state label. The tab bar and the search box only change selectedTab or queryName
 * and then call loadRecords again, so every query reads the current values of both.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.GrantBean;
import com.calvatix.scorpion.social_android.bean.UserPayPension;
import com.calvatix.scorpion.social_android.presenter.RecordPresenter;
import com.calvatix.scorpion.social_android.view.IRecordView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

public class PersonalRecordActivity extends BaseActivity implements IRecordView {
    /**
     * Compared with the "key" extra in onCreate and loadRecords to pick which query runs.
     */
    public static String PAY_RECORD_KEY = "CALVATIX_SHE_BAO_PAY_RECORD";

    public static String YEAR_RECORD_KEY = "CALVATIX_SHE_BAO_YEAR_RECORD";

    public static String GRANT_RECORD_KEY = "CALVATIX_SHE_BAO_TREAD_RECORD";

    /**
     * Built at field initialisation with this activity as its view, so query results arrive in the
     * show methods below.
     */
    private RecordPresenter presenter = new RecordPresenter(this);

    private ListView recordList;

    private FrameLayout recordContainer;

    private TextView emptyView;

    private String recordKey;

    /**
     * Shared by all three show methods: each clears it, refills it and hands it to a new adapter
     * in showList.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Holds the "isDb" extra; when it equals "1", each payment row starts with the user name.
     */
    private String isDbFlag;

    private String insuranceType;

    private String queryName;

    /**
     * Index passed to every presenter query. It starts at 0, becomes the tapped tab's index, or is
     * fixed at 2 when an insuranceType extra is present.
     */
    private int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_record);

        isDbFlag = getIntent().getStringExtra("isDb");
        recordKey = getIntent().getStringExtra("key");

        // The list and the empty label sit in the same container. The label is centred over the
        // list and stays hidden until a query returns no rows.
        recordList = new ListView(this);
        recordList.setBackgroundColor(getResources().getColor(R.color.background));
        recordContainer = (FrameLayout) findViewById(R.id.record_fragment_container);
        recordContainer.addView(recordList);

        emptyView = new TextView(this);
        emptyView.setText("无数据");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        emptyView.setLayoutParams(layoutParams);
        recordContainer.addView(emptyView);

        emptyView.setVisibility(View.GONE);

        setupActionBar();

        insuranceType = getIntent().getStringExtra("insuranceType");
        // With no insuranceType extra the screen starts on tab 0. The tab bar is built only for
        // keys other than YEAR; for example, PAY without the extra shows the tabs and loads tab 0.
        if (TextUtils.isEmpty(insuranceType)) {
            if (recordKey.equals(YEAR_RECORD_KEY)) {
                findViewById(R.id.insurance_type_record_tab).setVisibility(View.GONE);
            } else {
                setupInsuranceTabs();
            }

            insuranceType = "0";
            selectedTab = 0;

            loadRecords();
        } else {
            // With the extra present, tab 2 is fixed and the tab bar is hidden, so the user cannot
            // switch.
            insuranceType = "2";
            findViewById(R.id.insurance_type_record_tab).setVisibility(View.GONE);
            selectedTab = 2;
            loadRecords();
        }
    }

    /**
     * Adds two tab items, whose indexes 0 and 1 become selectedTab on selection. A repeated tap is
     * ignored, so re-tapping the current tab does not reload.
     */
    private void setupInsuranceTabs() {
        PagerBottomTabLayout tabLayout = (PagerBottomTabLayout) findViewById(R.id.insurance_type_record_tab);

        // If the layout has no such view, no tabs are built and the screen stays on tab 0.
        if (tabLayout != null) {
            tabLayout.builder().addTabItem(R.drawable.residents, "城乡居民")
                .addTabItem(R.drawable.employees, "灵活就业").build().addTabItemClickListener(new OnTabItemSelectListener() {
                @Override
                public void onRepeatClick(int index, Object tag) {

                }

                @Override
                public void onSelected(int index, Object tag) {
                    selectedTab = index;
                    loadRecords();
                }
            });
        }
    }

    private void setupActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle("记录列表");
        supportActionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_agency, menu);

        // Only a submitted query reloads. Text changes return false, so typing alone never
        // queries.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_query_bar_action));
        searchView.setQueryHint("请输入姓名");
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The name is kept after the search, so later tab switches reuse the last
                // submitted name.
                queryName = query;
                loadRecords();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * PAY and YEAR are mutually exclusive, and GRANT is checked on its own and loads grant
     * records. A null key loads nothing. Only the payment query uses the search name and the isDb
     * flag. queryName stays null until the first submit.
     */
    private void loadRecords() {
        if (recordKey != null) {
            if (recordKey.equals(PAY_RECORD_KEY)) {
                presenter.queryPaymentRecords(selectedTab, isDbFlag, queryName);
            } else if (recordKey.equals(YEAR_RECORD_KEY)) {
                presenter.queryAuditRecords(selectedTab);
            }
            if (recordKey.equals(GRANT_RECORD_KEY)) {
                presenter.queryGrantRecords(selectedTab);
            }
        }
    }

    @Override
    public void showPayRecords(List<UserPayPension> records) {
        items.clear();

        for (UserPayPension record : records) {
            String status;
            // Status 1 gets the paid label; any other value gets the pending label.
            if (record.getStatus() == 1L) {
                status = "缴费    ";
            } else {
                status = "待缴费    ";
            }
            // Example: with isDb "1", a record for 3 months reads name, year, "3 月", the status
            // label and the amount; otherwise the name is left out.
            if (isDbFlag.equals("1")) {
                items.add(record.getUserName() + " " + record.getYears() + " 年" + record.getMonths()
                    + " 月" + status + record.getActualMoney() + " 元");
            } else {
                items.add(record.getYears() + " 年" + record.getMonths() + " 月" +
                    status + record.getActualMoney() + " 元");
            }
        }

        // Zero rows hides the list and shows the empty label; otherwise the reverse happens and
        // the adapter is rebuilt.
        if (items.size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            showList();
        }
    }

    /**
     * A new adapter is made on every call, so the list always reflects the current contents of
     * items.
     */
    private void showList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);

        recordList.setAdapter(adapter);
    }

    @Override
    public void showGrantRecords(List<GrantBean> grantRecords) {
        items.clear();
        for (GrantBean grantRecord : grantRecords) {
            items.add(grantRecord.getGrantYear() + "  年" + grantRecord.getGrantMonth() +
                "  月领取    " + grantRecord.getMoney() + "    元");
        }

        if (items.size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            showList();
        }
    }

    @Override
    public void showSummary(Map<String, String> summary) {
        items.clear();
        // Every row is prefixed with the device's current year. Row order follows the map's
        // iteration order; for example, key "3" with value "100" gives "<year>年-3 月  100".
        int year = Calendar.getInstance().get(Calendar.YEAR);
        for (String key : summary.keySet()) {
            items.add(year + "年-" + key + " 月  " + summary.get(key));
        }
        if (items.size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            showList();
        }
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getContext() {
        // Returns this activity so the presenter can use it wherever a Context is needed.
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar up arrow (enabled in setupActionBar) closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
