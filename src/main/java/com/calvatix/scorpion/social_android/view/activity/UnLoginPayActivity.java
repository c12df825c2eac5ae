/*
 * Collects what an insurance payment needs before the user has logged in, then hands off to a
 * payment screen. The caller picks the insurance type through the "insuranceType" extra, and
 * onCreate uses it to choose how the contribution tiers are set up. Type "0" uses a fixed tier
 * list plus a fixed subsidy table. Types "1" and "2" fetch tiers from the server once a payer is
 * added through onActivityResult. Four fields together record how far the user has got:
 * memberInfo, payCategories/payMoneys, selectedLevel and payable. checkPayable reads them before
 * either button may call goToPay, which forwards all of it in an Intent and finishes this screen.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Calendar;
import java.util.List;

/**
 * Describe：免登录缴纳
 */

public class UnLoginPayActivity extends BaseActivity {
    /**
     * Shown and dismissed only by loadPayCategories: one of its three exit paths closes it, either
     * callback or the offline branch.
     */
    private ProgressDialog progressDialog;
    private LinearLayout payManContainer;
    private AppCompatTextView levelText;// 档次选择文本
    private AppCompatTextView levelContentText;// 档次内容文本
    private Button loginAndPayButton;
    /**
     * For type "0" these are the fixed amount strings. For types "1" and "2" they are the category
     * names from the server, kept index-aligned with payMoneys.
     */
    private String[] payCategories; // 缴费档次
    /**
     * Stays null for type "0", whose branches read only payCategories.
     */
    private float[] payMoneys;      // 档次金额
    /**
     * Index into payCategories and payMoneys. It changes only when a picker's confirm button is
     * pressed, or when a fresh tier list resets it to 0.
     */
    private int selectedLevel = 0;  // 已选择的档次,默认取最小
    /**
     * Null until a payer arrives through onActivityResult or, for type "0", through the prefilled
     * intent extras. checkPayable refuses to continue while it is null.
     */
    private FlexibleAccountInfo memberInfo;// 缴费人员信息
    private final int currentYear = Calendar.getInstance().get(Calendar.YEAR);   // 当前的年份
    private String insuranceType = "0"; // 默认城乡居民养老保险
    private AppCompatTextView needPayNumberText;// 需要缴纳的金额
    /**
     * Set false when the server returns a single tier of money 0; checkPayable then blocks both
     * buttons.
     */
    private boolean payable = true;    // 账号状态，默认可缴纳

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activcity_unlogin_pay);
        setupActionBar();
        // getExtras is checked first so a plain launch with no extras keeps the default type "0".
        if (getIntent().getExtras() != null && getIntent().getStringExtra("insuranceType") != null) {
            insuranceType = getIntent().getStringExtra("insuranceType");
        }
        initViews();
        // Any other type value leaves the tier arrays null, and goToPay has no branch for it.
        switch (insuranceType) {
            // 0城乡居民养老保险,100-2000之间
            case "0":
                initCityResidentLevels();
                break;
            // 1灵活就业社保
            case "1":
                initSocialLevels();
                break;
            // 2城乡居民医疗保险
            case "2":
                initMedicalLevels();
                break;
            default:
                break;
        }
    }

    /**
     * Called before the tier initialisers in onCreate, which rely on levelText, levelContentText
     * and payManContainer being bound here.
     */
    private void initViews() {
        progressDialog = DialogUtility.createProgressDialog(this, "请稍候...");
        payManContainer = (LinearLayout) findViewById(R.id.pay_man_container);
        // Stays hidden until a payer is known; it is shown in initCityResidentLevels or
        // onActivityResult.
        payManContainer.setVisibility(View.GONE);
        levelText = (AppCompatTextView) findViewById(R.id.unlogin_level_text);
        levelContentText = (AppCompatTextView) findViewById(R.id.unlogin_level_content);
        AppCompatTextView currentYearText = (AppCompatTextView) findViewById(R.id.unlogin_current_year_text);
        currentYearText.setText(String.valueOf(currentYear));

        findViewById(R.id.action_add_pay_member).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The chosen payer comes back in onActivityResult, which branches on the result
                // code, not on 10010.
                startActivityForResult(new Intent(UnLoginPayActivity.this, AddPayMemberActivity.class)
                        .putExtra("insuranceType", insuranceType), 10010);
            }
        });
        loginAndPayButton = (Button) findViewById(R.id.to_login_and_pay);
        loginAndPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only a payer with a chosen tier and a payable account reaches the ID
                // verification screen. Paying afterwards depends on that flow returning result
                // code 10012.
                if (checkPayable()) {
                    Toast.makeText(UnLoginPayActivity.this, "请登录后缴费~", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(UnLoginPayActivity.this, VerifyIdNumberActivity.class)
                            .putExtra("required", "1"), 10011);
                }
            }
        });

        findViewById(R.id.cancel_login_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips login and goes straight to the payment screen, after the same checks as
                // the login button.
                if (checkPayable()) {
                    goToPay();
                }
            }
        });
    }

    /**
     * 按保险类型跳转到对应的缴费页面
     */
    private void goToPay() {
        // Each branch calls finish() after starting its payment screen, so Back from payment does
        // not return here.
        if (insuranceType.equals("0")) {
            // Type "0" forwards the chosen amount string itself, for example "300" at index 2.
            String payCategory = payCategories[selectedLevel];
            startActivity(new Intent(UnLoginPayActivity.this, PayActivity.class)
                    .putExtra("insuranceType", insuranceType)
                    .putExtra("memberInfo", memberInfo)
                    .putExtra("payType", "城乡居民养老保险")
                    .putExtra("selectLevel", selectedLevel)
                    .putExtra("payCategory", payCategory)
                    .putExtra("payYear", this.currentYear)
                    .putExtra("title", "保费缴纳"));
            finish();
        } else if (insuranceType.equals("1")) {
            // 灵活就业社保
            String payCategory = String.valueOf((int) payMoneys[selectedLevel]);
            startActivity(new Intent(UnLoginPayActivity.this, PaySocialActivity.class)
                    .putExtra("insuranceType", insuranceType)
                    .putExtra("memberInfo", memberInfo)
                    .putExtra("payType", "灵活就业养老保险")
                    .putExtra("selectLevel", selectedLevel)
                    .putExtra("payCategory", payCategory)
                    .putExtra("payYear", this.currentYear)
                    .putExtra("title", "保费缴纳"));
            finish();
        } else if (insuranceType.equals("2")) {
            // 城乡居民医疗保险
            String money = String.valueOf((int) payMoneys[selectedLevel]);
            startActivity(new Intent(UnLoginPayActivity.this, PaySocialActivity.class)
                    .putExtra("insuranceType", insuranceType)
                    .putExtra("memberInfo", memberInfo)
                    .putExtra("payType", "城乡居民医疗保险")
                    .putExtra("selectLevel", selectedLevel)
                    .putExtra("payCategory", money)
                    .putExtra("payYear", this.currentYear)
                    .putExtra("title", "保费缴纳"));
            finish();
        }
    }

    /**
     * 校验是否满足缴费条件
     *
     * @return 是否可以进一步
     */
    private boolean checkPayable() {
        // The checks run in order and only the first failure is shown. Type "0" skips the tier
        // check because selectedLevel already defaults to the first tier.
        if (memberInfo == null) {
            Toast.makeText(UnLoginPayActivity.this, "请先选择缴费人员", Toast.LENGTH_SHORT).show();
        } else if (!insuranceType.equals("0") && levelText.getText().toString().equals("点击选择")) {
            Toast.makeText(UnLoginPayActivity.this, "请先选择缴费档次", Toast.LENGTH_SHORT).show();
        }else if (!payable){
            Toast.makeText(UnLoginPayActivity.this, "此账号无需进行缴纳", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Describe：初始化城乡居民的档次。因为此档次是个固定值，直接设置
     */

    private void initCityResidentLevels() {
        // Twelve tiers, indexed 0–11, matching the twelve cases in showGovernmentSubsidyPicker.
        payCategories = new String[]{"100", "200", "300", "400", "500", "600", "700", "800", "900", "1000", "1500", "2000"};
        needPayNumberText = (AppCompatTextView) findViewById(R.id.unlogin_need_pay_number);
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showGovernmentSubsidyPicker();
            }
        });
        // A payer given by the caller is used directly. Type "0" needs no server lookup, so
        // nothing is loaded here.
        String unLoginUserIdNumber = getIntent().getStringExtra("userIdNumber");
        String unLoginUserName = getIntent().getStringExtra("userName");
        // 传递过来的身份证和姓名都要不为空
        if (!TextUtils.isEmpty(unLoginUserIdNumber) && !TextUtils.isEmpty(unLoginUserName)) {
            memberInfo = new FlexibleAccountInfo();
            memberInfo.setIdNumber(unLoginUserIdNumber);
            memberInfo.setUserName(unLoginUserName);
            payManContainer.setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.pay_man_name)).setText(memberInfo.getUserName());
            ((AppCompatTextView) findViewById(R.id.pay_man_id_number)).setText(memberInfo.getIdNumber());
        }
    }

    /**
     * Describe：初始化 灵活就业社保 的档次选择，档次在选择缴费人员后从接口获取
     */

    private void initSocialLevels() {
        // The subsidy and amount-due rows belong to the fixed type "0" table only, so they are
        // hidden for server-priced types.
        findViewById(R.id.subsidy_container).setVisibility(View.GONE);
        findViewById(R.id.need_pay_container).setVisibility(View.GONE);
        levelText.setText("点击选择");
        levelContentText.setText("请先选择");
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The array is filled only after loadPayCategories succeeds with a non-zero tier
                // list, so before that a tap just prompts the user to add a payer.
                if (payCategories != null && payCategories.length > 0) {
                    showLevelPicker();
                }else {
                    Toast.makeText(UnLoginPayActivity.this, "请先添加缴费人员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Describe：初始化 城乡居民医疗保险 的档次,档次的缴纳金额从接口获取
     */

    private void initMedicalLevels() {
        // 与灵活就业社保的界面一样
        initSocialLevels();
    }

    /**
     * Describe：获取此用户具体档次金额。
     */

    private void loadPayCategories(FlexibleAccountInfo account) {
        // Called from onActivityResult for types "1" and "2", using the payer's ID number to ask
        // the server for that person's tiers.
        progressDialog.show();
        String url = "https://si.example/api/userPayPension/getPayCateGory";
        HttpRequest<ClientResponse<List<PayCategory>>> httpRequest = new HttpRequest<>(url,
                new HttpServiceListener<ClientResponse<List<PayCategory>>>() {
                    @Override
                    public void callHttpServiceDidDone(final ClientResponse<List<PayCategory>> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A result code of 0 means success. A success without data still shows the
                        // server's message.
                        if (response.getResultCode() == 0) {
                            if (response.getData() == null) {
                                Toast.makeText(UnLoginPayActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                            } else {
                                // 1、如果只有一个档次，且档次的值为0则设置为不可进行下一步。
                                if (response.getData().size() == 1 && response.getData().get(0).getMoney() == 0) {
                                    // A lone zero-money tier means nothing is owed. Besides the
                                    // alert, payable=false makes checkPayable reject both buttons.
                                    DialogUtility.alert(UnLoginPayActivity.this, "提示", "您无需缴纳，财政代您缴纳", "知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    payable = false;
                                }
                                // 2、其他情况正常
                                else {
                                    // 这里金额和档次按下标保持一致
                                    payCategories = new String[response.getData().size()];
                                    // Both arrays are rebuilt together so that index i names the
                                    // same tier in each.
                                    payMoneys = new float[response.getData().size()];
                                    for (int i = 0; i < response.getData().size(); i++) {
                                        PayCategory payCategory = response.getData().get(i);
                                        payCategories[i] = payCategory.getCateGory();
                                        payMoneys[i] = payCategory.getMoney();
                                    }
                                    // Reset to true so a payer who owes something, chosen after
                                    // one who did not, can still pay.
                                    payable = true;
                                    // The new member's tiers are chosen afresh, as on first load.
                                    selectedLevel = 0;
                                    // Restoring the placeholder makes checkPayable ask for a new
                                    // tier choice, and the button loses any amount from the
                                    // previous payer.
                                    levelText.setText("点击选择");
                                    levelContentText.setText("请先选择");
                                    loginAndPayButton.setText("登录后缴费");
                                }
                            }
                        } else {
                            // Non-zero result codes are logged and shown; the tier arrays and
                            // selection keep their earlier values.
                            LogUtility.e("获取数据失败:" + response.getMessage());
                            Toast.makeText(UnLoginPayActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(final Integer errorCode, final String errorMessage) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(UnLoginPayActivity.this, "对不起，请求失败:" + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
        // The anonymous TypeReference subclass keeps the nested generic type so Jackson can build
        // ClientResponse<List<PayCategory>>.
        httpRequest.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<PayCategory>>>() {
        }));
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        // The token is sent only when one is stored; before login it is usually empty, so the
        // request goes out without it.
        if (!TextUtils.isEmpty(AppSingleton.getInstance().getToken())) {
            httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        }
        httpRequest.setParam("insuranceType", insuranceType);
        httpRequest.setParam("isDb", "1");
        // toIdNumber targets the payer chosen in AddPayMemberActivity, not the logged-in account.
        httpRequest.setParam("toIdNumber", account.getIdNumber());

        // A net type of UNCONNECTED takes the offline branch. The request is never queued, so the dialog
        // has to be closed here instead of in a callback.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
            RequestCenter.addRequest(httpRequest, this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(UnLoginPayActivity.this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Describe：选择缴纳档次
     */

    private void showLevelPicker() {
        // 动态适配数据
        final String[] payCategoryDatas = new String[payCategories.length];
        // The list shows amounts, not category names. The float-to-string concatenation turns 200f
        // into "200.0".
        for (int i = 0; i < payCategoryDatas.length; i++) {
            payCategoryDatas[i] = payMoneys[i] + "";
        }
        // selectedLevel is passed as the initially checked row, so the dialog opens on the last
        // confirmed tier.
        new AlertDialog.Builder(this).setTitle("选择档次").setSingleChoiceItems(payCategoryDatas, selectedLevel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A tap only checks the tier; selectedLevel changes on confirm, so cancel keeps it.
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The checked row is read from the dialog's ListView on confirm; that row is what
                // the user last tapped.
                selectedLevel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                // Replacing the placeholder here is what lets checkPayable's tier check pass.
                levelText.setText(payMoneys[selectedLevel] + "");
                if (levelContentText != null) {
                    levelContentText.setText(payMoneys[selectedLevel] + "");
                }
                // The button shows the float amount, for example "保费缴纳(200.0)".
                loginAndPayButton.setText("保费缴纳(" + payMoneys[selectedLevel] + ")");
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Describe：城乡居民选择档次及根据档次数值改变政府补贴和需要缴纳的金额
     */
    private void showGovernmentSubsidyPicker() {
        // Type "0" lists the fixed amount strings directly, because there is no separate money
        // array.
        new AlertDialog.Builder(this).setTitle("选择档次").setSingleChoiceItems(payCategories, selectedLevel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // A tap only checks the tier; selectedLevel changes on confirm, so cancel keeps it.
            }
        }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                selectedLevel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                levelText.setText(payCategories[selectedLevel]);
                // Looked up on every confirm, because this view is used only by the type "0" table
                // below.
                AppCompatTextView unLoginGovernmentSubsidyText = (AppCompatTextView) findViewById(R.id.unlogin_government_subsidy);
                levelContentText.setText(payCategories[selectedLevel]);
                loginAndPayButton.setText("保费缴纳(" + payCategories[selectedLevel] + ")");
                // The subsidy per tier and the amount due are fixed text, not computed. Each
                // amount due is the tier plus its subsidy, for example index 3 gives 400 + 50 =
                // 450 and index 10 gives 1500 + 80 = 1580.
                switch (selectedLevel) {
                    case 0:
                        unLoginGovernmentSubsidyText.setText("30");
                        needPayNumberText.setText("130");
                        break;
                    case 1:
                        unLoginGovernmentSubsidyText.setText("35");
                        needPayNumberText.setText("235");
                        break;
                    case 2:
                        unLoginGovernmentSubsidyText.setText("40");
                        needPayNumberText.setText("340");
                        break;
                    case 3:
                        unLoginGovernmentSubsidyText.setText("50");
                        needPayNumberText.setText("450");
                        break;
                    case 4:
                        unLoginGovernmentSubsidyText.setText("60");
                        needPayNumberText.setText("560");
                        break;
                    case 5:
                        unLoginGovernmentSubsidyText.setText("60");
                        needPayNumberText.setText("660");
                        break;
                    case 6:
                        unLoginGovernmentSubsidyText.setText("70");
                        needPayNumberText.setText("770");
                        break;
                    case 7:
                        unLoginGovernmentSubsidyText.setText("70");
                        needPayNumberText.setText("870");
                        break;
                    case 8:
                        unLoginGovernmentSubsidyText.setText("70");
                        needPayNumberText.setText("970");
                        break;
                    case 9:
                        unLoginGovernmentSubsidyText.setText("80");
                        needPayNumberText.setText("1080");
                        break;
                    case 10:
                        unLoginGovernmentSubsidyText.setText("80");
                        needPayNumberText.setText("1580");
                        break;
                    case 11:
                        unLoginGovernmentSubsidyText.setText("80");
                        needPayNumberText.setText("2080");
                        break;
                    // Unreachable with the twelve fixed tiers, whose indices all have cases.
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void setupActionBar() {
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // screen.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("保费缴纳");
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The request code is not checked. Any child returning RESULT_OK is treated as having
        // chosen a payer, read from the "flexibleAccountInfo" extra.
        if (resultCode == RESULT_OK) {
            // 选择缴纳成员后进行缴费金额查询
            memberInfo = (FlexibleAccountInfo) data.getSerializableExtra("flexibleAccountInfo");
            // Showing the payer card here also covers a replacement payer who overrides one
            // prefilled by initCityResidentLevels.
            payManContainer.setVisibility(View.VISIBLE);
            ((AppCompatTextView) findViewById(R.id.pay_man_name)).setText(memberInfo.getUserName());
            ((AppCompatTextView) findViewById(R.id.pay_man_id_number)).setText(memberInfo.getIdNumber());
            // 社保缴费及医保缴费查询缴费金额
            if (!insuranceType.equals("0")) {
                // Types "1" and "2" price tiers per person, so every new payer triggers a fresh
                // load that resets the selection.
                loadPayCategories(memberInfo);
            }
        }
        // 登录后缴费
        else if (resultCode == 10012) {
            // Result code 10012 signals a completed login, so payment continues with the already
            // chosen payer and tier, without re-running checkPayable.
            goToPay();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the screen; the super call still runs and its result is returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
