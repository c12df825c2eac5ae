/*
 * Lets the user choose between paying premiums for someone else or for themselves, and both
 * choices open PayPremiumsActivity with a different helpType. Paying for others starts at once.
 * Paying for oneself needs a passed login check and an eligible record in the cached UserBaseInfo;
 * otherwise an alert is shown.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.util.OthersUtils;

public class ChoosePayTypeActivity extends Base3Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_pay_type);

        configureTitleBar("选择缴费对象", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoosePayTypeActivity.this.finish();
            }
        });

        bindPayTypeOptions();
    }

    private void bindPayTypeOptions(){

        // helpType 1 is the pay-for-others mode, and this path runs no login or eligibility check.
        findViewById(R.id.type_help_others).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChoosePayTypeActivity.this, PayPremiumsActivity.class)
                        .putExtra("helpType", 1));
            }
        });

        findViewById(R.id.type_help_self).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false, this handler does nothing further.
                if (OthersUtils.checkLogin(ChoosePayTypeActivity.this, null)) {

                    boolean isValid;
                    UserBaseInfo userBaseInfo = AppSingleton.getInstance().getUserBaseInfo();
                    // Because && binds tighter than ||, this reads as (yanglao valid and level
                    // "0") or (linghuo valid and level "0") or yiliao valid. yiliao needs no level
                    // check, so yanglao valid at level "1" together with yiliao valid still
                    // passes.
                    if (userBaseInfo.getYanglao_isVaild() && userBaseInfo.getYanglao_userLevel().equals("0")
                            || userBaseInfo.getLinghuo_isVaild() && userBaseInfo.getLinghuo_userLevel().equals("0")
                            || userBaseInfo.getYiliao_isVaild()) {
                        isValid = true;
                    } else {
                        isValid = false;
                    }

                    if(!isValid){
                        DialogUtility.alert(ChoosePayTypeActivity.this, "您不是缴费对象");
                        return;
                    }

                    // helpType 0 is the pay-for-self mode, reached only after both checks pass.
                    startActivity(new Intent(ChoosePayTypeActivity.this, PayPremiumsActivity.class)
                            .putExtra("helpType", 0));
                }
            }
        });
    }

}
