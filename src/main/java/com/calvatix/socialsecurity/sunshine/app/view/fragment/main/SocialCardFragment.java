/*
 * Builds the social card screen. After the view is created, it wires the menu list and the action
 * buttons, then reads the routes stored locally for the current user. If any exist, it requests
 * the menu from the first route's server and fills the list when RouteLoadCallback delivers the
 * result. routeLoadPending records whether that menu still needs loading: onRoutesLoaded clears it
 * and showMessage sets it again. onUserInfoLoaded, from SocialCardView, stores the user in
 * UserSession, derives the saved location into RouteStore, and then queries the login state.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.dolphin.module_route.manager.RouteStore;
import com.calvatix.dolphin.module_route.RouteRepository;
import com.calvatix.dolphin.module_route.database.entity.RouteEntity;
import com.calvatix.socialsecurity.module_common.util.log.AppLogger;
import com.calvatix.socialsecurity.module_common.bean.UserInfo;
import com.calvatix.socialsecurity.module_common.widget.dialog.AlertHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogButtonListener;
import com.calvatix.socialsecurity.sunshine.app.AppConstants;
import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.adapter.RouteAdapter;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.net.ApiCaller;
import com.calvatix.socialsecurity.sunshine.app.net.ProgressSubscriber;
import com.calvatix.socialsecurity.sunshine.app.net.ResponseMapper;
import com.calvatix.socialsecurity.sunshine.app.presenter.SocialCardPresenter;
import com.calvatix.socialsecurity.sunshine.app.util.AppUtils;
import com.calvatix.socialsecurity.sunshine.app.view.SocialCardView;
import com.calvatix.socialsecurity.sunshine.app.view.fragment.BaseFragment;

import java.util.List;

/**
 * 社保卡
 *
 */
public class SocialCardFragment extends BaseFragment implements SocialCardView {
    /**
     * Package-visible, and null until initViews runs with a live activity. onRoutesLoaded checks
     * it before setting the adapter.
     */
    RecyclerView menuGrid;
    private boolean initialised = false;
    private SocialCardPresenter presenter = new SocialCardPresenter(this);
    /**
     * The layout inflated in onCreateView, saved in onViewCreated. bindLocation does nothing while
     * it is null.
     */
    private View rootView;
    /**
     * Starts true so the first refreshRoutes fetches the menu. Only onRoutesLoaded clears it, and
     * showMessage sets it again.
     */
    boolean routeLoadPending = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initViews and refreshRoutes, which both look up views through it.
        rootView = view;
        initViews();
        refreshRoutes();
    }

    private void bindLocation() {
        if (rootView != null) {
            TextView location = (TextView) rootView.findViewById(R.id.social_card_action_select_location);
            // The label shows the county only when province, city and county are all non-empty.
            // Otherwise it keeps the text from the layout.
            if (RouteStore.getInstance().getLocation() != null && !TextUtils.isEmpty(RouteStore.getInstance().getLocation().getProvince()) &&
                    !TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCity()) &&
                    !TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCounty())) {
                location.setText(RouteStore.getInstance().getLocation().getCounty());
            }
            // The listener is attached whether or not a location is known.
            location.setOnClickListener(LocationClickListener.create(this));
        }
    }

    private void initViews() {
        // An early return leaves menuGrid null and the buttons without listeners.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        menuGrid = (RecyclerView) rootView.findViewById(R.id.society_card_menu_grid);
        menuGrid.setLayoutManager(new LinearLayoutManager(getContext()));
        menuGrid.setHasFixedSize(false);
        menuGrid.setItemAnimator(new DefaultItemAnimator());

        rootView.findViewById(R.id.social_card_user_pay).setOnClickListener(PayClickListener.create(this));
        rootView.findViewById(R.id.social_card_query).setOnClickListener(QueryClickListener.create(this));
        rootView.findViewById(R.id.social_card_register).setOnClickListener(RegisterClickListener.create(this));
        rootView.findViewById(R.id.action_menu_user_apply).setOnClickListener(ApplyClickListener.create(this));
    }

    final List<RouteEntity> loadRoutes() {
        // Falls back to AppConstants.DEFAULT_USER_ID when there is no session user or its id is
        // null, so the query always receives an id.
        Long userId = UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getUserId() != null ? UserSession.getInstance().getUser().getUserId() : AppConstants.DEFAULT_USER_ID;
        return new RouteRepository().queryRoutes(getContext(), userId, "0", "1");
    }

    private void refreshRoutes() {
        if (routeLoadPending) {
            // Only the first stored route is used. With three routes, for example, the URL of
            // routes.get(0) alone picks the server for the menu request.
            List<RouteEntity> routes = loadRoutes();
            if (routes.isEmpty()) {
                // An empty table shows the notice instead. Because showMessage resets
                // routeLoadPending, a later refresh tries again.
                showMessage("该地区服务尚未开通");
            } else {
                // The response is mapped by ResponseMapper and delivered to RouteLoadCallback,
                // which calls onRoutesLoaded on this fragment.
                ApiCaller.execute(ApiCaller.getInstance().createApi(routes.get(0).getRouteUrl()).getMenus().map(new ResponseMapper<>()), new ProgressSubscriber(getContext(), true, RouteLoadCallback.create(this)));
            }
        }
        // The location label is bound on every refresh, whether or not the menu was requested.
        bindLocation();
    }

    /**
     * Static so the callback can pass in the fragment it captured. When the activity is gone, the
     * flag stays set and the list is left untouched.
     */
    static void onRoutesLoaded(SocialCardFragment fragment, List routes) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        fragment.routeLoadPending = false;
        if (fragment.menuGrid != null) {
            // AppUtils.toMenuItems turns the raw route list into the items that RouteAdapter
            // shows.
            fragment.menuGrid.setAdapter(new RouteAdapter(AppUtils.toMenuItems(routes)));
        }
    }

    @Override
    public Context getHostContext() {
        // Returns the hosting activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        // The session is marked logged in and given the new user before any id or route id is read
        // from it.
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUser(userInfo);

        // Read back from the session just filled, so this is the loaded user's id, or the default
        // id when that is null.
        final Long userId = UserSession.getInstance().getUser() != null && UserSession.getInstance().getUser().getUserId() != null ? UserSession.getInstance().getUser().getUserId() : AppConstants.DEFAULT_USER_ID;
        AppLogger.d("[+] loadDefaultLocation > userId :" + userId);

        // Only the first entry of the route id list is used, cast to Long. A null or empty list
        // leaves the stored location unchanged.
        if (UserSession.getInstance().getUser().getRouteId() != null && !UserSession.getInstance().getUser().getRouteId().isEmpty()) {
            RouteEntity currentRoute = new RouteRepository().findRoute(getContext(), ((Long) UserSession.getInstance().getUser().getRouteId().get(0)).longValue());
            // The user's location for that route is looked up locally and becomes the shared
            // location that the click listeners check.
            RouteStore.getInstance().setLocation(new RouteRepository().getUserLocation(getContext(), userId, currentRoute));
        }

        // Called last, so the session already holds the user when the login-state request is made.
        queryLoginState();
    }

    private void queryLoginState() {
        // LoginStateCallback updates UserSession only when the result code is 0.
        ApiCaller.execute(ApiCaller.getInstance().getDefaultApi().queryLoginState(UserSession.getInstance().getToken()), new ProgressSubscriber(getActivity(), false, LoginStateCallback.getInstance()));
    }

    @Override
    public void showMessage(String message) {
        // Set before the activity check, so even a message that cannot be shown marks the menu as
        // needing another load.
        routeLoadPending = true;
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Both the single button and cancelling only dismiss the notice.
        AlertHelper.createNoticeDialog(getContext(), message, "知道了", new DialogButtonListener() {
            @Override
            public void onConfirm(DialogInterface dialog, View view) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog, View view) {
                dialog.dismiss();
            }
        }).show();
    }
}
