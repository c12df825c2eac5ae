/*
 * Lets a user pick a contribution level for one insurance type and then hands the choice to
 * PayConfirmActivity. The payer comes from intent extras: an agency bean, a member record, or,
 * when neither is present, the logged-in user's base info for the two self-service subtitles.
 * onCreate reads those extras, starts the category request and wires the views. For insurance type
 * "2" it also queries the medical account to show an address. The category response fills the
 * parallel arrays levelNames and levelAmounts, and selectedLevel indexes both, so the level label,
 * the dialog and the confirm button all read through that one index.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.calvatix.scorpion.social_android.bean.UserMedicalInsuranceAccount;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PaySocialActivity extends Base3Activity {

    /**
     * Parallel arrays filled from the same category list, so index i of each describes one
     * category. Both stay null until a category response passes the null-data and fee-free checks.
     */
    private String[] levelNames;
    private float[] levelAmounts;
    /**
     * Index into levelNames and levelAmounts. It is set from the selectLevel extra on load and
     * from the dialog's checked row when 确认 is pressed.
     */
    private int selectedLevel = 0;

    private AppCompatTextView levelText;
    private Button confirmButton;
    /**
     * One dialog is shared by both requests. Each response, failure or offline branch dismisses it
     * only if it is showing, so when both requests run, whichever finishes first hides it.
     */
    private ProgressDialog progressDialog;
    private AgencyProcessBean agencyBean;
    private FlexibleAccountInfo memberInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_social);
        // Both extras may be null. agencyBean is checked before memberInfo everywhere, so when
        // both are present the agency payer wins.
        agencyBean = (AgencyProcessBean) getIntent().getSerializableExtra("agencyBean");
        memberInfo = (FlexibleAccountInfo) getIntent().getSerializableExtra("memberInfo");
        progressDialog = DialogUtility.createProgressDialog(this, "正在处理...");
        setupToolbar();
        // The category handler calls updateSelectedLevel, which needs levelText and confirmButton,
        // so initViews must have assigned them before that handler reaches it.
        loadPayCategories();
        initViews();
        // Only for insurance type "2" is the medical account queried, and that query is what
        // reveals the address row.
        if(getIntent().getStringExtra("insuranceType").equals("2")){
            queryMedicalAccount();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-queries each time the activity is restarted, for example after returning from
        // ModifyAddrActivity, so the address label shows the server's current data.
        if(getIntent().getStringExtra("insuranceType").equals("2")){
            queryMedicalAccount();
        }
    }

    /**
     * Posts the token and the payer's ID number. On result code 0 it fills and reveals the address
     * label and the change-address action. Any other code shows the server message, and a
     * transport failure shows a fixed alert.
     */
    private void queryMedicalAccount(){
        // The category request may already be showing the dialog, so it is shown only if it is not
        // yet visible.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        HttpRequest<ClientResponse<UserMedicalInsuranceAccount>> getMedicalByIdNumberRequest=
                new HttpRequest<ClientResponse<UserMedicalInsuranceAccount>>(
                "https://social-api.example/api/userMedicalInsurance/getMedicalByIdNumber",
                new HttpServiceListener<ClientResponse<UserMedicalInsuranceAccount>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<UserMedicalInsuranceAccount> object) {
                        handleResponse(object);
                    }

                    public void handleResponse(ClientResponse<UserMedicalInsuranceAccount> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (0 == response.getResultCode()) {
                            final UserMedicalInsuranceAccount account=response.getData();
                            AppCompatTextView addrText=((AppCompatTextView)findViewById(R.id.pay_man_address_text));
                            addrText.setVisibility(View.VISIBLE);
                            // Students get the school as the last address part and everyone else
                            // gets the street. A null attribute counts as non-student. Null parts
                            // become empty strings, so city A, area null, community C and street D
                            // give ACD.
                            if(account.getUserAttribute()!=null&&account.getUserAttribute().equals("学生")){
                                addrText.setText((account.getCity()==null?"":(account.getCity()))+
                                        (account.getArea()==null?"":(account.getArea()))+
                                        (account.getCommunity()==null?"":(account.getCommunity()))+
                                        (account.getSchool()==null?"":(account.getSchool())));
                            }else{
                                addrText.setText((account.getCity()==null?"":(account.getCity()))+
                                        (account.getArea()==null?"":(account.getArea()))+
                                        (account.getCommunity()==null?"":(account.getCommunity()))+
                                        (account.getStreet()==null?"":(account.getStreet())));
                            }
                            AppCompatTextView actionAddr=((AppCompatTextView)findViewById(R.id.action_change_addr));
                            actionAddr.setVisibility(View.VISIBLE);
                            // The account is captured as final and passed whole to
                            // ModifyAddrActivity. Every successful query replaces the listener, so
                            // it always carries the latest account.
                            actionAddr.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(PaySocialActivity.this, ModifyAddrActivity.class)
                                    .putExtra("medicalInfo",account));
                                }
                            });
                        } else {
                            DialogUtility.alert(PaySocialActivity.this, response.getMessage());
                        }
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer code, String error) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        DialogUtility.alert(PaySocialActivity.this, "对不起，查询身份信息失败，请重试");
                    }
                });
        getMedicalByIdNumberRequest.setParam("token", AppSingleton.getInstance().getToken());
        // The ID source follows the same priority as initViews: agency, then member, then the
        // logged-in user for the two self-service subtitles. If none applies, or the user info is
        // null, an empty string is sent.
        String idNum="";
        if(agencyBean!=null){
            idNum=agencyBean.getIdNumber();
        }else if(memberInfo!=null){
            idNum=memberInfo.getIdNumber();
        }else if(getIntent().getStringExtra("subtitle").equals("我的医保")||
                getIntent().getStringExtra("subtitle").equals("我的灵活就业")){
            if(AppSingleton.getInstance().getUserBaseInfo() != null){
                idNum=AppSingleton.getInstance().getUserBaseInfo().getIdNumber();
            }
        }
        getMedicalByIdNumberRequest.setParam("idNumber",idNum);
        getMedicalByIdNumberRequest.setJsonResolver(
                new JsonResolver<ClientResponse<UserMedicalInsuranceAccount>>(
                        new TypeReference<ClientResponse<UserMedicalInsuranceAccount>>() {
                        }));
        getMedicalByIdNumberRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        getMedicalByIdNumberRequest.setPostType(HttpRequest.PostType.RAW);
        // On the UNCONNECTED branch the request is never queued, so the dialog has to be dismissed here.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
           RequestCenter.addRequest(getMedicalByIdNumberRequest, this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(PaySocialActivity.this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the levels for the intent's insurance type, and the response decides the screen.
     * Null data or a single zero-amount entry shows an alert whose button closes the activity.
     * Otherwise the arrays are filled and a level is preselected.
     */
    private void loadPayCategories() {
        // Called only from onCreate, before queryMedicalAccount, so the dialog is shown without
        // the visibility check.
        progressDialog.show();

        HttpRequest<ClientResponse<List<PayCategory>>> payCategoryRequest = new HttpRequest<ClientResponse<List<PayCategory>>>(
                "https://social-api.example/api/userPayPension/getPayCateGory", new HttpServiceListener<ClientResponse<List<PayCategory>>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<List<PayCategory>> object) {
                handleResponse(object);
            }

            public void handleResponse(ClientResponse<List<PayCategory>> response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if (0 == response.getResultCode()) {
                    // A success code with null data ends the screen: the alert's button finishes
                    // the activity and the arrays stay null.
                    if (response.getData() == null) {
                        LogUtility.e(response.getMessage());
                        DialogUtility.alert(PaySocialActivity.this, "提示", "您非居民医疗保险保障对象，请确认",
                                "知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PaySocialActivity.this.finish();
                                    }
                                });
                        return;
                    }

                    // Exactly one category with an amount of exactly 0.00 closes the screen. With
                    // two or more categories, a zero amount is kept as an ordinary choice.
                    if (response.getData().size() == 1 && response.getData().get(0).getMoney() == 0.00f) {
                        DialogUtility.alert(PaySocialActivity.this, "提示", "您无需缴纳，财政代您缴纳",
                                "知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PaySocialActivity.this.finish();
                                    }
                                });
                        return;
                    }

                    levelNames = new String[response.getData().size()];
                    levelAmounts = new float[response.getData().size()];
                    // Copies each category in list order, so dialog row i, levelNames[i] and
                    // levelAmounts[i] all describe the same category.
                    for (int i = 0; i < response.getData().size(); i++) {
                        PayCategory payCategory = response.getData().get(i);
                        levelNames[i] = payCategory.getCateGory();
                        levelAmounts[i] = payCategory.getMoney();
                    }

                    // onCreate has already read insuranceType from the extras, so this branch is
                    // taken. Without a selectLevel key, index 0, the first category, is
                    // preselected.
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        selectedLevel = getIntent().getIntExtra("selectLevel", 0);
                        updateSelectedLevel();
                    }
                } else {
                    DialogUtility.alert(PaySocialActivity.this, response.getMessage());
                }
            }

            @Override
            public void callHttpServiceDidFail(Integer code, String error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(PaySocialActivity.this, "对不起，请求失败:" + error, Toast.LENGTH_SHORT).show();
            }
        });

        payCategoryRequest.setJsonResolver(new JsonResolver<ClientResponse<List<PayCategory>>>(
                new TypeReference<ClientResponse<List<PayCategory>>>() {
                }));
        payCategoryRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        payCategoryRequest.setPostType(HttpRequest.PostType.RAW);
        payCategoryRequest.setParam("token", AppSingleton.getInstance().getToken());
        payCategoryRequest.setParam("insuranceType", getIntent().getStringExtra("insuranceType"));
        // Paying for someone else adds isDb "1" and that person's ID number. Paying for oneself
        // sends neither parameter.
        if (agencyBean != null) {
            payCategoryRequest.setParam("isDb", "1");
            payCategoryRequest.setParam("toIdNumber", agencyBean.getIdNumber());
        } else if (memberInfo != null) {
            payCategoryRequest.setParam("isDb", "1");
            payCategoryRequest.setParam("toIdNumber", memberInfo.getIdNumber());
        }

        // Offline, the request is never queued, so the dialog is dismissed here. The arrays stay
        // null, and tapping the level label only shows a retry toast.
        if (AndroidNetworkUtility.getNetType(this) != AndroidNetworkUtility.UNCONNECTED) {
           RequestCenter.addRequest(payCategoryRequest, this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(PaySocialActivity.this, "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void setupToolbar() {
        configureTitleBar("选择档次", true, false);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the payer label using the same priority as the ID lookup, shows the contribution year,
     * and wires the level label and the confirm button.
     */
    private void initViews() {
        AppCompatTextView payText = (AppCompatTextView) findViewById(R.id.pay_man_text);
        if (agencyBean != null) {
            payText.setVisibility(View.VISIBLE);
            payText.setText(String.format("当前缴费人：%s\n身份证号码：%s",
                    agencyBean.getUserName(), agencyBean.getIdNumber()));
        } else if (memberInfo != null) {
            payText.setVisibility(View.VISIBLE);
            payText.setText(String.format("当前缴费人：%s\n身份证号码：%s",
                    memberInfo.getUserName(), memberInfo.getIdNumber()));
        } else if ((getIntent().getStringExtra("subtitle").equals("我的医保")||
                getIntent().getStringExtra("subtitle").equals("我的灵活就业"))
                && AppSingleton.getInstance().getUserBaseInfo() != null) {
            payText.setVisibility(View.VISIBLE);
            payText.setText(String.format("当前缴费人：%s\n身份证号码：%s",
                    AppSingleton.getInstance().getUserBaseInfo().getUserName(),
                    AppSingleton.getInstance().getUserBaseInfo().getIdNumber()));
        } else {
            payText.setVisibility(View.GONE);
        }

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Type "2" shows the year after the current one and other types show the current year, so
        // in year Y the label reads Y+1 for type "2" and Y otherwise.
        Integer currentYear = getIntent().getStringExtra("insuranceType").equals("2")?
                calendar.get(Calendar.YEAR) + 1 : calendar.get(Calendar.YEAR);
        AppCompatTextView yearText = (AppCompatTextView) findViewById(R.id.social_current_year_text);
        if (yearText != null) {
            yearText.setText(String.valueOf(currentYear));
        }

        levelText = (AppCompatTextView) findViewById(R.id.social_level_text);
        levelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the dialog from opening before categories arrive, for example after an
                // offline start or a failed request.
                if (levelNames == null || levelNames.length <= 0) {
                    Toast.makeText(PaySocialActivity.this, "获取数据失败，请重试!", Toast.LENGTH_SHORT).show();
                } else {
                    showLevelDialog();
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.action_social_confirm_charge);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text 点击选择 counts as no choice made. Any other text means
                // updateSelectedLevel has run and selectedLevel points into the arrays.
                if (levelText.getText().toString().equals("点击选择")) {
                    Toast.makeText(PaySocialActivity.this, "请先选择缴费档次", Toast.LENGTH_SHORT).show();
                } else {
                    String insuranceType = getIntent().getStringExtra("insuranceType");
                    String payType = null;
                    // Maps insurance types 0, 1 and 2 to a payment name. Any other type leaves
                    // payType null.
                    if (insuranceType.equals("0")) {
                        payType = "城乡居民养老保险";
                    } else  if (insuranceType.equals("1")) {
                        payType = "灵活就业养老保险";
                    } else if (insuranceType.equals("2")) {
                        payType = "城乡居民医疗保险";
                    }
                    // The amount travels as the float's string form, so 180f is sent as "180.0".
                    // Both payer extras are forwarded even when null.
                    startActivity(new Intent(PaySocialActivity.this, PayConfirmActivity.class)
                            .putExtra("payType", payType)
                            .putExtra("payCategory", String.valueOf(levelAmounts[selectedLevel]))
                            .putExtra("agencyBean", agencyBean)
                            .putExtra("memberInfo", memberInfo)
                            .putExtra("insuranceType", insuranceType));
                }
            }
        });
    }

    /**
     * Rows show amounts only, made by concatenating each float to a string, so 180f appears as
     * 180.0. The row at selectedLevel is checked in advance.
     */
    private void showLevelDialog() {
        String[] levelStrings = new String[levelNames.length];
        for (int i = 0; i < levelStrings.length; i++) {
            levelStrings[i] = "" + levelAmounts[i];
        }
        new AlertDialog.Builder(this).setTitle("选择档次")
                .setSingleChoiceItems(levelStrings, selectedLevel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap only checks the item. selectedLevel, the label and the
                                // button change together when 确认 is pressed.
                            }
                        })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the checked row from the dialog's list rather than tracking taps.
                        // The list starts at selectedLevel, so pressing 确认 without tapping keeps
                        // the same level.
                        selectedLevel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        updateSelectedLevel();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Writes the chosen amount to the level label, the confirm button and, if the layout has it,
     * the content label. With 180f the button reads 保费缴纳(180.0).
     */
    private void updateSelectedLevel() {
        levelText.setText(String.valueOf(levelAmounts[selectedLevel]));
        AppCompatTextView levelContentText = (AppCompatTextView)findViewById(R.id.social_level_content);
        confirmButton.setText("保费缴纳(" + levelAmounts[selectedLevel] + ")");
        if (levelContentText != null) {
            levelContentText.setText(String.valueOf(levelAmounts[selectedLevel]));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the call still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
