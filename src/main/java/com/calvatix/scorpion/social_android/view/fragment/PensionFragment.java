/*
 * Builds the pension insurance screen: it inflates the layout, creates one shared progress dialog
 * and attaches click handlers to its entries. Which handlers are attached depends on the stored
 * "isDb" flag: when it is true, the five benefit and payment entries open AgencyActivity;
 * otherwise routing uses AppSingleton's user base info and values cached in SharedPreferences.
 * When the flexible-employment entries find no cached employee level, they request it from the
 * server, store it and then run the same handler again. The resident payment entry does the same
 * with a stored user status, which verifyNewInsuredStatus fills from an id-number check. The
 * progress dialog is shown before each request and dismissed on every path that ends it.
 */
package com.calvatix.scorpion.social_android.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavetor.android.androidlibrary.utility.DialogUtility;
import com.fasterxml.jackson.core.type.TypeReference;
import com.calvatix.scorpion.social_android.Constants;
import com.calvatix.scorpion.social_android.R;
import com.calvatix.scorpion.social_android.bean.FlexibleAccountInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.util.OthersUtils;
import com.calvatix.scorpion.social_android.view.activity.AgencyActivity;
import com.calvatix.scorpion.social_android.view.activity.CompleteUserInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.NewUserTipActivity;
import com.calvatix.scorpion.social_android.view.activity.PayActivity;
import com.calvatix.scorpion.social_android.view.activity.PaySocialActivity;
import com.calvatix.scorpion.social_android.view.activity.PolicyDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.RetireAuthenticationActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.quavetor.android.androidlibrary.entity.ClientResponse;
import com.quavetor.android.androidlibrary.net.HttpRequest;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.androidlibrary.net.json.JsonResolver;
import com.quavetor.android.androidlibrary.net.listener.HttpServiceListener;
import com.quavetor.android.androidlibrary.utility.AndroidNetworkUtility;
import com.quavetor.android.androidlibrary.utility.LogUtility;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 养老保险
 */

public class PensionFragment extends BaseFragment {
    // 请求完成后要继续执行的动作
    private static final int ACTION_PAY = 1008611;
    /**
     * Passed as actionCode so the account-info callback knows to re-run handleFlexibleAuth rather
     * than handleFlexiblePay. In verifyNewInsuredStatus, any code other than ACTION_PAY, including
     * this one, leads to the toast branch.
     */
    private static final int ACTION_AUTH = 1008612;

    /**
     * Created in onCreateView and shared by both request methods. Every dismiss is guarded by
     * isShowing, so a path that has already closed it does not close it again.
     */
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the container is not used as a parent, so layout params
        // declared on the layout's root element are not applied; the fragment framework attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_pension, null);
        // The dialog must exist before any handler runs, which is why it is created before
        // initClickListeners attaches the handlers that use it.
        progressDialog = DialogUtility.createProgressDialog(getContext(), "正在处理...");
        initClickListeners(view);
        return view;
    }

    /**
     * Attaches every click handler on the inflated view. The two policy entries and the
     * new-resident entry get the same handler in every case. The five benefit and payment entries
     * get handlers that depend on the isDb flag and, when that flag is false, on the user's
     * pension state.
     */
    private void initClickListeners(View view) {
        view.findViewById(R.id.policy1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // policyType "0" selects the first policy page; the second entry below sends "1"
                // to the same activity.
                startActivity(new Intent(getContext(), PolicyDetailActivity.class).putExtra("policyType", "0"));
            }
        });

        view.findViewById(R.id.policy2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), PolicyDetailActivity.class).putExtra("policyType", "1"));
            }
        });

        /**
         * 城乡居民、灵活就业、企业职工 的养老保险
         */
        final LinearLayout mResidentSocialAuth = (LinearLayout) view.findViewById(R.id
                .residents_social_auth);

        final LinearLayout mEmploymentSocialAuth = (LinearLayout) view.findViewById(R.id
                .employment_social_auth);

        final LinearLayout mResidentSocialPay = (LinearLayout) view.findViewById(R.id.residents_pay);
        final LinearLayout mEmploymentPay = (LinearLayout) view.findViewById(R.id.employment_pay);
        final LinearLayout mEnterpriseSocialAuth = (LinearLayout) view.findViewById(R.id
                .enterprise_pension);

        // The flag is read once, when the view is created, so a later change to "isDb" only takes
        // effect when the view is created again. A missing key counts as true.
        SharedPreferences newUserPreferences = getActivity().getSharedPreferences
                ("user_id_preference", Context.MODE_PRIVATE);
        boolean isDb = newUserPreferences.getBoolean("isDb", true);
        if (isDb) {
            mResidentSocialAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Benefit-declaration entries pass null to checkLogin, while payment entries
                    // pass "0" for residents and "1" for flexible employment; the activity opens
                    // only when checkLogin returns true.
                    if (OthersUtils.checkLogin(getContext(), null)) {
                        // In this branch, agencyType "1" marks the benefit-declaration entries and
                        // "0" the payment entries, and subTitle tells the residents,
                        // flexible-employment and enterprise groups apart.
                        startActivity(new Intent(getContext(), AgencyActivity.class)
                                .putExtra("title", "待遇审报").putExtra("subTitle", "城乡居民")
                                .putExtra("agencyType", "1"));
                    }
                }
            });

            //城乡居民-我的缴纳
            mResidentSocialPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OthersUtils.checkLogin(getContext(), "0")) {
                        startActivity(new Intent(getContext(), AgencyActivity.class)
                                .putExtra("title", "保费缴纳").putExtra("subTitle", "城乡居民")
                                .putExtra("agencyType", "0"));
                    }
                }
            });

            mEmploymentSocialAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OthersUtils.checkLogin(getContext(), null)) {
                        startActivity(new Intent(getContext(), AgencyActivity.class)
                                .putExtra("title", "待遇审报").putExtra("subTitle", "灵活就业")
                                .putExtra("agencyType", "1"));
                    }
                }
            });
            mEmploymentPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OthersUtils.checkLogin(getContext(), "1")) {
                        startActivity(new Intent(getContext(), AgencyActivity.class)
                                .putExtra("title", "保费缴纳").putExtra("subTitle", "灵活就业")
                                .putExtra("agencyType", "0"));
                    }
                }
            });
            //企业职工
            mEnterpriseSocialAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the only button in this branch that opens its screen without an
                    // checkLogin check.
                    startActivity(new Intent(getContext(), AgencyActivity.class)
                            .putExtra("title", "待遇审报").putExtra("subTitle", "企业职工")
                            .putExtra("agencyType", "1"));
                }
            });

        } else {
            // 养老认证无效或用户等级不为 "0" 时可进行待遇审报
            if (AppSingleton.getInstance().getUserBaseInfo() != null && (!
                    AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild() || !AppSingleton
                    .getInstance().getUserBaseInfo().getYanglao_userLevel().equals("0"))) {
                // Reached only when user base info exists. A null user base info falls to the else
                // branch, the same as valid info with level "0".
                mResidentSocialAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OthersUtils.checkLogin(getContext(), null)) {
                            // RetireAuthenticationActivity receives a title and a "subtitle" extra
                            // but no agencyType, unlike the AgencyActivity intents of the isDb
                            // branch.
                            startActivity(new Intent(getContext(), RetireAuthenticationActivity.class)
                                    .putExtra("title", "待遇审报").putExtra("subtitle",
                                            "城乡居民"));
                        }
                    }
                });
                //城镇居民-我的缴纳
                mResidentSocialPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OthersUtils.checkLogin(getContext(), null)) {
                            // In this branch, residents may declare benefits but not pay, so after
                            // login the payment entry only shows this message.
                            Toast.makeText(getContext(), "您不是保费缴纳用户,请核对", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                mResidentSocialAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (OthersUtils.checkLogin(getContext(), null)) {
                            // The mirror case: users with valid pension info and level "0" may pay
                            // but not declare, so the declaration entry only shows a message.
                            Toast.makeText(getContext(), "您不是待遇审报用户,请核对", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                mResidentSocialPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // userStatus defaults to -1 when it has never been stored.
                        // verifyNewInsuredStatus writes UserStatus ordinals, which are never
                        // negative, so after one successful check later taps no longer reach the
                        // -1 case.
                        SharedPreferences preferences = getContext().getSharedPreferences("user_id_preference",
                                Context.MODE_PRIVATE);
                        int userStatus = preferences.getInt("userStatus", -1);
                        switch (userStatus) {
                            case 0:
                                Toast.makeText(getActivity(), "请到新参保，完善您的个人信息", Toast.LENGTH_SHORT).show();
                                break;
                            case -1:
                                // The first tap with no stored status runs the id-number check,
                                // which stores the status and, for a user who is not new, opens
                                // PayActivity straight away.
                                verifyNewInsuredStatus(ACTION_PAY);
                                break;
                            default:
                                // Only this default case checks login; the 0 and -1 cases run
                                // without it.
                                if (OthersUtils.checkLogin(getContext(), "0")) {
                                    startActivity(new Intent(getContext(), PayActivity.class)
                                            .putExtra("title", "保费缴纳").putExtra("subtitle",
                                                    "我的缴纳"));
                                }
                                break;
                        }
                    }
                });
            }
            mEmploymentSocialAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OthersUtils.checkLogin(getContext(), null)) {
                        // Login is checked here, before handleFlexibleAuth, so the handler and its
                        // possible re-run after the account request assume a logged-in user.
                        handleFlexibleAuth();
                    }
                }
            });

            mEmploymentPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OthersUtils.checkLogin(getContext(), "1")) {
                        handleFlexiblePay();
                    }
                }
            });
        }
        //新居民养老保险
        view.findViewById(R.id.new_residents_pension).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the new-resident tip screen without a login check, whatever the isDb flag
                // says.
                startActivity(new Intent(getContext(), NewUserTipActivity.class));
            }
        });
    }

    /**
     * Dispatches on the cached employee level, which defaults to "-1" when unset. "0" opens
     * PaySocialActivity, "1" shows a message, and "-1" fetches the level. Example: on a first tap
     * nothing is cached, so the level is "-1" and the request runs; if the server returns "0", the
     * callback stores it and calls this method again, which now opens PaySocialActivity. Any other
     * level does nothing.
     */
    private void handleFlexiblePay() {
        String employeeLevel = getActivity().getSharedPreferences("employee_preference", Context.MODE_PRIVATE)
                .getString("employee_level", "-1");

        //灵活人员
        if (employeeLevel.equals("0")) {
            // insuranceType "1" is sent together with the flexible-employment subtitle.
            startActivity(new Intent(getContext(), PaySocialActivity.class)
                    .putExtra("title", "待遇审报").putExtra("subtitle", "灵活就业").putExtra("insuranceType", "1"));
        } else if (employeeLevel.equals("1")) {
            Toast.makeText(getActivity(), "您是审报人员，暂无此项功能", Toast.LENGTH_SHORT).show();
        } else if (employeeLevel.equals("-1")) {
            requestFlexibleAccountInfo(ACTION_PAY);
        }
    }

    /**
     * Mirror of handleFlexiblePay with the roles swapped: level "1" opens
     * RetireAuthenticationActivity, "0" shows a message, "-1" fetches the level and re-runs this
     * method, and any other value does nothing.
     */
    private void handleFlexibleAuth() {
        String employeeLevel = getActivity().getSharedPreferences("employee_preference", Context.MODE_PRIVATE)
                .getString("employee_level", "-1");
        //审报人员
        if (employeeLevel.equals("1")) {
            startActivity(new Intent(getContext(), RetireAuthenticationActivity.class)
                    .putExtra("title", "待遇审报").putExtra("subtitle", "灵活就业"));
        } else if (employeeLevel.equals("0")) {
            Toast.makeText(getActivity(), "您是缴费人员，暂无此项功能", Toast.LENGTH_SHORT).show();
        } else if (employeeLevel.equals("-1")) {
            requestFlexibleAccountInfo(ACTION_AUTH);
        }
    }

    /**
     * Posts the session token as a raw JSON body and parses the reply into a ClientResponse of
     * FlexibleAccountInfo. The request is queued only when a network connection exists; otherwise
     * the dialog is closed and a message is shown. actionCode is carried into the callback to
     * choose which handler re-runs.
     */
    private void requestFlexibleAccountInfo(final int actionCode) {
        progressDialog.show();
        HttpRequest<ClientResponse<FlexibleAccountInfo>> httpRequest = new HttpRequest<>(
                "https://si.example/api/userFiexibleInsurance/getFiexibleAccountInfo",
                new HttpServiceListener<ClientResponse<FlexibleAccountInfo>>() {
                    @Override
                    public void callHttpServiceDidDone(ClientResponse<FlexibleAccountInfo> clientResponse) {
                        // Success delegates to handleAccountInfo, the anonymous listener's own
                        // method, which also closes the dialog.
                        handleAccountInfo(clientResponse);
                    }

                    @Override
                    public void callHttpServiceDidFail(Integer statusCode, String errorMessage) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On transport failure nothing is stored, so the level stays "-1" and the
                        // next tap requests again.
                        Toast.makeText(getActivity(), "验证您的信息失败，请重试...", Toast.LENGTH_SHORT).show();
                        LogUtility.e("获取灵活就业人员信息失败:" + errorMessage);
                    }

                    public void handleAccountInfo(ClientResponse<FlexibleAccountInfo> clientResponse) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A result code of 0 counts as success; any other code shows the server's
                        // message.
                        if (clientResponse.getResultCode() == 0) {
                            SharedPreferences.Editor editor = getActivity()
                                    .getSharedPreferences("employee_preference", Context.MODE_PRIVATE).edit();
                            editor.putString("employee_level", clientResponse.getData().getUserLevel());
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the handler called next already reads the new
                            // level.
                            editor.apply();

                            if (actionCode == ACTION_AUTH) {
                                handleFlexibleAuth();
                            } else if (actionCode == ACTION_PAY) {
                                handleFlexiblePay();
                            }
                        } else {
                            // Because nothing is stored on a non-zero result, the cached level
                            // stays "-1" and the next tap repeats the request.
                            Toast.makeText(getActivity(), clientResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            LogUtility.e(clientResponse.getMessage());
                        }
                    }
                });
        httpRequest.setParam("token", AppSingleton.getInstance().getToken());
        // The anonymous TypeReference subclass keeps the full generic type at runtime, so Jackson
        // can build ClientResponse<FlexibleAccountInfo> instead of a raw map.
        httpRequest.setJsonResolver(new JsonResolver<ClientResponse<FlexibleAccountInfo>>
                (new TypeReference<ClientResponse<FlexibleAccountInfo>>() {
                }));
        httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
        httpRequest.setPostType(HttpRequest.PostType.RAW);
        if (AndroidNetworkUtility.getNetType(getContext()) != AndroidNetworkUtility.UNCONNECTED) {
            // The fragment itself is passed as the request's second argument;
            // verifyNewInsuredStatus passes the string "verifyIsNew" in the same position.
            RequestCenter.addRequest(httpRequest, this);
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getActivity(), "请检查您的网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the "userId" stored in user_id_preference as the id number. With a network connection
     * and a non-blank id, it asks the server whether the user is newly insured and stores the
     * answer as userStatus. With a blank id, it sends the user back to id verification. actionCode
     * decides whether a user who is not new goes on to payment.
     */
    private void verifyNewInsuredStatus(final int actionCode) {
        // The dialog opens before the id number and network checks, and each branch below closes
        // it: the no-network and missing-id branches directly, and the request branch in its
        // callbacks.
        progressDialog.show();
        final SharedPreferences prefs = getContext().getSharedPreferences("user_id_preference", Context.MODE_PRIVATE);
        String idNumber = prefs.getString("userId", "");

        // The network is checked before the id number, so with no connection the missing-id alert
        // never appears.
        if (AndroidNetworkUtility.getNetType(getActivity()) != AndroidNetworkUtility.UNCONNECTED) {
            // isNotBlank rejects the empty default as well as whitespace-only values, so both lead
            // to the id-verification alert.
            if (StringUtils.isNotBlank(idNumber)) {
                HttpRequest<ClientResponse<Map<String, Object>>> httpRequest =
                        new HttpRequest<>("https://si.example/api/userStatus/verifyIdNumber", new
                                HttpServiceListener<ClientResponse<Map<String, Object>>>() {
                                    @Override
                                    public void callHttpServiceDidDone(ClientResponse<Map<String, Object>>
                                            mapClientResponse) {
                                        handleVerifyResult(mapClientResponse);
                                    }

                                    @Override
                                    public void callHttpServiceDidFail(Integer statusCode, String errorMessage) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        // A transport failure only logs; no status is stored, so
                                        // the next tap checks again.
                                        LogUtility.e("验证新参保失败" + errorMessage);
                                    }

                                    public void handleVerifyResult(ClientResponse<Map<String, Object>>
                                                                           mapClientResponse) {

                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (mapClientResponse != null) {
                                            // The response may arrive after the fragment has been
                                            // detached; the guard skips startActivity and the
                                            // preference write in that case, leaving the status
                                            // unset.
                                            if (isAdded()) {

                                                //state = 2,则是新参保;跳转到完善信息页面;
                                                SharedPreferences.Editor editor = prefs.edit();
                                                // The value comes out of the map as an Object and is
                                                // unboxed to int. State 2 stores the newUser ordinal
                                                // and opens CompleteUserInfoActivity; any other
                                                // state stores notNewUser.
                                                if ((int) mapClientResponse.getData().get("state") == 2) {
                                                    Toast.makeText(getActivity(), "您是新参保，请完善您的个人信息", Toast
                                                            .LENGTH_SHORT).show();
                                                    startActivity(new Intent(getContext(), CompleteUserInfoActivity.class));
                                                    editor.putInt("userStatus", Constants.UserStatus.newUser
                                                            .ordinal());

                                                } else {
                                                    editor.putInt("userStatus", Constants.UserStatus.notNewUser
                                                            .ordinal());


                                                    // PayActivity gets only the title here, while the
                                                    // default case of the resident payment handler also
                                                    // sends a "subtitle" of "我的缴纳".
                                                    if (actionCode == ACTION_PAY) {
                                                        startActivity(new Intent(getContext(), PayActivity.class)
                                                                .putExtra("title", "保费缴纳"));
                                                    } else {
                                                        Toast.makeText(getActivity(), "您已经不是新参保用户了 ^_^", Toast
                                                                .LENGTH_SHORT).show();
                                                    }


                                                }
                                                // One apply covers both branches, so the status is
                                                // saved whichever way the state check went.
                                                editor.apply();
                                            }
                                        } else {
                                            // A null response neither stores a status nor tells
                                            // the user anything beyond the log entry.
                                            LogUtility.e("验证新参保失败");
                                        }
                                    }
                                });
                httpRequest.putHeader("Content-Type", "application/json;charset=UTF-8");
                httpRequest.setPostType(HttpRequest.PostType.RAW);
                // The id number is sent as the only body parameter.
                httpRequest.setParam("idNumber", idNumber);
                httpRequest.setJsonResolver(new JsonResolver<ClientResponse<Map<String, Object>>>(new TypeReference<ClientResponse<Map<String, Object>>>() {
                }));
                RequestCenter.addRequest(httpRequest, "verifyIsNew");

            } else {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The dialog is closed before the alert so the two are not shown together.
                com.quavetor.android.androidlibrary.utility.DialogUtility.alert(getActivity(), "提示",
                        "身份证号码信息丢失，请重新登陆", "确认", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the id-verification screen in a new task with CLEAR_TOP, then
                        // finishes the hosting activity so the user has to enter the id number
                        // again.
                        startActivity(new Intent(getActivity(), VerifyIdNumberActivity.class).addFlags(Intent
                                .FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent
                                .FLAG_ACTIVITY_NEW_TASK));
                        getActivity().finish();
                    }
                });
            }
        } else {
            // The alert is shown before the dialog is closed; both happen on the same call, so the
            // user only sees the alert.
            com.quavetor.android.androidlibrary.utility.DialogUtility.alert(getActivity(), "当前无网络连接!");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
