/*
 * Shows the social-insurance card summary: a login label, pension and medical account figures, and
 * shortcut buttons to record, schedule and profile screens. Every onResume rebuilds the listeners
 * and calls updateAccountInfo, which draws from the SocialCardInfo cached in AppSingleton or, when
 * nothing is cached, fetches it with requestAccountInfo and caches the result. Navigation buttons
 * first pass OthersUtils.checkLogin, and the medical-record buttons also ask the server for pay
 * categories in checkMedicalInsurance before opening RecordQueryActivity. The fields rootView,
 * progressDialog and refreshLayout are shared by every handler and network callback.
 */
package com.calvatix.scorpion.social_android.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.PayCategory;
import com.calvatix.scorpion.social_android.bean.SocialCardInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.util.OthersUtils;
import com.calvatix.scorpion.social_android.view.activity.PersonalInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.RecordQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ScheduleQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.List;

public class SocialCardFragment extends BaseFragment {

    /**
     * Set in onCreateView and used by every view lookup, so initViews and the request callbacks
     * assume onCreateView has already run.
     */
    private View rootView;
    /**
     * Replaced on each initViews call. Callbacks read this field when they fire, so they dismiss
     * whichever dialog is current at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Assigned in initViews. updateAccountInfo dereferences it, so it must not run before
     * initViews.
     */
    private SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's XML layout params are not resolved
        // against the container. The view is kept for later lookups.
        rootView = inflater.inflate(R.layout.fragment_social_card, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are rebuilt on each resume so that the login label reflects a login done in
        // another activity and the account figures are re-rendered.
        initViews();
    }


    private void initViews() {
        // A fresh dialog is created on every resume; the earlier instance is simply dropped from
        // the field.
        progressDialog = DialogUtility.createProgressDialog(getContext(), "请稍候...");
        final AppCompatTextView loginText = (AppCompatTextView) rootView.findViewById(R.id.action_bar_login);
        // When logged in, the label shows the stored user name (empty if none was saved) and opens
        // PersonalInfoActivity. Otherwise it shows a login prompt and opens
        // VerifyIdNumberActivity.
        if (AppSingleton.getInstance().getLoggedIn()) {
            final SharedPreferences sharedPreferences = getActivity().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
            loginText.setText(sharedPreferences.getString("userName", ""));
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), PersonalInfoActivity.class));
                }
            });
        } else {
            loginText.setText("登录");
            loginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), VerifyIdNumberActivity.class));
                }
            });
        }
        // pension_record and pension_record_tab have identical handlers. After checkLogin passes,
        // the pension flag in the cached user base info decides between a toast and
        // RecordQueryActivity, which is opened without an insuranceType extra.
        rootView.findViewById(R.id.pension_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (OthersUtils.checkLogin(getContext(), null)) {

                    if (!AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild()) {
                        Toast.makeText(getActivity(), "您不是养老保险人员", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getContext(), RecordQueryActivity.class));
                    }

                }
            }
        });

        rootView.findViewById(R.id.pension_record_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {

                    if (!AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild()) {
                        Toast.makeText(getActivity(), "您不是养老保险人员", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(getContext(), RecordQueryActivity.class));
                    }

                }
            }
        });

        // Unlike the pension buttons, the medical buttons check no local flag. They ask the server
        // through checkMedicalInsurance.
        rootView.findViewById(R.id.medicine_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {
                    checkMedicalInsurance();
                }
            }
        });

        rootView.findViewById(R.id.medicine_record_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {
                    checkMedicalInsurance();
                }
            }
        });

        // The schedule query needs only a passed login check, with no insurance check.
        rootView.findViewById(R.id.process_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {

                    startActivity(new Intent(getContext(), ScheduleQueryActivity.class));

                }
            }
        });

        rootView.findViewById(R.id.process_query_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OthersUtils.checkLogin(getContext(), null)) {
                    startActivity(new Intent(getContext(), ScheduleQueryActivity.class));
                }
            }
        });

        // Pull-to-refresh cycles through three colours, and each pull re-runs updateAccountInfo.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.social_card_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorGreen, R.color.colorOrange, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateAccountInfo();
            }
        });
        // Populates the figures once per resume without waiting for a pull.
        updateAccountInfo();
    }

    /**
     * Renders the cached card info when logged in, or starts a request when the cache is empty.
     * Both branches stop the pull spinner at once, even while a request is still in flight; the
     * progress dialog covers the wait instead.
     */
    private void updateAccountInfo() {
        if (AppSingleton.getInstance().getLoggedIn()) {
            if (AppSingleton.getInstance().getSocialCardInfo() == null) {
                requestAccountInfo();
            } else {
                SocialCardInfo socialCardInfo = AppSingleton.getInstance().getSocialCardInfo();
                ((AppCompatTextView) rootView.findViewById(R.id.user_account_balance)).setText("账户余额:" + socialCardInfo.getBasicMoney());
                ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_year)).setText("累计缴费年限:" + socialCardInfo.getBasicPayYear());
                // Chooses which status label to show. A pay status starting with "-", for example
                // "-1", switches the label to the monthly certification and displays
                // basicCertification; any other value, including an empty string, is shown as the
                // yearly pay status. This cached path does not touch the three medicine progress
                // views, so they keep their previous text.
                if (socialCardInfo.getBasicPayStatus().startsWith("-")) {
                    ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_status)).setText("本月待遇审报状态:" + socialCardInfo.getBasicCertification());
                } else {
                    ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_status)).setText("本年保费缴纳状态:" + socialCardInfo.getBasicPayStatus());
                }
                ((AppCompatTextView) rootView.findViewById(R.id.medicine_balance)).setText("账户余额:" + socialCardInfo.getMedicalMoney());
                ((AppCompatTextView) rootView.findViewById(R.id.medical_pay_year)).setText("累计缴费年限:" + socialCardInfo.getMedicalPayYear());
                ((AppCompatTextView) rootView.findViewById(R.id.medical_pay_status)).setText("本年保费缴纳状态:" + socialCardInfo.getMedicalPayStatus());
            }
            // Clears the spinner whether or not a request was started.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Shows the dialog unless it is already up, then builds a request carrying only the token. The
     * response is parsed into ClientResponse<SocialCardInfo> through a Jackson TypeReference.
     */
    private void requestAccountInfo() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        HttpRequest<ClientResponse<SocialCardInfo>> httpRequest = new HttpRequest<>("https://social.example/api/user/getUserAllAccountInfo", new HttpServiceListener<ClientResponse<SocialCardInfo>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<SocialCardInfo> clientResponse) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A result code of 0 means success. The data is cached first so that later
                // updateAccountInfo calls render it without another request.
                if (clientResponse.getResultCode() == 0) {
                    AppSingleton.getInstance().setSocialCardInfo(clientResponse.getData());
                    ((AppCompatTextView) rootView.findViewById(R.id.user_account_balance)).setText("账户余额:" + clientResponse.getData().getBasicMoney());
                    ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_year)).setText("累计缴费年限:" + clientResponse.getData().getBasicPayYear());
                    // Here an empty status also selects the certification label, in addition to a
                    // "-" prefix.
                    if (clientResponse.getData().getBasicPayStatus().equals("") || clientResponse.getData().getBasicPayStatus().startsWith("-")) {
                        ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_status)).setText("本月待遇审报状态:" + clientResponse.getData().getBasicCertification());
                    } else {
                        ((AppCompatTextView) rootView.findViewById(R.id.basic_pay_status)).setText("本年保费缴纳状态:" + clientResponse.getData().getBasicPayStatus());
                    }
                    ((AppCompatTextView) rootView.findViewById(R.id.medicine_balance)).setText("账户余额:" + clientResponse.getData().getMedicalMoney());
                    ((AppCompatTextView) rootView.findViewById(R.id.medical_pay_year)).setText("累计缴费年限:" + clientResponse.getData().getMedicalPayYear());
                    ((AppCompatTextView) rootView.findViewById(R.id.medical_pay_status)).setText("本年保费缴纳状态:" + clientResponse.getData().getMedicalPayStatus());
                    // Each medical progress view is overwritten only when its field is non-empty;
                    // otherwise the text already in the layout stays.
                    if (!TextUtils.isEmpty(clientResponse.getData().getMedicalProgressCode())) {
                        ((AppCompatTextView) rootView.findViewById(R.id.medicine_code)).setText("医保报销编号:" + clientResponse.getData().getMedicalProgressCode());
                    }
                    if (!TextUtils.isEmpty(clientResponse.getData().getMedicalProgressTime())) {
                        ((AppCompatTextView) rootView.findViewById(R.id.medicine_update_time)).setText("更新时间:" + clientResponse.getData().getMedicalProgressTime());
                    }
                    if (!TextUtils.isEmpty(clientResponse.getData().getMedicalProgressStatus())) {
                        ((AppCompatTextView) rootView.findViewById(R.id.medicine_status)).setText("最新状态:" + clientResponse.getData().getMedicalProgressStatus());
                    }

                } else {
                    // For a non-zero result code, the server message is shown and logged. The
                    // cache stays empty, so the next refresh requests again.
                    Toast.makeText(getActivity(), clientResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    LogUtility.e(clientResponse.getMessage());
                }

            }

            @Override
            public void callHttpServiceDidFail(Integer status, String message) {
                // On a transport failure the dialog is closed, a generic failure toast is shown,
                // and the detailed message goes only to the log.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), "获取账户信息失败", Toast.LENGTH_SHORT).show();
                LogUtility.e("获取账户信息失败:" + message);
            }
        });
        // The token comes from AppSingleton. Parser, post type and header are all set before the
        // request is queued.
        httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<SocialCardInfo>>(new TypeReference<ClientResponse<SocialCardInfo>>() {
        }));
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        // -1 means no network connection
        if (AndroidNetworkUtility.getNetType(getContext()) != AndroidNetworkUtility.UNCONNECTED) {
            // Queued only when some network type is reported.
            RequestCenter.addRequest(httpRequest, this);
        } else {
            // When offline, no callback will run, so the dialog shown above must be closed here
            // and a retry hint shown.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks the pay-category endpoint whether the user has a medical account. On success with null
     * data it shows a toast. Any non-null list, even an empty one, opens RecordQueryActivity with
     * insuranceType "2". A non-zero result code only closes the dialog, with no message.
     */
    private void checkMedicalInsurance() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        HttpRequest<ClientResponse<List<PayCategory>>> httpRequest = new HttpRequest<>("https://social.example/api/userPayPension/getPayCateGory", new HttpServiceListener<ClientResponse<List<PayCategory>>>() {
            @Override
            public void callHttpServiceDidDone(ClientResponse<List<PayCategory>> listClientResponse) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (listClientResponse.getResultCode() == 0) {
                    if (listClientResponse.getData() == null) {
                        Toast.makeText(getContext(), "您不是医疗保险的账户!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The extra matches the insuranceType parameter sent below, so the record
                        // screen opens for the same insurance type that was checked.
                        startActivity(new Intent(getContext(), RecordQueryActivity.class).putExtra("insuranceType", "2"));
                    }

                }
            }

            @Override
            public void callHttpServiceDidFail(Integer status, String message) {
                // The failure toast includes the transport message, unlike the account request,
                // which only logs it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getContext(), "对不起，请求失败:" + message, Toast.LENGTH_SHORT).show();
            }
        });
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<List<PayCategory>>>(new TypeReference<ClientResponse<List<PayCategory>>>() {
        }));
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        // Sends "2" as the insuranceType alongside the token. The same value goes into the intent
        // extra on success.
        httpRequest.setParam("insuranceType", "2");
        // -1 means no network connection
        if (AndroidNetworkUtility.getNetType(getContext()) != AndroidNetworkUtility.UNCONNECTED) {
            // Same offline rule as requestAccountInfo: queue only when a network is reported.
            RequestCenter.addRequest(httpRequest, this);
        } else {
            // Offline, the callbacks never run, so the dialog shown at the start must be dismissed
            // here.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), "您的网络状况不佳，请稍后重试", Toast.LENGTH_SHORT).show();
        }

    }

}
