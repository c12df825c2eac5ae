/*
 * Shows the enrolment notice and lets the user continue to CompleteUserInfoActivity only after
 * ticking the agreement box. Cancel, the title bar's home action and the options-menu home item
 * each close the screen.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;

public class NewUserTipActivity extends Base3Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user_tip);
        configureTitleBar("参保须知", Boolean.TRUE, Boolean.FALSE);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.confirm_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is read on every click, so unticking it after returning blocks
                // continuing again.
                CheckBox readTips = (CheckBox) findViewById(R.id.is_read_tips);
                if (!readTips.isChecked()) {
                    Toast.makeText(NewUserTipActivity.this, "请先阅读并勾选同意选项", Toast.LENGTH_SHORT).show();
                } else {
                    // This screen is not finished, so going back from the next screen returns
                    // here.
                    startActivity(new Intent(NewUserTipActivity.this, CompleteUserInfoActivity.class));
                }
            }
        });

        findViewById(R.id.cancel_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen and is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
