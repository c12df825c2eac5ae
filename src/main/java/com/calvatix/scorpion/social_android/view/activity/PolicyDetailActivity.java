package com.calvatix.scorpion.social_android.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;

/**
 * Policy text by the "policyType" extra: "0" residents' pension, otherwise flexible employment.
 */
public class PolicyDetailActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_detail);
        boolean residents = "0".equals(getIntent().getStringExtra("policyType"));
        configureTitleBar(residents ? "城乡居民养老保险政策" : "灵活就业养老保险政策", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.policy_content)).setText(residents
                ? "年满16周岁（不含在校学生）、未参加职工基本养老保险的城乡居民，可在户籍地参加城乡居民基本养老保险。累计缴费满15年、年满60周岁，可按月领取养老金。"
                : "无雇工的个体工商户、未在用人单位参加基本养老保险的非全日制从业人员及其他灵活就业人员，可参加职工基本养老保险，由个人缴费。累计缴费满15年、达到法定退休年龄，可按月领取基本养老金。");
    }
}
