/*
 * Shows a static query screen with a title bar whose home button finishes the activity. It loads
 * no data and makes no login check of its own.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calvatix.scorpion.social_android.R;

public class IntegratedNotLoginActivity extends Base3Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_integrated_not_login);

        configureTitleBar("综合查询", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntegratedNotLoginActivity.this.finish();
            }
        });
    }
}
