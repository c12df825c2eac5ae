/*
 * Runs the home screen: every resume fills in a default server header if none is set, syncs routes
 * once, restores the login token from SharedPreferences, refreshes the location label and banner,
 * and sends a version check whose response is handled as a list of system messages. When a token
 * exists and the network is up, the presenter is asked to load; onUserInfoLoaded then resolves the
 * selected location, refreshes the label, fetches the auth status and calls updateLocation, which
 * asks each of the user's routes for notices. The query, auth and pay buttons only go forward once
 * the user is logged in, has a name and ID number, and has a selected location with province, city
 * and county all filled. State is shared through the UserSession and RouteStore singletons and
 * through SharedPreferences files that hold the last-seen message and notice times and the repeat
 * flags.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.coine.android_cancer.network_wrapper.util.NetworkMonitor;
import com.calvatix.dolphin.module_route.RouteRepository;
import com.calvatix.dolphin.module_route.database.entity.RouteEntity;
import com.calvatix.dolphin.module_route.store.RouteStore;
import com.calvatix.socialsecurity.module_common.AppConfig;
import com.calvatix.socialsecurity.module_common.bean.UserInfo;
import com.calvatix.socialsecurity.module_common.util.http.UserAgentUtil;
import com.calvatix.socialsecurity.module_common.widget.dialog.AlertHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogButtonListener;
import com.calvatix.socialsecurity.sunshine.app.AppConstants;
import com.calvatix.socialsecurity.sunshine.app.AppConstants.EnterPage;
import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.adapter.DialogPagerAdapter;
import com.calvatix.socialsecurity.sunshine.app.bean.BannerImage;
import com.calvatix.socialsecurity.sunshine.app.bean.ResponseEntity;
import com.calvatix.socialsecurity.sunshine.app.bean.SystemMessage;
import com.calvatix.socialsecurity.sunshine.app.bean.SystemNotification;
import com.calvatix.socialsecurity.sunshine.app.http.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.http.ProgressSubscriber;
import com.calvatix.socialsecurity.sunshine.app.http.ResponseErrors;
import com.calvatix.socialsecurity.sunshine.app.http.ResponseMapper;
import com.calvatix.socialsecurity.sunshine.app.presenter.SocialCardPresenter;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.util.LoginUtils;
import com.calvatix.socialsecurity.sunshine.app.view.SocialCardView;
import com.calvatix.socialsecurity.sunshine.app.view.activity.feedback.CustomerServiceActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.main.ContactUsActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.main.LawsActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.main.NoticeHistoryActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.main.SystemMessageActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.pay.PayPremiumsActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.AppendUserInfoActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.LoginActivity;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.BaseFragment;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements SocialCardView so the presenter built below can reach back into the fragment through
 * getHostContext, onUserInfoLoaded and showErrorDialog.
 */
public class MainFragment extends BaseFragment implements SocialCardView {

    /**
     * Label in the action bar that shows the selected county or "未选择" (not selected);
     * refreshLocationView looks it up again from rootView.
     */
    private TextView locationText;
    /**
     * Kept from onViewCreated so refreshLocationView can find views again later without a view
     * argument.
     */
    private View rootView;
    private View menuView;
    /**
     * Built when the field is initialised, with this fragment passed in as its view, so it exists
     * before any lifecycle callback runs.
     */
    private SocialCardPresenter presenter = new SocialCardPresenter(this);

    /**
     * Switches between the plain and the new-message drawable: onSystemMessagesLoaded sets the
     * badge, and a tap or closing the message dialog clears it.
     */
    AppCompatImageView messageIcon;

    ConvenientBanner banner;

    /**
     * Passed to presenter.load; every response handler and showErrorDialog set it to false, so
     * only loads before the first reply carry true.
     */
    boolean isFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching (false), because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the @OnClick methods (menuQuery, menuUserAuth, menuUserPay, menuPolicy,
        // menuFeedback) to their views; without it those buttons do nothing.
        ButterKnife.bind(this, view);

        rootView = view;

        ((AppCompatTextView) view.findViewById(R.id.action_title)).setText(getString(R.string.app_name));
        // Method references send the click View on to private handlers; notice history is gated by
        // login, contact-us is not.
        view.findViewById(R.id.action_menu_notice_history).setOnClickListener(this::openNoticeHistory);
        view.findViewById(R.id.action_menu_contact).setOnClickListener(this::openContactUs);

        locationText = (TextView) view.findViewById(R.id.action_select_location);

        messageIcon = (AppCompatImageView) view.findViewById(R.id.main_menu_message);
        // Restores the plain icon before opening the message list, so the new-message badge goes
        // away as soon as the user opens the messages.
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageIcon.setImageResource(R.drawable.ic_personal_message);
                startActivity(new Intent(getContext(), SystemMessageActivity.class));
            }
        });

        //广告轮播图
        banner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);

        // Stored in a field but not read anywhere in this class.
        menuView = view.findViewById(R.id.main_menu_view);


    }

    /**
     * LoginUtils.checkLogin decides whether to continue; the notice history screen opens only when
     * it returns true.
     */
    private void openNoticeHistory(View v) {
        if (LoginUtils.checkLogin(getContext())) {
            startActivity(new Intent(getContext(), NoticeHistoryActivity.class));
        }
    }

    private void openContactUs(View v) {
        startActivity(new Intent(getContext(), ContactUsActivity.class));
    }

    /**
     * Runs on every resume, so coming back from the login, location or profile screens refreshes
     * the login state, location label, banners and version check.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The default is put only when the "society-app-server" entry is empty or absent; every
        // later lookup of the base URL in this class reads that same key from
        // AppConfig.getHeaders().
        ArrayMap<String, String> headers = AppConfig.getHeaders();
        // 未配置时使用默认服务器地址
        if (TextUtils.isEmpty(headers.get("society-app-server")))
            headers.put("society-app-server", "https://api.server.example");

        // routeLoaded is set right after the sync starts, not in the callback, so the sync runs at
        // most once per fragment instance, even if it fails.
        if (!routeLoaded) {
            new RouteRepository().syncRoutes(getContext(), AppConfig.getHeaders().get("society-app-server"),
                    this::onRoutesSynced);
            routeLoaded = true;
        }

        checkLoginState();

        updateLocation();

        checkAppVersion();
    }

    /**
     * Declared after onResume, but it is an instance field, so it is false on each new fragment
     * and true after the first resume.
     */
    private boolean routeLoaded = false;

    /**
     * Callback given to syncRoutes; its body is empty, so the sync finishing starts nothing
     * further here.
     */
    final void onRoutesSynced() {
    }

    /**
     * Login state comes from the stored token alone: no token means logged out; a token means the
     * presenter is asked to load the user, but only when the network is available.
     */
    private void checkLoginState() {
        if (null != getActivity()) {
            //通过sharepreference判断是否已经登录
            SharedPreferences preferences = getActivity().getSharedPreferences("token_preference", Context.MODE_PRIVATE);
            // The token is copied even when it is null, so a missing preference also clears the
            // token held by the session.
            UserSession.getInstance().setToken(preferences.getString("token", null));

            SharedPreferences userInfo = getActivity().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE);
            String userIdNumber = userInfo.getString("userIdNumber", null);
            // Reads the same token key again; a null value here is the only test for being logged
            // out.
            if (null == preferences.getString("token", null)) {
                // 当本地存储中token为空时，视为没有登录
                UserSession.getInstance().setLoggedIn(false);
                if (null != getActivity() && !getActivity().isFinishing()) {
                    // Refreshes the label straight away so a logged-out user sees "未选择" and the
                    // banners load without waiting for the presenter.
                    updateLocation();
                }
            } else {
                // The stored ID number is copied only when it is not empty; otherwise the session
                // keeps whatever value it already had.
                if (!TextUtils.isEmpty(userIdNumber)) {
                    UserSession.getInstance().setUserIdNumber(userIdNumber);
                }



                // With no network the presenter is not called, isFirstLoad stays true, and only a
                // short toast says the network is poor.
                if (NetworkMonitor.isNetworkAvailable(getContext())) {
                    presenter.load(isFirstLoad);
                } else {
                    Toast.makeText(getContext(), "您的网络状况不佳", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    /**
     * Sends the installed versionName to checkVersion; the reply is handled by
     * onSystemMessagesLoaded, so the version check also delivers the system message list.
     */
    private void checkAppVersion() {

        if (null != getActivity()) {
            ArrayMap<String, Object> params = new ArrayMap<>();
            try {
                // versionName is filled in whatever flag is passed; if the package lookup fails,
                // the request is still sent, just without appVersion.
                params.put("appVersion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            ApiCaller.execute(ApiCaller.getService().api().checkVersion(params),
                    new ProgressSubscriber<>(getActivity(), false, this::onSystemMessagesLoaded));
        }
    }

    /**
     * resultCode 0 means success; any other code shows the server's error text in a one-button
     * dialog, and the badge and stored time are left alone.
     */
    private void onSystemMessagesLoaded(ResponseEntity<List<SystemMessage>> response) {
        isFirstLoad = false;
        if (response.getResultCode() == 0) {
            if (response.getData() != null && !response.getData().isEmpty() && getActivity() != null
                    && !getActivity().isFinishing()) {
                // Collections.max uses SystemMessage's own ordering and would throw on an empty
                // list, which the isEmpty check just above rules out.
                SystemMessage latestMessage = Collections.max(response.getData());
                SharedPreferences lastModifyPreferences = getActivity()
                        .getSharedPreferences("systemMessageLastModifyTime", Context.MODE_PRIVATE);
                // Defaults to the epoch so that on first run any message whose time parses as
                // later counts as new.
                String lastModifyTime = lastModifyPreferences.getString("systemMessageLastModifyTimeValue", "1970-01-01 00:00:00");
                if (latestMessage != null) {
                    // Both stored and received times must match "yyyy-MM-dd HH:mm:ss"; a time that
                    // does not parse falls into the ParseException branch below.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    try {
                        // before() is strict: if the newest createTime equals the stored time, it
                        // is treated as seen and hasNewMessage is set to false.
                        if (format.parse(lastModifyTime).before(format.parse(latestMessage.getCreateTime()))) {
                            SharedPreferences.Editor editor = lastModifyPreferences.edit();
                            // Stores the raw createTime string, so on the next check the same
                            // message compares equal and no longer counts as new.
                            editor.putString("systemMessageLastModifyTimeValue", latestMessage.getCreateTime());
                            editor.apply();
                            messageIcon.setImageResource(R.drawable.ic_new_message);
                            UserSession.getInstance().setHasNewMessage(true);
                            // The repeat flag is set back to true whenever a newer message
                            // arrives, undoing an earlier "no repeat" choice saved by
                            // onMessageDialogClose.
                            SharedPreferences.Editor repeatEditor = getActivity().getSharedPreferences("sysMsgRepeat", Context.MODE_PRIVATE)
                                    .edit();
                            repeatEditor.putBoolean("SYSMSG_REPEAT_VALUE", true);
                            repeatEditor.apply();
                        } else {
                            UserSession.getInstance().setHasNewMessage(false);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // 只弹出最新一条需要弹窗的消息
                List<SystemMessage> popoverList = new ArrayList<>();
                List<SystemMessage> data = response.getData();
                if (data != null && !data.isEmpty()) {
                    SystemMessage firstMessage = data.get(0);
                    if (firstMessage.getPopover() != null && firstMessage.getPopover().equals("1")) {
                        popoverList.add(firstMessage);
                    }
                }
                // Shown only when there is a popover message and the session either allows the
                // message dialog or has just marked a new message.
                if (!popoverList.isEmpty() && (UserSession.getInstance().shouldShowMessageDialog()
                        || UserSession.getInstance().hasNewMessage())) {
                    showMessageDialog(popoverList);
                }
            }
        } else {
            // Both buttons only dismiss; the text comes from ResponseErrors for this response.
            AlertHelper.build(getActivity(), ResponseErrors.getMessage(response), "知道了", new DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }
            }).show();
        }
    }


    /**
     * Builds one pager page per message, so a single popover message gives a one-page dialog with
     * a single indicator dot.
     */
    private void showMessageDialog(List<SystemMessage> messageList) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            // Passes false to setMessageDialogShown before the dialog is built, which changes what
            // the session reports on later checks.
            UserSession.getInstance().setMessageDialogShown(false);
            View convertView;
            List<View> viewList = new ArrayList<>();
            for (SystemMessage msg : messageList) {

                // Inflated with no parent because DialogPagerAdapter supplies the page views to
                // the pager itself.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_pager_item, null);
                TextView time = (TextView) convertView.findViewById(R.id.dialog_time);
                time.setText(msg.getCreateTime());
                TextView content = (TextView) convertView.findViewById(R.id.dialog_content);
                content.setText(msg.getContent());

                viewList.add(convertView);
            }

            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.card_view_pager_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(contentView);
            final AlertDialog alertDialog = builder.create();
            // A transparent window background lets the card layout draw its own shape instead of
            // the default dialog frame.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            ViewPager pager = (ViewPager) contentView.findViewById(R.id.dialog_view_pager);
            // Keeps up to two pages on each side of the current one in memory.
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(new DialogPagerAdapter(viewList));
            TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
            // The tab layout works as page dots; passing true makes it follow later adapter
            // changes.
            tabLayout.setupWithViewPager(pager, true);
            // contentView is passed in so the close handler can read the "no repeat" checkbox in
            // the same layout.
            contentView.findViewById(R.id.dialog_action_close).setOnClickListener(v -> onMessageDialogClose(contentView, alertDialog, v));
            // Touching outside does not close it, so the user has to use the close button, where
            // the checkbox is read.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
            // The window is sized after show(): centred, full width and as tall as its content,
            // with the shared dialog animation.
            final Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setWindowAnimations(R.style.dialog_anim);
        }
    }

    /**
     * A ticked checkbox stores false in the message repeat flag; the dialog is dismissed and the
     * plain icon restored either way.
     */
    private void onMessageDialogClose(View contentView, AlertDialog alertDialog, View v) {
        if (((CheckBox) contentView.findViewById(R.id.no_repeat)).isChecked()) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("sysMsgRepeat", Context.MODE_PRIVATE).edit();
            editor.putBoolean("SYSMSG_REPEAT_VALUE", false);
            editor.apply();
        }
        alertDialog.dismiss();
        messageIcon.setImageResource(R.drawable.ic_personal_message);
    }

    /**
     * The label shows the county only when the user is logged in and the selected location has
     * province, city and county all non-empty; any gap gives "未选择".
     */
    private void updateLocation() {
        //已登陆状态
        if (UserSession.getInstance().isLoggedIn() && RouteStore.getInstance().getSelectedLocation() != null &&
                !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                && !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                && !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty())) {

            locationText.setText(RouteStore.getInstance().getSelectedLocation().getCounty());

        } else {
            locationText.setText("未选择");
        }

        // The click listener and the network loads are skipped when there is no live activity, but
        // the label text above is still set.
        if (null != getActivity() && !getActivity().isFinishing()) {
            // Replaces any listener set earlier; because onUserInfoLoaded calls
            // refreshLocationView and then this method, onLocationClick is the one left installed.
            locationText.setOnClickListener(this::onLocationClick);

            if (UserSession.getInstance().isLoggedIn()) {

                // Notices are fetched only for logged-in users, because loadRouteInfo needs the
                // user's route ids and token.
                loadRouteInfo();


            }

            // Banners load for every visitor, logged in or not.
            loadBannerList();

        }

    }

    /**
     * A logged-in user goes to the location picker with the token and server base URL; anyone else
     * gets a login prompt whose positive button opens LoginActivity.
     */
    private void onLocationClick(View v) {
        if (UserSession.getInstance().isLoggedIn()) {
            ARouter.getInstance().build("/route/view/selectLocation")
                    .withString("Authorization", UserSession.getInstance().getToken())
                    .withString("baseUrl", AppConfig.getHeaders().get("society-app-server"))
                    .a("currentUser", UserSession.getInstance().getUserInfo())
                    .navigation();
        } else {
            AlertHelper.build(getContext(), "请先登录哦", "去登录", "稍后登录", new DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * The banner list is requested with the app version as text: an empty string if no activity is
     * attached, and the text "null" if versionName is null, since "" + null gives that.
     */
    private void loadBannerList() {
        try {
            String version = "";
            if (null != getActivity() && !getActivity().isFinishing()) {
                PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    version = pi.versionName;
                }
            }

            // ResponseMapper turns the response into its data, so onBannerListLoaded receives the
            // List<BannerImage> directly.
            ApiCaller.execute(ApiCaller.getService().api().getBannerList("" + version).
                            map(new ResponseMapper<>()),
                    new ProgressSubscriber<>(getActivity(), false, this::onBannerListLoaded));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces the banner pages and restarts auto-turning: a new page every 2500 ms,
     * each slide taking 1200 ms, with the focused and unfocused indicator drawables centred.
     */
    private void onBannerListLoaded(List<BannerImage> bannerList) {
        isFirstLoad = false;
        banner.setPages(() -> new ImageBannerHolder(), bannerList)
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setPageTransformer(new com.a.a.a.b_2())
                .startTurning(2500L);
        banner.setScrollDuration(1200);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Turning stops when the fragment stops; it starts again only when a new banner list
        // arrives, which the next onResume requests through updateLocation.
        banner.stopTurning();
    }

    /**
     * Holds one ImageView per banner page; createView must run before UpdateUI because it is where
     * imageView is assigned.
     */
    public class ImageBannerHolder implements Holder<BannerImage> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // Centre-crop fills the banner area and cuts off edges when the image's aspect ratio
            // differs.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, BannerImage data) {
            // Picasso shows the placeholder until the image at the banner URL has loaded.
            Picasso.with(context).load(data.getImageUrl()).placeholder(R.drawable.placeholder).into(imageView);
        }

    }


    /**
     * 按参保地加载系统通知
     */
    private void loadRouteInfo() {
        // Needs an activity, user info and a non-empty route id list; each id is looked up in the
        // local route table, and ids with no local row are skipped.
        if (getActivity() != null && UserSession.getInstance().getUserInfo() != null
                && UserSession.getInstance().getUserInfo().getRouteId() != null && !UserSession.getInstance().getUserInfo().getRouteId().isEmpty()) {

            // One request per route, each sent to that route's own base URL, so N routes can call
            // onNoticeListLoaded N times and open N dialogs.
            for (Long routeId : UserSession.getInstance().getUserInfo().getRouteId()) {
                RouteEntity route = new RouteRepository().findById(getContext(), routeId);
                if (route != null) {
                    ArrayMap<String, Object> params = new ArrayMap<>();
                    // Province, city and county are sent only as a full set; with any one missing,
                    // only insuranceType goes in the request.
                    if (!TextUtils.isEmpty(route.getProvince()) && !TextUtils.isEmpty(route.getCity()) && !TextUtils.isEmpty(route.getCounty())) {
                        params.put("province", route.getProvince());
                        params.put("city", route.getCity());
                        params.put("county", route.getCounty());
                    }
                    params.put("insuranceType", route.getInsuranceType());
                    ApiCaller.execute(ApiCaller.getService().route(route.getRouteUrl()).getRouteInfo(UserSession.getInstance().getToken(), params).map(new ResponseMapper<>()),
                            new ProgressSubscriber<>(getActivity(), false, this::onNoticeListLoaded));
                }
            }
        }
    }

    /**
     * Shows the notice dialog when the newest release time is later than the stored one, or when
     * the session still has a notice dialog pending; an empty or null list does nothing.
     */
    private void onNoticeListLoaded(List<SystemNotification> noticeList) {
        isFirstLoad = false;
        if (noticeList != null && !noticeList.isEmpty()) {
            SystemNotification latestNotice;
            // A single notice is used as is; with more, Collections.max picks the greatest by
            // SystemNotification's ordering.
            if (noticeList.size() > 1) {
                latestNotice = Collections.max(noticeList);
            } else {
                latestNotice = noticeList.get(0);
            }
            if (getActivity() != null && !getActivity().isFinishing()) {
                SharedPreferences lastModifyPreferences = getActivity()
                        .getSharedPreferences("systemNotificationLastModifyTime", Context.MODE_PRIVATE);
                // Defaults to the epoch, so on first run any notice whose release time parses
                // counts as new.
                String lastModifyTime = lastModifyPreferences.getString("systemNotificationLastModifyTimeValue",
                        "1970-01-01 00:00:00");
                if (latestNotice != null) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    try {
                        Date lastDate = format.parse(lastModifyTime);
                        // after() is strict: a release time equal to the stored one is not new and
                        // falls through to the pending check.
                        if (format.parse(latestNotice.getReleaseTime()).after(lastDate)) {
                            // A new notice sets the notice repeat flag back to true, undoing an
                            // earlier "no repeat" choice, and then stores the new release time.
                            SharedPreferences.Editor repeatEditor = getActivity()
                                    .getSharedPreferences("noticeRepeat", Context.MODE_PRIVATE).edit();
                            repeatEditor.putBoolean("noticeRepeatValue", true);
                            repeatEditor.apply();
                            SharedPreferences.Editor editor = lastModifyPreferences.edit();
                            editor.putString("systemNotificationLastModifyTimeValue", latestNotice.getReleaseTime());
                            editor.apply();
                            // The whole list is shown, one page per notice, not just the newest
                            // one.
                            showNotificationDialog(noticeList);
                        } else if (UserSession.getInstance().isNoticeDialogPending()) {
                            showNotificationDialog(noticeList);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Builds the same paged card dialog as showMessageDialog, but from notices, using their
     * release time and content.
     */
    final void showNotificationDialog(List<SystemNotification> noticeList) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            // Cleared before building, so a second onNoticeListLoaded on the pending path alone
            // does not show the dialog again.
            UserSession.getInstance().setNoticeDialogPending(false);

            View convertView;
            List<View> viewList = new ArrayList<>();
            for (SystemNotification msg : noticeList) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view_pager_item, null);
                TextView time = (TextView) convertView.findViewById(R.id.dialog_time);
                time.setText(msg.getReleaseTime());
                TextView content = (TextView) convertView.findViewById(R.id.dialog_content);
                content.setText(msg.getContent());
                viewList.add(convertView);
            }

            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.card_view_pager_dialog, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(contentView);
            final AlertDialog alertDialog = builder.create();
            // Assigned only inside the later activity check, since getWindow is read again after
            // show().
            final Window window;

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            ViewPager pager = (ViewPager) contentView.findViewById(R.id.dialog_view_pager);
            pager.setOffscreenPageLimit(2);
            pager.setAdapter(new DialogPagerAdapter(viewList));
            TabLayout tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(pager, true);
            contentView.findViewById(R.id.dialog_action_close).setOnClickListener(v -> onNoticeDialogClose(contentView, alertDialog, v));
            // Touching outside does not close it, so the close button, which reads the checkbox,
            // is the way to leave.
            alertDialog.setCanceledOnTouchOutside(false);

            // The activity is checked again just before show(), because the dialog needs a live
            // window to attach to.
            if (null != getActivity() && !getActivity().isFinishing()) {

                alertDialog.show();
                window = alertDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
                window.setWindowAnimations(R.style.dialog_anim);

            }
        }
    }

    /**
     * A ticked checkbox stores false in the notice repeat flag; unlike the message dialog, no icon
     * is changed.
     */
    private void onNoticeDialogClose(View contentView, AlertDialog alertDialog, View v) {
        if (((CheckBox) contentView.findViewById(R.id.no_repeat)).isChecked()) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("noticeRepeat", Context.MODE_PRIVATE).edit();
            editor.putBoolean("noticeRepeatValue", false);
            editor.apply();
        }
        alertDialog.dismiss();
    }


    /**
     * Gates, in order: live activity, login, user name and ID number, a full province/city/county
     * location, then at least one local route of insurance type "2"; only then is the first route
     * checked through verifyRealName.
     */
    @OnClick(R.id.main_menu_query)
    void menuQuery() {

        if (null != getActivity() && !getActivity().isFinishing()) {

            if (UserSession.getInstance().isLoggedIn()) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getUserName()) ||
                        TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getIdNumber())) {
                    // The hint is HTML from a string resource; "完善" (complete) opens
                    // AppendUserInfoActivity and "忽略" (ignore) only closes.
                    AlertHelper.build(getContext(), Html.fromHtml(getString(R.string.complete_user_info_hint)), "完善", "忽略",
                            new DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getContext(), AppendUserInfoActivity.class));
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (RouteStore.getInstance().getSelectedLocation() == null ||
                            TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty())) {

                        // Asks for the insured location; the positive button opens the location
                        // picker with the same extras as onLocationClick.
                        AlertHelper.build(getContext(), Html.fromHtml("补充您的<b>参保地</b>，我们将更好的为您服务，谢谢"), "立即补充", "放弃",
                                new DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();

                                        ARouter.getInstance().build("/route/view/selectLocation")
                                                .withString("Authorization", UserSession.getInstance().getToken())
                                                .withString("baseUrl", AppConfig.getHeaders().get("society-app-server"))
                                                .a("currentUser", UserSession.getInstance().getUserInfo())
                                                .navigation();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Routes are looked up by the session user's id, or
                        // AppConstants.defaultUserId when there is no user id.
                        List<RouteEntity> routes = queryRoutes("2");

                        if (routes.isEmpty()) {
                            // No matching route means the service is not yet available in this
                            // area; the message has no "登录" (login), so the dialog only closes.
                            showErrorDialog("该地区服务尚未开通");
                        } else {

                            if (null != getContext() && !getActivity().isFinishing()) {
                                // Only the first matching route is used, even when several match.
                                verifyRealName(routes.get(0));
                            }
                        }
                    }
                }
            } else {
                AlertHelper.build(getContext(), "请先登录哦", "去登录", "稍后登录", new DialogButtonListener() {

                    @Override
                    public void onPositiveClick(DialogInterface dialog, View button) {
                        dialog.dismiss();
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, View button) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * Asks the route's own server whether the user is real-name verified; the lambda captures the
     * route so the reply handler knows which URLs to pass on.
     */
    private void verifyRealName(final RouteEntity route) {
        ApiCaller.execute(ApiCaller.getService().route(route.getRouteUrl()).getRouteStatus(UserSession.getInstance().getToken()),
                new ProgressSubscriber<>(getContext(), true, response -> onRouteStatusLoaded(route, response)));
    }

    /**
     * Status 1 opens the query module, 0 says the review is still in progress, and any other value
     * offers to start real-name recognition; a non-zero resultCode shows the server's error text.
     */
    private void onRouteStatusLoaded(final RouteEntity route, ResponseEntity<Integer> response) {
        if (response.getResultCode() == 0) {
            // 1：已实名认证，0：审核中，其他：未认证
            if (response.getData() == 1) {
                if (getContext() != null && !getActivity().isFinishing()) {
                    // The query module receives the token, the central server URL, the selected
                    // location, the route and file URLs and the device token.
                    ARouter.getInstance().build("/query/main")
                            .withString("Authorization", UserSession.getInstance().getToken())
                            .withString("centerUrl", AppConfig.getHeaders().get("society-app-server"))
                            .a("currentUser", UserSession.getInstance().getUserInfo())
                            .a("select_location", RouteStore.getInstance().getSelectedLocation())
                            .withString("route_url", route.getRouteUrl())
                            .withString("fileUrl", route.getFileUrl())
                            .withString("deviceToken", UserSession.getInstance().getDeviceToken())
                            .navigation();
                }
            } else if (response.getData() == 0) {
                if (getContext() != null && !getActivity().isFinishing()) {
                    AlertHelper.build(getContext(), "您当前实名认证正在审核中，请您耐心等待。", "知道了", new DialogButtonListener() {
                        @Override
                        public void onPositiveClick(DialogInterface dialog, View button) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onNegativeClick(DialogInterface dialog, View button) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            } else if (getContext() != null && !getActivity().isFinishing()) {
                AlertHelper.build(getContext(), "您当前尚未实名认证，为保障您的隐私及个人信息安全，需要先实名认证才能查询业务。", "立即前往",
                        new DialogButtonListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, View button) {
                                dialog.dismiss();
                                // The voice and local-recognition options are read when the button
                                // is pressed, each defaulting to true when no value has been
                                // saved.
                                boolean voiceOpen = getActivity().getSharedPreferences("Realnen", Context.MODE_PRIVATE)
                                        .getBoolean("voice_open_value", true);
                                SharedPreferences localRecon = getActivity().getSharedPreferences("isUseLocalRecon", Context.MODE_PRIVATE);
                                String parentAppVersion = null;
                                try {
                                    parentAppVersion = getActivity().getPackageManager()
                                            .getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // navigation with a request code starts the screen for a result,
                                // which comes back to the host activity, not to this fragment;
                                // this path also sets isUniversal to true.
                                ARouter.getInstance().build("/recognize/activity/main")
                                        .withString("UserAgent", UserAgentUtil.getUserAgent())
                                        .withString("Authorization", UserSession.getInstance().getToken())
                                        .a("currentUser", UserSession.getInstance().getUserInfo())
                                        .withString("selectProvince", RouteStore.getInstance().getSelectedLocation().getProvince())
                                        .withString("selectCity", RouteStore.getInstance().getSelectedLocation().getCity())
                                        .withString("selectCounty", RouteStore.getInstance().getSelectedLocation().getCounty())
                                        .withString("route_url", route.getRouteUrl())
                                        .withString("deviceToken", UserSession.getInstance().getDeviceToken())
                                        .withString("fileUrl", route.getFileUrl())
                                        .withBoolean("voiceOpen", voiceOpen)
                                        .withString("parentAppVersion", parentAppVersion)
                                        .withBoolean("isUniversal", true)
                                        .withBoolean("isUseLocalRecon", localRecon.getBoolean("isUseLocalRecon", true))
                                        .navigation(getActivity(), 1564);
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, View button) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        } else if (null != getActivity() && !getActivity().isFinishing()) {
            AlertHelper.build(getContext(), ResponseErrors.getMessage(response), "知道了", new DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Same gates as menuQuery, but routes of insurance type "1" are used and recognition opens
     * directly, with no verification status check.
     */
    @OnClick(R.id.main_menu_auth)
    void menuUserAuth() {

        if (null != getActivity() && !getActivity().isFinishing()) {

            if (UserSession.getInstance().isLoggedIn()) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getUserName()) ||
                        TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getIdNumber())) {
                    AlertHelper.build(getContext(), Html.fromHtml(getString(R.string.complete_user_info_hint)), "完善", "忽略",
                            new DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getContext(), AppendUserInfoActivity.class));
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (RouteStore.getInstance().getSelectedLocation() == null ||
                            TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty())) {

                        AlertHelper.build(getContext(), Html.fromHtml("补充您的<b>参保地</b>，我们将更好的为您服务，谢谢"), "立即补充", "放弃",
                                new DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();

                                        ARouter.getInstance().build("/route/view/selectLocation")
                                                .withString("Authorization", UserSession.getInstance().getToken())
                                                .withString("baseUrl", AppConfig.getHeaders().get("society-app-server"))
                                                .a("currentUser", UserSession.getInstance().getUserInfo())
                                                .navigation();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // final, since the list is read again when building the navigation extras.
                        final List<RouteEntity> routes = queryRoutes("1");

                        if (routes.isEmpty()) {
                            showErrorDialog("该地区服务尚未开通");
                        } else {

                            SharedPreferences voicePreferences = getActivity().getSharedPreferences("Realnen", Context.MODE_PRIVATE);
                            boolean voiceOpen = voicePreferences.getBoolean("voice_open_value", true);

                            SharedPreferences localRecon = getActivity().getSharedPreferences("isUseLocalRecon", Context.MODE_PRIVATE);

                            String parentAppVersion = null;
                            try {
                                parentAppVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                                    // Uses the first matching route's URLs; isUniversal is not set
                                    // on this path, unlike the query flow.
                                    ARouter.getInstance().build("/recognize/activity/main")
                                            .withString("UserAgent", UserAgentUtil.getUserAgent())
                                            .withString("Authorization", UserSession.getInstance().getToken())
                                            .a("currentUser", UserSession.getInstance().getUserInfo())
                                            .withString("selectProvince", RouteStore.getInstance().getSelectedLocation().getProvince())
                                            .withString("selectCity", RouteStore.getInstance().getSelectedLocation().getCity())
                                            .withString("selectCounty", RouteStore.getInstance().getSelectedLocation().getCounty())
                                            .withString("route_url", routes.get(0).getRouteUrl())
                                            .withString("deviceToken", UserSession.getInstance().getDeviceToken())
                                            .withString("parentAppVersion", parentAppVersion)
                                            .withString("fileUrl", routes.get(0).getFileUrl())
                                            .withBoolean("voiceOpen", voiceOpen)
                                            .withBoolean("isUseLocalRecon", localRecon.getBoolean("isUseLocalRecon", true))
                                            .navigation(getActivity(), 1564);


                        }
                    }
                }
            } else {
                AlertHelper.build(getContext(), "请先登录哦", "去登录", "稍后登录", new DialogButtonListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, View button) {
                        dialog.dismiss();
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, View button) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    /**
     * Looks up routes for the current user, or AppConstants.defaultUserId when there is no user
     * id, with "0" and the given insurance type; callers call isEmpty on the result directly.
     */
    private List<RouteEntity> queryRoutes(String insuranceType) {
        Long userId = AppConstants.defaultUserId;
        if (UserSession.getInstance().getUserInfo() != null && UserSession.getInstance().getUserInfo().getUserId() != null)
            userId = UserSession.getInstance().getUserInfo().getUserId();

        return new RouteRepository().findByUserAndType(getContext(), userId, "0", insuranceType);
    }

    /**
     * Same login, profile and location gates as menuQuery, but no route lookup; once they pass,
     * PayPremiumsActivity opens directly.
     */
    @OnClick(R.id.main_menu_pay)
    void menuUserPay() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            if (UserSession.getInstance().isLoggedIn()) {
                if (TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getUserName()) ||
                        TextUtils.isEmpty(UserSession.getInstance().getUserInfo().getIdNumber())) {
                    AlertHelper.build(getContext(), Html.fromHtml(getString(R.string.complete_user_info_hint)), "完善", "忽略",
                            new DialogButtonListener() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                    startActivity(new Intent(getContext(), AppendUserInfoActivity.class));
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog, View button) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    if (RouteStore.getInstance().getSelectedLocation() == null ||
                            TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                            || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty())) {

                        AlertHelper.build(getContext(), Html.fromHtml("补充您的<b>参保地</b>，我们将更好的为您服务，谢谢"), "立即补充", "放弃",
                                new DialogButtonListener() {
                                    @Override
                                    public void onPositiveClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();

                                        ARouter.getInstance().build("/route/view/selectLocation")
                                                .withString("Authorization", UserSession.getInstance().getToken())
                                                .withString("baseUrl", AppConfig.getHeaders().get("society-app-server"))
                                                .a("currentUser", UserSession.getInstance().getUserInfo())
                                                .navigation();
                                    }

                                    @Override
                                    public void onNegativeClick(DialogInterface dialog, View button) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {

                        startActivity(new Intent(getContext(), PayPremiumsActivity.class));
                    }
                }

            } else {
                AlertHelper.build(getContext(), "请先登录哦", "去登录", "稍后登录",
                        new DialogButtonListener() {
                            @Override
                            public void onPositiveClick(DialogInterface dialog, View button) {
                                dialog.dismiss();
                                startActivity(new Intent(getContext(), LoginActivity.class));
                            }

                            @Override
                            public void onNegativeClick(DialogInterface dialog, View button) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Policy and law pages need no login, only a live activity.
     */
    @OnClick(R.id.main_menu_policy)
    void menuPolicy() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            startActivity(new Intent(getContext(), LawsActivity.class));
        }
    }

    @OnClick(R.id.main_menu_feedback)
    void menuFeedback() {
        if (null != getActivity() && !getActivity().isFinishing()) {
            // Sends EnterPage.MAIN's value as the "enterPage" extra so the customer service screen
            // knows which page opened it.
            startActivity(new Intent(getContext(), CustomerServiceActivity.class).putExtra("enterPage", EnterPage.MAIN.getValue()));
        }
    }

    /**
     * Does nothing before onViewCreated has stored rootView; after that it applies the same label
     * rule as updateLocation.
     */
    private void refreshLocationView() {

        if (null != rootView) {
            locationText = (TextView) rootView.findViewById(R.id.action_select_location);

            if (UserSession.getInstance().isLoggedIn()) {
                if (RouteStore.getInstance().getSelectedLocation() != null &&
                        !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                        && !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                        && !TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty())) {

                    locationText.setText(RouteStore.getInstance().getSelectedLocation().getCounty());


                } else {
                    // 当前数据库中userid下所对应四个参数为空时
                    locationText.setText("未选择");
                }

            } else {
                // 当前用户未登录，游客
                locationText.setText("未选择");
            }
            // Installs onSelectLocationClick; when updateLocation runs next with a live activity
            // it replaces this with onLocationClick.
            locationText.setOnClickListener(this::onSelectLocationClick);

        }
    }

    /**
     * Opens the location picker only when LoginUtils.checkLogin returns true for a live activity.
     */
    private void onSelectLocationClick(View v) {
        if (getContext() != null && !getActivity().isFinishing()
                && LoginUtils.checkLogin(getContext())) {
            ARouter.getInstance().build("/route/view/selectLocation")
                    .withString("Authorization", UserSession.getInstance().getToken())
                    .withString("baseUrl", AppConfig.getHeaders().get("society-app-server"))
                    .a("currentUser", UserSession.getInstance().getUserInfo())
                    .navigation();
        }
    }

    @Override
    public Context getHostContext() {
        // Returns null while the fragment is detached.
        return getContext();
    }

    /**
     * Marks the session logged in and stores the user, then picks the saved location for this user
     * id; if that is missing or incomplete and the user has route ids, it tries the location for
     * the first route instead.
     */
    @Override
    public void onUserInfoLoaded(UserInfo info) {
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUserInfo(info);


        Long userId = AppConstants.defaultUserId;
        if (UserSession.getInstance().getUserInfo() != null && UserSession.getInstance().getUserInfo().getUserId() != null)
            userId = UserSession.getInstance().getUserInfo().getUserId();

        RouteStore.getInstance().setSelectedLocation(new RouteRepository().findByUser(getContext(), userId));


        if ((RouteStore.getInstance().getSelectedLocation() == null || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getProvince())
                || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCity())
                || TextUtils.isEmpty(RouteStore.getInstance().getSelectedLocation().getCounty()))
                && UserSession.getInstance().getUserInfo().getRouteId() != null && !UserSession.getInstance().getUserInfo().getRouteId().isEmpty()) {

            // Only the first route id is used for the fallback, and the lookup result goes to
            // findByUserAndRoute without a null check here.
            RouteEntity routeEntity = new RouteRepository().findById(getContext(), UserSession.getInstance().getUserInfo().getRouteId().get(0));

            RouteStore.getInstance().setSelectedLocation(new RouteRepository().findByUserAndRoute(getContext(), userId, routeEntity));

        }

        // The label is refreshed first, then the auth status is requested, and updateLocation
        // finally sets the label again and loads notices and banners for the now logged-in user.
        refreshLocationView();
        loadAuthStatus();

        updateLocation();
    }

    private void loadAuthStatus() {
        // Uses a static method reference, so the reply handler holds no reference to this
        // fragment.
        ApiCaller.execute(ApiCaller.getService().api().getAuthStatus(UserSession.getInstance().getToken()),
                new ProgressSubscriber<>(getActivity(), false, MainFragment::onAuthStatusLoaded));
    }

    /**
     * Only a resultCode of 0 updates the session's auth status; any other code is ignored without
     * a message.
     */
    private static void onAuthStatusLoaded(ResponseEntity<Boolean> response) {
        if (response.getResultCode() == 0) {
            UserSession.getInstance().setAuthStatus(response.getData());
        }
    }

    @Override
    public void showErrorDialog(final String message) {
        // Any error counts as the first reply, so later presenter loads pass false.
        isFirstLoad = false;
        if (null != getActivity() && !getActivity().isFinishing()) {
            AlertHelper.build(getContext(), message, "知道了", new DialogButtonListener() {
                @Override
                public void onPositiveClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                    // Error text containing "登录" (login) makes the positive button open
                    // LoginActivity; for example, "该地区服务尚未开通" (service not yet available here)
                    // only closes the dialog.
                    if (message.contains("登录")) {
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    }
                }

                @Override
                public void onNegativeClick(DialogInterface dialog, View button) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

}
