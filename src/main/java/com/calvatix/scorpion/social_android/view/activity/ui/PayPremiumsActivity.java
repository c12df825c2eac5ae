/*
 * Runs the first step of a renewal payment, where the user picks one of five insurance rows and
 * then moves on to a later step. onCreate reads helpType from the launching intent. A value of 1
 * sets selectedType to 0 and a value of 0 leaves the field at its default of 0. Any other value
 * shows a dialog that finishes the screen. Each row tap in onClick checks that row's icon,
 * unchecks the other four and stores a numeric code in selectedType. The next-step button passes
 * selectedType and helpType to PaySecondStepActivity or PayThirdStepActivity, but when helpType is
 * 0 it first checks the cached user info.
 */
package com.calvatix.scorpion.social_android.view.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.presenter.PayPresenter;
import com.calvatix.scorpion.social_android.view.IPayView;

import java.util.List;

/**
 * Serves as the single click listener for the five rows and the next-step button, and as the
 * IPayView that its PayPresenter is built with.
 */
public class PayPremiumsActivity extends Base3Activity implements View.OnClickListener, IPayView {

    /**
     * Holds one icon per row. Every row case in onClick sets exactly one of the five to ic_checked
     * and the rest to ic_unchecked, so they behave as a single-choice group.
     */
    private ImageView cityPensionIcon;
    private ImageView flexiblePensionIcon;
    private ImageView employmentPensionIcon;
    private ImageView cityMedicineIcon;
    private ImageView townMedicineIcon;

    /**
     * Set once in onCreate from the intent extra. Only 1 and 0 lead anywhere, and both values
     * change which path the next-step button takes.
     */
    private int helpType;

    /**
     * Holds the code stored by the last row tap: 0, 1, 3, 2 and 4 for the five rows in layout
     * order. Codes below 3 can proceed, while 3 and 4 get the not-yet-due dialog. Before any tap
     * it holds the int default 0.
     */
    private int selectedType;

    private TextView nextStepTipsText;

    /**
     * Built during field initialisation with this activity as its view. Its only access to this
     * screen is through the IPayView getters below.
     */
    private PayPresenter payPresenter = new PayPresenter(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_premiums);

        // The default of -1 sends a launch without the extra into the error dialog branch below.
        helpType = getIntent().getIntExtra("helpType", -1);

        configureTitleBar("续保缴费", true, false);

        // The home button closes only this screen and returns to whatever is beneath it in the
        // back stack.
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setCloseAllVisible(true);

        // Combining CLEAR_TASK with NEW_TASK discards the whole current task, so Main3Activity
        // starts as its new root rather than on top of the payment screens.
        setCloseAllListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(PayPremiumsActivity.this, Main3Activity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });

        // Must run before any click can arrive, because onClick dereferences the icon and tip
        // views bound here.
        initViews();

        // helpType 1 preselects code 0 without a tap, and helpType 0 relies on the field default.
        // Any other value, including the -1 used for a missing extra, makes the screen unusable,
        // so the dialog's only button finishes it.
        if(helpType == 1) {
            selectedType = 0;
        }else if(helpType != 0) {
            DialogUtility.alert(this, "", "获取您选择的对象类型失败，请返回重试", "返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }

    }

    /**
     * This screen loads no pay list, so the callback does nothing. These getters return null
     * because this step has no such values.
     */
    @Override
    public void showPayList(List<String> list) {

    }

    @Override
    public String getIsDb() {
        return null;
    }

    @Override
    public String getToIdNumber() {
        return null;
    }

    /**
     * Gives the presenter the code of the row currently selected, which is 0 before any tap.
     */
    @Override
    public int getPayType() {
        return selectedType;
    }

    @Override
    public void showError(String message) {

    }

    /**
     * Binds every field that onClick uses and routes all six clickable views to this activity,
     * which dispatches them by view id.
     */
    private void initViews() {

        nextStepTipsText = (TextView)findViewById(R.id.next_step_tips_text);

        // The next-step button shares the same listener and is handled in the last case of
        // onClick.
        findViewById(R.id.to_second_step).setOnClickListener(this);

        ((LinearLayout)findViewById(R.id.pay_type_residents)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.pay_type_flexible)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.pay_type_employee)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.pay_type_residents_medicine)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.pay_type_town_medicine)).setOnClickListener(this);

        // These five icon lookups must succeed; a missing id would leave a field null and make the
        // first row tap throw.
        cityPensionIcon = (ImageView)findViewById(R.id.city_pension_icon);
        flexiblePensionIcon = (ImageView)findViewById(R.id.flexible_pension_icon);
        employmentPensionIcon = (ImageView)findViewById(R.id.employment_pension_icon);
        cityMedicineIcon = (ImageView)findViewById(R.id.city_medicine_icon);
        townMedicineIcon = (ImageView)findViewById(R.id.mew_town_medicine_icon);


    }

    @Override
    public void onClick(View v) {

        // Each row case rewrites all five icons rather than only the previous one, so the result
        // never depends on which row was checked before.
        switch (v.getId()) {
            case R.id.pay_type_residents:

                cityPensionIcon.setImageResource(R.drawable.ic_checked);
                flexiblePensionIcon.setImageResource(R.drawable.ic_unchecked);
                employmentPensionIcon.setImageResource(R.drawable.ic_unchecked);
                cityMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                townMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                // Tapping the residents pension row stores code 0, which can take either forward
                // path.
                selectedType = 0;

                nextStepTipsText.setText("第2步 选择缴费档次");

                break;
            case R.id.pay_type_flexible:

                cityPensionIcon.setImageResource(R.drawable.ic_unchecked);
                flexiblePensionIcon.setImageResource(R.drawable.ic_checked);
                employmentPensionIcon.setImageResource(R.drawable.ic_unchecked);
                cityMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                townMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                selectedType = 1;

                nextStepTipsText.setText("第2步 选择缴费档次");

                break;
            case R.id.pay_type_employee:

                cityPensionIcon.setImageResource(R.drawable.ic_unchecked);
                flexiblePensionIcon.setImageResource(R.drawable.ic_unchecked);
                employmentPensionIcon.setImageResource(R.drawable.ic_checked);
                cityMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                townMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                // The employee row stores 3, not the next number in row order. Because 3 is not
                // below 3, the next-step button shows the not-yet-due dialog for this row.
                selectedType = 3;

                nextStepTipsText.setText("第2步 选择缴费档次");

                break;
            case R.id.pay_type_residents_medicine:

                cityPensionIcon.setImageResource(R.drawable.ic_unchecked);
                flexiblePensionIcon.setImageResource(R.drawable.ic_unchecked);
                employmentPensionIcon.setImageResource(R.drawable.ic_unchecked);
                cityMedicineIcon.setImageResource(R.drawable.ic_checked);
                townMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                // Residents medicine is code 2. Under helpType 1, code 2 skips the tier screen and
                // goes straight to PayThirdStepActivity, so the tip names choosing a payer as the
                // next step instead of choosing a tier.
                selectedType = 2;

                if(helpType == 1) {
                    nextStepTipsText.setText("下一步 选择缴费对象");
                }else {
                    nextStepTipsText.setText("第2步 选择缴费档次");
                }

                break;
            case R.id.pay_type_town_medicine:

                cityPensionIcon.setImageResource(R.drawable.ic_unchecked);
                flexiblePensionIcon.setImageResource(R.drawable.ic_unchecked);
                employmentPensionIcon.setImageResource(R.drawable.ic_unchecked);
                cityMedicineIcon.setImageResource(R.drawable.ic_unchecked);
                townMedicineIcon.setImageResource(R.drawable.ic_checked);
                // The town medicine row stores 4, which also falls into the not-yet-due dialog.
                selectedType = 4;

                nextStepTipsText.setText("第2步 选择缴费档次");

                break;
            case R.id.to_second_step:

                // Codes 3 and 4 reach the else branch whatever helpType is. For example, tapping
                // the employee row and then next shows that dialog.
                if(selectedType < 3) {
                    // With helpType 1 the code forwards without checking the user's own records.
                    // Code 2 goes to the third step and codes 0 and 1 go to the tier screen.
                    if(helpType == 1) {
                        if(selectedType == 2) {
                            startActivity(new Intent(PayPremiumsActivity.this, PayThirdStepActivity.class)
                                .putExtra("selectedInsuranceType", selectedType).putExtra("helpType", helpType));
                        }else {
                            startActivity(new Intent(PayPremiumsActivity.this, PaySecondStepActivity.class)
                                    .putExtra("selectedInsuranceType", selectedType).putExtra("helpType", helpType));
                        }
                    }else if(helpType == 0 ) {
                        // With helpType 0 the user's own eligibility and payment status come from
                        // the UserBaseInfo cached in the app singleton.
                        UserBaseInfo userBaseInfo = AppSingleton.getInstance().getUserBaseInfo();
                        switch (selectedType) {
                            case 0:
                                // Pension code 0 needs the valid flag and a user level equal to
                                // "0". If either fails, the user gets the not-a-payer alert
                                // instead of moving on.
                                if (userBaseInfo.getYanglao_isVaild() && userBaseInfo.getYanglao_userLevel().equals("0")) {
                                    // A status of "已缴费" shows the already-paid dialog. The break
                                    // exits the inner switch, so startActivity below is skipped.
                                    if(userBaseInfo.getYanglao_payStatus().equals("已缴费")) {

                                        DialogUtility.alert(this, "提示", "您的城乡居民养老保险本年度已缴纳,不用再交啦！",
                                                "知道了", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        break;
                                    }

                                    startActivity(new Intent(PayPremiumsActivity.this, PaySecondStepActivity.class)
                                            .putExtra("selectedInsuranceType", selectedType).putExtra("helpType", helpType));
                                }else {
                                    DialogUtility.alert(this, "您不是该险种缴费人员");
                                }
                                break;
                            case 1:
                                // Flexible pension code 1 applies the same two checks as code 0,
                                // against its own fields.
                                if (userBaseInfo.getLinghuo_isVaild() && userBaseInfo.getLinghuo_userLevel().equals("0")) {

                                    if(userBaseInfo.getLinghuo_payStatus().equals("已缴费")) {

                                        DialogUtility.alert(this, "提示", "您的灵活就业养老保险本年度已缴纳,不用再交啦！",
                                                "知道了", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        break;
                                    }

                                    startActivity(new Intent(PayPremiumsActivity.this, PaySecondStepActivity.class)
                                            .putExtra("selectedInsuranceType", selectedType).putExtra("helpType", helpType));
                                }else {

                                    DialogUtility.alert(this, "您不是该险种缴费人员");
                                }
                                break;
                            case 2:

                                // Medicine code 2 checks only the valid flag, with no user-level
                                // condition.
                                if (userBaseInfo.getYiliao_isVaild()) {

                                    if(userBaseInfo.getYiliao_payStatus().equals("已缴费")) {

                                        DialogUtility.alert(this, "提示", "您的城镇居民医疗保险本年度已缴纳,不用再交啦！",
                                                "知道了", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                        break;
                                    }

                                    startActivity(new Intent(PayPremiumsActivity.this, PaySecondStepActivity.class)
                                            .putExtra("selectedInsuranceType", selectedType).putExtra("helpType", helpType));
                                }else {
                                    DialogUtility.alert(this, "您不是该险种缴费人员");
                                }
                                break;
                            // selectedType is only ever assigned values from 0 to 4, so inside the
                            // below-3 branch the cases above cover every value that can arrive.
                            default:
                                break;
                        }
                    }

                }else {
                    // This is shown for codes 3 and 4, and its button only dismisses the dialog so
                    // the user can pick another row.
                    DialogUtility.alert(this, "提示", "不好意思，该类保险今年还没到缴费时间，详情请咨询当地社保局。", "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });
                }

                break;
        }

    }

}
