/*
 * Builds a combined query screen from the UserBaseInfo held by AppSingleton. onCreate sets the
 * layout and title bar, then shows a warning dialog when the network is unavailable. It always
 * goes on to loadInsuranceStatus, so the sections are filled even while that dialog is open.
 * loadInsuranceStatus shows or hides the pension, medical and retirement sections according to the
 * yanglao, yiliao, linghuo and qiye flags. Each visible section opens QueryDetailActivity with a
 * different siType extra. If no section applies, a second dialog finishes the activity.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.util.OthersUtils;

import java.util.Calendar;

/**
 * Description: 综合查询界面
 */
public class IntegratedQueryActivity extends Base3Activity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_integrated_auth_query);

    configureTitleBar("综合查询", true, false);
    setHomeListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    // Only a warning: the dialog's button finishes the activity, but onCreate does not return
    // here.
    if (!AndroidNetworkUtility.isNetworkAvailable(this)) {
      LayoutInflater inflater = LayoutInflater.from(this);
      // Inflated with a null root because the AlertDialog supplies the parent once setView is
      // called.
      View dialogView = inflater.inflate(R.layout.unlogin_dialog_view, null);
      ImageView dialogImg = (ImageView) dialogView.findViewById(R.id.dialog_hint_image);
      TextView hintText = (TextView) dialogView.findViewById(R.id.dialog_hint_text);
      TextView btnText = (TextView) dialogView.findViewById(R.id.dialog_button_text);
      dialogImg.setImageResource(R.drawable.no_wifi);
      btnText.setText("知道了");

      dialogView.findViewById(R.id.dialog_single_button).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
      hintText.setText("您的网络状况不佳，请检查后重试");

      // The dialog has no builder buttons, so the inflated single button is the only place the
      // finish() listener is attached.
      new AlertDialog.Builder(this).setView(dialogView).show();
    }

    loadInsuranceStatus();
  }

  private void loadInsuranceStatus() {
    // The year comes from the device clock and labels both payment sections.
    Calendar ca = Calendar.getInstance();
    int year = ca.get(Calendar.YEAR);
    // Every section below reads from this one UserBaseInfo snapshot. A change to the singleton is
    // not reflected until this method runs again.
    final UserBaseInfo info = AppSingleton.getInstance().getUserBaseInfo();

    // The pension section needs a valid yanglao record and a yanglao userLevel of exactly "0".
    // Level "1" is routed to the certification branch further down instead.
    if(info.getYanglao_isVaild() && info.getYanglao_userLevel().equals("0")){
      TextView pensionAnnualTitle = (TextView) findViewById(R.id.pension_pay_year_status);
      // For a current year Y the pension labels read Y followed by the label text, while the
      // medical labels below use Y+1.
      pensionAnnualTitle.setText(year+"年度缴费状态");
      TextView pensionAnnualCategory = (TextView) findViewById(R.id.pension_pay_year_category);
      pensionAnnualCategory.setText(year+"缴费档次");
      TextView payMoney = (TextView) findViewById(R.id.pension_pay_money);
      payMoney.setText(OthersUtils.formatMoney(info.getYanglao_payMoney()));
      TextView payStatus = (TextView) findViewById(R.id.query_pension_pay_status);
      payStatus.setText(info.getYanglao_payStatus());


      View pensionContainer = findViewById(R.id.query_pension_container);
      pensionContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The siType text is the only thing that tells QueryDetailActivity which of the four
          // sections was tapped.
          startActivity(new Intent(IntegratedQueryActivity.this, QueryDetailActivity.class).putExtra("siType","养老保险"));
        }
      });
    }else{
      // Hidden with GONE so that the later sections move up and leave no blank space.
      findViewById(R.id.query_pension_container).setVisibility(View.GONE);
    }

    if(info.getYiliao_isVaild()){
      TextView medicineAnnualTitle = (TextView) findViewById(R.id.medicine_pay_year_status);
      // Medical labels are one year ahead of the pension ones: if Y is the current year, this
      // shows Y+1.
      medicineAnnualTitle.setText((year+1)+"年度缴费状态");

      TextView medicineAnnualCategory = (TextView) findViewById(R.id.medicine_pay_year_category);
      medicineAnnualCategory.setText((year+1)+"缴费档次");

      TextView payMoney = (TextView) findViewById(R.id.medicine_pay_money);
      payMoney.setText(OthersUtils.formatMoney(info.getYiliao_payMoney()));

      TextView payStatus = (TextView) findViewById(R.id.query_medicine_pay_status);
      payStatus.setText(info.getYiliao_payStatus());

      View medicineContainer = findViewById(R.id.query_medicine_container);
      medicineContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startActivity(new Intent(IntegratedQueryActivity.this, QueryDetailActivity.class).putExtra("siType","医疗保险"));
        }
      });
    }else {
      findViewById(R.id.query_medicine_container).setVisibility(View.GONE);
    }

    // Stays null unless one of the branches below matches. The null case is then handled as "no
    // certification".
    String certificationStatus = null;

    // Priority order: yanglao level "1", then linghuo level "1", then any valid qiye record. Only
    // the first match supplies the status.
    if(info.getYanglao_isVaild() && info.getYanglao_userLevel().equals("1")){
      certificationStatus = info.getYanglao_CertificationStatus();

    }else if(info.getLinghuo_isVaild() && info.getLinghuo_userLevel().equals("1")){
      certificationStatus = info.getLinghuo_CertificationStatus();

    }else if(info.getQiye_isVaild()){
      certificationStatus = info.getQiye_CertificationStatus();
    }

    // TextUtils.isEmpty is true for both null and "", so either case hides the certification and
    // grant containers together.
    if(TextUtils.isEmpty(certificationStatus)){
      findViewById(R.id.grant_view_container).setVisibility(View.GONE);
      findViewById(R.id.query_retired_container).setVisibility(View.GONE);
    } else{
      // Set to VISIBLE explicitly rather than relying on the layout's default state.
      findViewById(R.id.grant_view_container).setVisibility(View.VISIBLE);
      findViewById(R.id.query_retired_container).setVisibility(View.VISIBLE);

      TextView retiredStatus = (TextView) findViewById(R.id.retired_status);
      retiredStatus.setText(certificationStatus);

      // Only the exact text "验证不通过" changes the link label; any other non-empty status gets the
      // second label.
      if(certificationStatus.equals("验证不通过")){
        ((TextView)findViewById(R.id.to_auth_text)).setText("去认证");
      }else {
        ((TextView)findViewById(R.id.to_auth_text)).setText("查看详情");
      }


      View queryRetiredContainer = findViewById(R.id.query_retired_container);
      queryRetiredContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startActivity(new Intent(IntegratedQueryActivity.this, QueryDetailActivity.class).putExtra("siType","退休认证"));
        }
      });

      View grantViewContainer = findViewById(R.id.grant_view_container);
      grantViewContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          startActivity(new Intent(IntegratedQueryActivity.this, QueryDetailActivity.class).putExtra("siType","退休金发放"));
        }
      });

      TextView grantSumText = (TextView) findViewById(R.id.grant_sum_text);
      // The grant amount goes through the same formatMoney helper as the payments, with a unit
      // suffix appended.
      grantSumText.setText(OthersUtils.formatMoney(info.getGrantMoney())+"元");
    }

    // Shown only when yanglao and yiliao are both invalid and no certification status was found. A
    // valid yanglao record with a level other than "0" or "1" shows no pension section but still
    // suppresses this dialog.
    if(!info.getYanglao_isVaild() && !info.getYiliao_isVaild() && TextUtils.isEmpty(certificationStatus)){
      LayoutInflater inflater = LayoutInflater.from(this);
      View dialogView = inflater.inflate(R.layout.unlogin_dialog_view, null);
      ImageView dialogImg = (ImageView) dialogView.findViewById(R.id.dialog_hint_image);
      TextView hintText = (TextView) dialogView.findViewById(R.id.dialog_hint_text);
      TextView btnText = (TextView) dialogView.findViewById(R.id.dialog_button_text);
      // Reuses the offline dialog layout with a different image and message; its button also
      // finishes the activity.
      dialogImg.setImageResource(R.drawable.message_warning);
      btnText.setText("知道了");

      dialogView.findViewById(R.id.dialog_single_button).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });
      hintText.setText("您暂无任何记录可以查询");

      new AlertDialog.Builder(this).setView(dialogView).show();
    }

  }
}
