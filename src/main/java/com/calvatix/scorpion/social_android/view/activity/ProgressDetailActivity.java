/*
 * Shows one medical reimbursement record, identified by the "recordId" extra, together with its
 * progress through five stages. Each time the screen starts, loadDetail fills the text fields, the
 * photo and the steps bar, and decides whether the remark box and the submit menu appear.
 * loadProgressLog fetches the processing log at the same time. When the record is at the fourth
 * stage, the menu calls submitConfirm with the remark; if that succeeds, both loads run again. All
 * three requests are built the same way: parameters, a Jackson TypeReference resolver, a raw post
 * with a JSON header, and a network check before queuing on RequestCenter.
 */
package com.calvatix.scorpion.social_android.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.anton46.stepsview.StepsView;
import com.quavetor.android.androidlibrary.utility.LogUtility;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.github.oliveiradev.image_zoom.lib.widget.ImageZoom;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.MedicineRecordBean;
import com.calvatix.scorpion.social_android.bean.UserMedicalProgressLogBean;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.DuplicateLoginError;
import com.calvatix.scorpion.social_android.view.activity.ui.Base3Activity;
import com.squareup.picasso.Picasso;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProgressDetailActivity extends Base3Activity {
    /**
     * Shown only while the status equals STATUS_NAMES[3]; its text is sent as the "remark"
     * parameter.
     */
    private AppCompatEditText remarkInput;

    private AppCompatTextView processNoView;
    private AppCompatTextView personNoView;
    private AppCompatTextView nameView;
    private AppCompatTextView sumView;
    private AppCompatTextView bankNoView;
    private AppCompatTextView stateView;

    private ImageZoom photoView;

    /**
     * Its completed position is set from the index of the status within STATUS_NAMES.
     */
    private StepsView stepsView;

    /**
     * Status strings as the server sends them, matched with equals. An entry's index becomes the
     * completed step, and index 3 turns on the confirm flow. The five entries line up with the
     * five labels set in initViews.
     */
    private static final String[] STATUS_NAMES = {"待提交", "待审核", "待复核", "待确认", "已完成"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress_detail);

        configureTitleBar("报销进度", true, true);
        setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after setContentView, because findViewById needs the inflated layout.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the record each time the screen becomes
        // visible again. The two requests are independent, so either one may finish first.
        loadDetail();
        loadProgressLog();
    }

    /**
     * 提交进度查询请求
     */
    private void loadProgressLog() {
        String progressLogURL = "https://server.example/api/userMedicalProgress/handleInfo";
        HttpRequest request = new HttpRequest<List<UserMedicalProgressLogBean>>(progressLogURL, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidFail(Integer httpStatusCode, String errorMessage) {
                Toast.makeText(ProgressDetailActivity.this, "获取处理过程信息失败,请返回重试", Toast.LENGTH_SHORT).show();
                LogUtility.e("获取详情失败" + errorMessage);
            }

            @Override
            public void callHttpServiceDidDone(Object entity) {
                ClientResponse<List<UserMedicalProgressLogBean>> response = (ClientResponse<List<UserMedicalProgressLogBean>>) entity;
                handleResponse(response);
            }

            /**
             * 详情数据
             * @param response response
             */
            public void handleResponse(ClientResponse<List<UserMedicalProgressLogBean>> response) {
                // Result code 0 means success. Any other code only shows the server message; this
                // listener does not check the token the way submitConfirm does.
                if (response.getResultCode() == 0) {
                    List<UserMedicalProgressLogBean> progressLog = response.getData();
                    // Reverses the list in place, so the entry that came last sits at index 0. The
                    // loop skips that entry and formats each remaining createTime as yyyy-MM-dd
                    // HH:mm:ss.
                    Collections.reverse(progressLog);
                    for (int i = 0; i < progressLog.size(); i++) {
                        if (i == 0) {
                            continue;
                        }
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        String dateString = dateFormat.format(progressLog.get(i).getCreateTime());
                    }
                } else {
                    Toast.makeText(ProgressDetailActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // The record id defaults to -1 when the extra is absent; the session token comes from
        // AppSingleton.
        request.setParam("id", getIntent().getLongExtra("recordId", -1));
        request.setParam("token", AppSingleton.getInstance().getToken());
        // The anonymous TypeReference subclass keeps the full generic type, so Jackson builds a
        // ClientResponse holding a List of log beans rather than raw maps.
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<List<UserMedicalProgressLogBean>>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        // Without a network nothing is queued and only a toast appears; the views keep whatever
        // they showed before.
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提交确认包含附加消息
     */
    private void submitConfirm() {
        // Called only from the menu listener set in loadDetail, which has already rejected an
        // empty remark.
        String confirmURL = "https://server.example/api/userMedicalProgress/confirm";
        HttpRequest request = new HttpRequest<MedicineRecordBean>(confirmURL, new HttpServiceListener() {
            @Override
            public void callHttpServiceDidFail(Integer httpStatusCode, String errorMessage) {
                Toast.makeText(ProgressDetailActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                LogUtility.e("提交失败" + errorMessage);
            }

            @Override
            public void callHttpServiceDidDone(Object entity) {
                ClientResponse<MedicineRecordBean> response = (ClientResponse<MedicineRecordBean>) entity;
                handleResponse(response);
            }

            /**
             * 确认结果
             * @param response response
             */
            public void handleResponse(ClientResponse<MedicineRecordBean> response) {
                // Success reloads both the detail and the log, so the new status, steps and menu
                // state are shown.
                if (response.getResultCode() == 0) {
                    loadDetail();
                    loadProgressLog();

                } else {
                    // Only this exact message hands off to DuplicateLoginError; any other failure
                    // message is shown as a toast.
                    if (response.getMessage().equals("token is error")) {
                        DuplicateLoginError.handle(ProgressDetailActivity.this);
                    } else {
                        Toast.makeText(ProgressDetailActivity.this, response.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        request.setParam("id", getIntent().getLongExtra("recordId", -1));
        request.setParam("token", AppSingleton.getInstance().getToken());
        request.setParam("remark", remarkInput.getText().toString());
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<MedicineRecordBean>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获得该报账信息并显示
     */
    private void loadDetail() {
        // Unlike the other two requests, this one sends only the record id and no token.
        String loadDetailURL = "https://server.example/api/userMedicalProgress/load";
        HttpRequest request = new HttpRequest<MedicineRecordBean>(loadDetailURL,
                new HttpServiceListener() {
                    @Override
                    public void callHttpServiceDidFail(Integer httpStatusCode, String errorMessage) {
                        Toast.makeText(ProgressDetailActivity.this, "获取详情失败,请返回重试", Toast.LENGTH_SHORT).show();
                        LogUtility.e("获取详情失败" + errorMessage);
                    }

                    @Override
                    public void callHttpServiceDidDone(Object entity) {
                        ClientResponse<MedicineRecordBean> response = (ClientResponse<MedicineRecordBean>) entity;
                        handleResponse(response);
                    }

                    /**
                     * 详情数据
                     * @param response response
                     */
                    public void handleResponse(ClientResponse<MedicineRecordBean> response) {
                        if (response.getResultCode() == 0) {
                            MedicineRecordBean detail = response.getData();
                            // Each field is written only when its value is present; a missing
                            // value leaves the view's previous text in place.
                            if (!TextUtils.isEmpty(detail.getCode())) {
                                processNoView.setText("报销编号：" + detail.getCode());
                            }
                            if (detail.getIdNumber() != null) {
                                personNoView.setText("个人编号：" + detail.getIdNumber());
                            }
                            if (detail.getUserName() != null) {
                                nameView.setText("姓        名：" + detail.getUserName());
                            }
                            if (detail.getMoney() != null) {
                                sumView.setText("报销总额：" + detail.getMoney());
                            }
                            if (!TextUtils.isEmpty(detail.getBankCard())) {
                                String bankCard = detail.getBankCard();
                                // Keeps the first 4 and the last characters from index 12 on. For
                                // example, "1234567890123456789" becomes "1234********3456789".
                                bankCard = bankCard.substring(0, 4) + "********" + bankCard.substring(12, bankCard.length());
                                bankNoView.setText("银行卡号：" + bankCard);
                            }
                            stateView.setText("状        态：" + detail.getStatus());


                            if (!TextUtils.isEmpty(detail.getImage_url())) {
                                Picasso.with(ProgressDetailActivity.this).load(detail.getImage_url()).into(photoView);
                            }


                            // At the fourth status, the remark box and a "提交" menu item appear,
                            // and a tap validates the remark before submitting. At any other
                            // status, both are hidden or cleared.
                            if (detail.getStatus() != null) {
                                if (detail.getStatus().equals(STATUS_NAMES[3])) {
                                    remarkInput.setVisibility(View.VISIBLE);
                                    setMenuText("提交");
                                    setMenuListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (TextUtils.isEmpty(remarkInput.getText())) {
                                                Toast.makeText(ProgressDetailActivity.this, "备注不能为空", Toast.LENGTH_SHORT).show();
                                            } else {
                                                submitConfirm();
                                            }
                                        }
                                    });
                                } else {
                                    remarkInput.setVisibility(View.GONE);
                                    setMenuText("");
                                }
                                // Asks for the options menu to be rebuilt so the changed menu text
                                // and listener take effect.
                                getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
                                invalidateOptionsMenu();
                                supportInvalidateOptionsMenu();

                                // Example: a status equal to STATUS_NAMES[2] draws the bar with
                                // position 2 completed. A status that matches no entry leaves the
                                // bar as it was.
                                for (int i = 0; i < STATUS_NAMES.length; i++) {
                                    if (detail.getStatus().equals(STATUS_NAMES[i])) {
                                        stepsView.setCompletedPosition(i).drawView();
                                    }
                                }
                            } else {
                                // A null status hides the remark box and draws the bar at the
                                // first step; the menu text is not touched here.
                                remarkInput.setVisibility(View.GONE);
                                stepsView.setCompletedPosition(0).drawView();
                            }

                        } else {
                            Toast.makeText(ProgressDetailActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        request.setParam("id", getIntent().getLongExtra("recordId", -1));
        request.setJsonResolver(new JsonResolver<>(new TypeReference<ClientResponse<MedicineRecordBean>>() {
        }));
        request.setPostType(HttpRequest.PostType.RAW);
        request.putHeader("Content-Type", "application/json;charset=UTF-8");
        if (AndroidNetworkUtility.isNetworkAvailable(this)) {
            RequestCenter.addRequest(request, this);
        } else {
            Toast.makeText(this, "您的网络状况不佳，请检查后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        stepsView = (StepsView) findViewById(R.id.steps_view);
        // Five labels, one per STATUS_NAMES entry by index, drawn once with no step completed
        // until a detail response arrives.
        stepsView.setLabels(new String[]{"已受理", "审核中", "复核中", "确认中", "已完成"})
                .setBarColorIndicator(ContextCompat.getColor(this, R.color.gray_active_icon))
                .setProgressColorIndicator(ContextCompat.getColor(this, R.color.blue_light))
                .setLabelColorIndicator(ContextCompat.getColor(this, R.color.gray_dark))
                .drawView();

        processNoView = (AppCompatTextView) findViewById(R.id.process_detail_no);
        personNoView = (AppCompatTextView) findViewById(R.id.process_detail_person_no);
        nameView = (AppCompatTextView) findViewById(R.id.process_detail_name);
        sumView = (AppCompatTextView) findViewById(R.id.process_detail_sum);
        bankNoView = (AppCompatTextView) findViewById(R.id.process_detail_bank_no);
        stateView = (AppCompatTextView) findViewById(R.id.process_detail_state);

        remarkInput = (AppCompatEditText) findViewById(R.id.process_detail_remark);

        photoView = (ImageZoom) findViewById(R.id.process_detail_photos);
    }
}
