/*
 * Shows a menu of record queries and opens PersonalRecordActivity with a key that picks the record
 * type, passing on any insuranceType extra this screen was started with. The payment card and the
 * agency payment card open the same payment record and differ only in the isDb extra. The audit
 * and grant cards are enabled only when user info is present, the user is not a valid level "0"
 * holder, and no insuranceType was passed. Otherwise both cards are greyed out and only show a
 * no-data toast.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.core.AppSingleton;

/**
 * 记录查询
 */

public class RecordQueryActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_query);
        initActionBar();
        // Must come after setContentView, since it finds the cards by id.
        bindClickListeners();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void bindClickListeners() {
        findViewById(R.id.fragment_new_payment_record_inquiry_one)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPersonalRecord(PersonalRecordActivity.PAY_RECORD_KEY, false);
                    }
                });

        findViewById(R.id.agency_pay_record)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPersonalRecord(PersonalRecordActivity.PAY_RECORD_KEY, true);
                    }
                });

        CardView auditView = (CardView) findViewById(R.id.fragment_new_payment_record_inquiry_two);
        CardView grantView = (CardView) findViewById(R.id.fragment_new_payment_record_inquiry_three);
        // The null check comes first, so the later getUserBaseInfo calls run only when user info
        // exists. Any one of the three conditions disables both cards; for example, a valid user
        // with level "0" is disabled even without an insuranceType extra.
        if (AppSingleton.getInstance().getUserBaseInfo() == null
                || (AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild()
                && AppSingleton.getInstance().getUserBaseInfo().getYanglao_userLevel().equals("0"))
                || getIntent().getStringExtra("insuranceType") != null) {//无权限
            auditView.setCardBackgroundColor(Color.LTGRAY);
            auditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(RecordQueryActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                }
            });
            grantView.setCardBackgroundColor(Color.LTGRAY);
            grantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(RecordQueryActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            auditView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPersonalRecord(PersonalRecordActivity.YEAR_RECORD_KEY, false);
                }
            });

            grantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPersonalRecord(PersonalRecordActivity.GRANT_RECORD_KEY, false);
                }
            });

        }

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("记录查询");
    }

    private void startPersonalRecord(String flag, boolean isAgency) {
        Intent intent = new Intent(this, PersonalRecordActivity.class);

        intent.putExtra("key", flag);
        // Passed on even when null, so the next screen sees the same insuranceType, or the same
        // lack of one, as this screen.
        intent.putExtra("insuranceType", getIntent().getStringExtra("insuranceType"));
        // 代理查询下 isDb 为 "1"
        if (isAgency) {
            intent.putExtra("isDb", "1");
        } else {
            intent.putExtra("isDb", "0");
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
