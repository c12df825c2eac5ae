/*
 * Shows two choices for whose authentication is being started and sends each to a different
 * screen. It inflates the same layout as the pay-type chooser and only relabels the two hint
 * TextViews, so both screens depend on the same view ids. The help-others choice opens
 * AuthFirstStepActivity with no checks. The self choice first reads the cached UserBaseInfo from
 * AppSingleton and continues only when it finds a non-empty certification status.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;

public class ChooseAuthTypeActivity extends Base3Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_pay_type);

        configureTitleBar("选择认证对象", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAuthTypeActivity.this.finish();
            }
        });

        bindAuthTypeOptions();
    }

    private void bindAuthTypeOptions(){
        ((TextView)findViewById(R.id.help_others_hint)).setText("帮人认证");
        ((TextView)findViewById(R.id.help_self_hint)).setText("自己认证");

        // helpType 1 marks the help-others path. agencyType is sent as the string "1", not an int,
        // so the receiving screen has to read it as a String extra.
        findViewById(R.id.type_help_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseAuthTypeActivity.this, AuthFirstStepActivity.class)
                        .putExtra("helpType", 1).putExtra("agencyType", "1"));
            }
        });

        findViewById(R.id.type_help_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches are checked in a fixed order: yanglao, then linghuo, then qiye. The
                // first record that matches decides the result. For example, yanglao valid at
                // level "1" with an empty status shows the alert even when linghuo would qualify.
                String authStatus = null;
                UserBaseInfo userBaseInfo = AppSingleton.getInstance().getUserBaseInfo();
                if (userBaseInfo.getYanglao_isVaild() && userBaseInfo.getYanglao_userLevel().equals("1")) {
                    authStatus = userBaseInfo.getYanglao_CertificationStatus();
                } else if (userBaseInfo.getLinghuo_isVaild() && userBaseInfo.getLinghuo_userLevel().equals("1")) {
                    authStatus = userBaseInfo.getLinghuo_CertificationStatus();
                } else if (userBaseInfo.getQiye_isVaild()) {
                    authStatus = userBaseInfo.getQiye_CertificationStatus();
                }

                if(TextUtils.isEmpty(authStatus)){
                    DialogUtility.alert(ChooseAuthTypeActivity.this, "您不是认证对象");
                    return;
                }

                // Only whether authStatus is empty gates this step; its value is not passed on.
                // helpType 0 marks the self path.
                startActivity(new Intent(ChooseAuthTypeActivity.this, RetiredAuthInfoActivity.class)
                        .putExtra("helpType", 0));

            }
        });
    }
}
