/*
 * Shows the user's medical-insurance expense records, loaded from a server, in a pull-to-refresh
 * list. onCreate sets up the action bar and views, and initViews starts the first load; a swipe
 * calls onRefresh, which loads again. loadRecords turns on the spinner, sends the session token
 * and hands the parsed reply to a listener. That listener stops the spinner, then either binds a
 * new adapter, shows the empty-list hint or toasts the server's message. Tapping a record opens
 * ProgressDetailActivity with that record's id.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.adapter.QueryRecordAdapter;
import com.calvatix.scorpion.social_android.bean.MedicineRecordBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;

import java.util.List;

/**
 * 进度查看
 */

public class ScheduleQueryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Shown when the server returns an empty list and hidden when records arrive; on errors its
     * visibility is left as it was.
     */
    private TextView nullDataHint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_query);
        setupActionBar();
        // initViews looks views up with findViewById, so it must run after setContentView; it also
        // starts the first load.
        initViews();
    }
    
    private void initViews(){
        
        // The help entry opens a dialog explaining when records become visible and that staff
        // entry causes a delay.
        findViewById(R.id.simple_question).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(ScheduleQueryActivity.this)
                    .setMessage("答：只有您在当地社保局柜台提交了报销凭证，并签字同意该单据在手机APP上开通“签字确认”功能，才能在此处查询到单据信息。如果以上功能开通仍未查询到，请耐心等待。单据信息要社保局工作人员在后台录入后，会有一定时间延迟，敬请谅解。")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });

        // Assigned before loadRecords runs at the end of this method, so the spinner checks there
        // see a non-null layout.
        refreshLayout = findViewById(R.id.query_refresh);
        refreshLayout.setColorSchemeResources(R.color.blue_light, R.color.colorAccent, R.color.orange);
        refreshLayout.setOnRefreshListener(this);

        nullDataHint = findViewById(R.id.null_data_hint);
        
        recyclerView = findViewById(R.id.medical_query_list);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ScheduleQueryActivity.this));
        recyclerView.setHasFixedSize(false);

        loadRecords();

    }

    private void loadRecords(){
        // The guard skips the call when a swipe has already started the spinner, so a pull refresh
        // does not set it twice.
        if(refreshLayout != null && ! refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(true);
        }
        HttpRequest<ClientResponse<List<MedicineRecordBean>>> request = new HttpRequest<>(
                "https://api.example/api/userMedicalProgress/MyExpenselList",
                new HttpServiceListener<ClientResponse<List<MedicineRecordBean>>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<List<MedicineRecordBean>> entity) {
                        handleResponse(entity);
                    }

                    public void handleResponse(ClientResponse<List<MedicineRecordBean>> entity) {
                        // The spinner is stopped on every completion path: success here, failure
                        // below, and the offline branch.
                        if(refreshLayout != null && refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        // A result code of 0 means success; any other code only shows the server's
                        // message and keeps the current list.
                        if (entity.getResultCode() == 0) {
                            if (entity.getData().size() > 0) {
                                nullDataHint.setVisibility(View.GONE);
                                // A new adapter replaces the old one on each non-empty load; the
                                // anonymous subclass supplies the click behaviour.
                                QueryRecordAdapter adapter = new QueryRecordAdapter(
                                        ScheduleQueryActivity.this, entity.getData()) {
                                    @Override
                                    public void onRecordClick(MedicineRecordBean medicineRecordBean) {
                                        // The detail screen receives the record's id under the
                                        // "recordId" extra.
                                        startActivity(new Intent(ScheduleQueryActivity.this,
                                                ProgressDetailActivity.class)
                                                .putExtra("recordId", medicineRecordBean.getId()));
                                    }
                                };
                                recyclerView.setAdapter(adapter);
                            } else {
                                nullDataHint.setVisibility(View.VISIBLE);
                                
                            }
                        } else {
                            Toast.makeText(ScheduleQueryActivity.this, entity.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer errorCode, String errorMessage) {
                        if(refreshLayout != null && refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(ScheduleQueryActivity.this, "获取列表失败，请重试", Toast.LENGTH_SHORT).show();
                        // The user sees a generic retry message, while the listener's error text
                        // goes only to the log.
                        LogUtility.e("获取记录列表失败" + errorMessage);
                    }
                });
        // The session token comes from AppSingleton and identifies whose records are returned.
        request.setParam("token", AppSingleton.getInstance().getToken());
        // The anonymous TypeReference subclass keeps the full generic type at runtime, so Jackson
        // can build a ClientResponse holding a List of MedicineRecordBean.
        request.setJsonResolver(new JsonResolver<ClientResponse<List<MedicineRecordBean>>>(
                new TypeReference<ClientResponse<List<MedicineRecordBean>>>() {
                }));
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // A net type of UNCONNECTED is treated as offline. The request is never queued, so no callback will
        // run, and the spinner must be stopped here instead.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            RequestCenter.addRequest(request, this);
        } else {
            if(refreshLayout != null && refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            // No retry is scheduled; the user has to pull to refresh again.
            Toast.makeText(this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected handles by finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("我的医保报销");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and super's result is still returned for every item.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The swipe gesture has already shown the spinner, so loadRecords leaves it on and only
        // issues the request.
        loadRecords();
    }
}
