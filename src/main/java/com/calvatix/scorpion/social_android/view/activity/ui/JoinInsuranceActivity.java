/*
 * Shows a menu of five new-enrolment options. The activity itself is the click listener for all of
 * them. Only the residents option opens NewUserTipActivity; the other four show a "not yet
 * available" alert.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.view.activity.NewUserTipActivity;

/**
 * Description: 参保界面
 */
public class JoinInsuranceActivity extends Base3Activity implements View.OnClickListener{

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_join_insurance);

    configureTitleBar("新参保", true, false);
    setHomeListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    bindClickListeners();
  }

  /**
   * Every id registered here must also be handled in onClick, either by its own case or by the
   * default branch.
   */
  private void bindClickListeners() {
    findViewById(R.id.new_ginseng_residents).setOnClickListener(this);
    findViewById(R.id.new_ginseng_flexible).setOnClickListener(this);
    findViewById(R.id.new_ginseng_employee).setOnClickListener(this);
    findViewById(R.id.new_ginseng_residents_medicine).setOnClickListener(this);
    findViewById(R.id.new_ginseng_town_medicine).setOnClickListener(this);
  }

  /**
   * Dispatches on the view id. Any registered id without its own case, currently the other four
   * options, falls into default.
   */
  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.new_ginseng_residents:
        startActivity(new Intent(this, NewUserTipActivity.class));
        break;
      default:
        // The alert only dismisses itself, so the user stays on this menu.
        DialogUtility.alert(this, "提示", "很抱歉，该类保险还未开通", "知道了", new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    }
  }


}
