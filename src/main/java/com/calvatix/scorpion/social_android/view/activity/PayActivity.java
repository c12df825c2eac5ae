/*
 * Lets the user pick a yearly contribution level for the current year, shows the subsidy and total
 * for that level, and passes the choice to PayConfirmActivity. onCreate reads the payer extras and
 * the preselected index from the Intent before initViews runs. initViews decides which payer line
 * to show, wires the level picker and the confirm button, then fills the labels through
 * updateLevelDisplay. The shared state is selectedLevel: the dialog writes it, and both
 * updateLevelDisplay and the confirm button read it.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;

import java.util.Calendar;
import java.util.Locale;

public class PayActivity extends BaseActivity {
    /**
     * Level labels, indexed by selectedLevel, used as the dialog items and forwarded as
     * payCategory. updateLevelDisplay has one switch case per index from 0 to 11, so any entry
     * added here needs a matching case there.
     */
    private String[] levels = new String[]{"100", "200", "300", "400","500", "600", "700","800", "900", "1000","1500","2000"};
    /**
     * Index into levels, seeded from the "selectLevel" extra with 0 as the default. It must lie
     * within 0 to 11, because updateLevelDisplay and the confirm button index levels with it
     * directly.
     */
    private int selectedLevel = 0;
    private Button confirmButton;
    private AppCompatTextView levelText;
    private AgencyProcessBean agencyBean;
    private AppCompatTextView needPayNumber;

    /**
     * The payer forwarded by the confirm button. It comes from the Intent, or initViews builds it
     * from the loose id and name extras.
     */
    private FlexibleAccountInfo memberInfo;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // These extras are read before initViews, because its payer branch and its first
        // updateLevelDisplay call depend on them.
        agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");
        memberInfo = (FlexibleAccountInfo) getIntent().getSerializableExtra("memberInfo");
        selectedLevel = getIntent().getIntExtra("selectLevel",0);

        setupActionBar();
        initViews();
    }

    private void initViews() {
        AppCompatTextView currentPayMan = (AppCompatTextView) findViewById(R.id.current_pay_man);


        String idNumber = getIntent().getStringExtra("userIdNumber");
        String userName = getIntent().getStringExtra("userName");
        // Payer sources are tried in a fixed priority. The logged-in user wins only when the
        // subtitle extra equals "我的缴纳". Next come agencyBean, then memberInfo, then the loose id
        // and name extras. If none applies, the payer line is hidden.
        if (AppSingleton.getInstance().getUserBaseInfo() != null && getIntent().getStringExtra("subtitle") != null && getIntent().getStringExtra("subtitle").equals("我的缴纳")) {
            currentPayMan.setVisibility(View.VISIBLE);
            currentPayMan.setText("当前缴费人：" + AppSingleton.getInstance().getUserBaseInfo().getUserName() + "\n身份证号码：" + AppSingleton.getInstance().getUserBaseInfo().getIdNumber());
        } else if (agencyBean != null) {
            currentPayMan.setVisibility(View.VISIBLE);
            currentPayMan.setText("当前缴费人：" + agencyBean.getUserName() + "\n身份证号码：" + agencyBean.getIdNumber());
        }else if(memberInfo != null){
            currentPayMan.setVisibility(View.VISIBLE);
            currentPayMan.setText("当前缴费人：" + memberInfo.getUserName() + "\n身份证号码：" + memberInfo.getIdNumber());
        } else if (!TextUtils.isEmpty(idNumber) && !TextUtils.isEmpty(userName)) {
            // Wrapping the loose extras in a FlexibleAccountInfo lets the confirm button forward
            // them as a single memberInfo extra.
            memberInfo = new FlexibleAccountInfo();
            memberInfo.setIdNumber(idNumber);
            memberInfo.setUserName(userName);
            currentPayMan.setVisibility(View.VISIBLE);
            currentPayMan.setText("当前缴费人：" + memberInfo.getUserName() + "\n身份证号码：" + memberInfo.getIdNumber());
        } else {
            currentPayMan.setVisibility(View.GONE);
        }

        // The year is captured once, when the screen is built, and held final so the click
        // listener can use it. The label and the forwarded payYear always match, even if the
        // calendar year changes while the screen is open.
        final Integer year = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
        ((AppCompatTextView) findViewById(R.id.current_year_text)).setText(String.valueOf(year));
        this.needPayNumber=(AppCompatTextView) findViewById(R.id.need_pay_number);
        this.levelText = (AppCompatTextView) findViewById(R.id.level_text);
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLevelDialog();
            }
        });
        this.confirmButton = (Button) findViewById(R.id.action_confirm_charge);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // insuranceType is fixed at "0" here. agencyBean is re-read from this activity's
                // own Intent, so the value the confirm screen receives is the same extra this
                // screen received.
                startActivity(new Intent(PayActivity.this, PayConfirmActivity.class)
                        .putExtra("payYear", String.valueOf(year))
                        .putExtra("payType", "城乡居民养老保险")
                        .putExtra("insuranceType", "0")
                        .putExtra("payCategory", levels[selectedLevel])
                        .putExtra("agencyBean", getIntent().getSerializableExtra("agencyBean"))
                        .putExtra("memberInfo",memberInfo));
            }
        });

        // This call must come after needPayNumber, levelText and confirmButton are assigned,
        // because updateLevelDisplay dereferences all three.
        updateLevelDisplay();
    }

    private void showLevelDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择档次")
                .setSingleChoiceItems(levels, selectedLevel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap only checks the item; the index and the labels change on confirm,
                        // so cancel keeps the level shown.
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is read from the list's checked row at confirm time, not from the item
                // taps.
                selectedLevel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                updateLevelDisplay();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Pushes the chosen level into four labels: the level text, the level content, the confirm
     * button label and the subsidy/total pair. For example, index 3 gives level "400", button
     * "保费缴纳(400)", subsidy "50" and total "450".
     */
    private void updateLevelDisplay() {
        levelText.setText(levels[selectedLevel]);
        AppCompatTextView levelContext=(AppCompatTextView) findViewById(R.id.level_content);
        AppCompatTextView lblGovernmentSubsidy=(AppCompatTextView) findViewById(R.id.government_subsidy);
        levelContext.setText(levels[selectedLevel]);
        confirmButton.setText("保费缴纳(" + levels[selectedLevel] + ")");
        // Government subsidy and resulting total for each contribution level
        switch (selectedLevel){
            case 0:
                lblGovernmentSubsidy.setText("30");
                needPayNumber.setText("130");
                break;
            case 1:
                lblGovernmentSubsidy.setText("35");
                needPayNumber.setText("235");
                break;
            case 2:
                lblGovernmentSubsidy.setText("40");
                needPayNumber.setText("340");
                break;
            case 3:
                lblGovernmentSubsidy.setText("50");
                needPayNumber.setText("450");
                break;
            case 4:
                lblGovernmentSubsidy.setText("60");
                needPayNumber.setText("560");
                break;
            case 5:
                lblGovernmentSubsidy.setText("60");
                needPayNumber.setText("660");
                break;
            case 6:
                lblGovernmentSubsidy.setText("70");
                needPayNumber.setText("770");
                break;
            case 7:
                lblGovernmentSubsidy.setText("70");
                needPayNumber.setText("870");
                break;
            case 8:
                lblGovernmentSubsidy.setText("70");
                needPayNumber.setText("970");
                break;
            case 9:
                lblGovernmentSubsidy.setText("80");
                needPayNumber.setText("1080");
                break;
            case 10:
                lblGovernmentSubsidy.setText("80");
                needPayNumber.setText("1580");
                break;
            case 11:
                lblGovernmentSubsidy.setText("80");
                needPayNumber.setText("2080");
                break;
            // Any index outside 0 to 11 would already have failed at levels[selectedLevel] above,
            // so the default branch only leaves the earlier subsidy and total untouched.
            default:
                break;
        }

    }

    /**
     * The title comes from the "title" extra. The code assumes the theme provides a support action
     * bar.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes this screen, and the item is still passed to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
