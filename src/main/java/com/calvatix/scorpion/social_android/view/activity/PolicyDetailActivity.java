/*
 * Screen with only a title bar whose text depends on the policyType extra; the back button closes
 * it.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;

/**
 * Shows the title of the policy named by the "policyType" extra: "0" residents' pension, otherwise flexible employment.
 */
public class PolicyDetailActivity extends Base3Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_bar);
        // Only the exact text "0" picks the first title. A missing extra gives null, which shows
        // the second title.
        configureTitleBar("0".equals(getIntent().getStringExtra("policyType")) ? "城乡居民养老保险政策" : "灵活就业养老保险政策", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
