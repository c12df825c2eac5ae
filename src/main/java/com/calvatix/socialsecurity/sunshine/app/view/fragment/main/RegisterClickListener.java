/*
 * Gates the register button of SocialCardFragment with the same three ordered checks as pay and
 * query: the user is logged in, the session user has a name and an ID number, and the RouteStore
 * location has province, city and county. A failing check shows a dialog. Confirming goes to
 * login, user info or the ARouter location picker, and cancelling just closes it. Once all checks
 * pass, fragment.loadRoutes reads the user's stored routes, and an empty list leads to a notice
 * through fragment.showMessage.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calvatix.dolphin.module_route.database.entity.RouteEntity;
import com.calvatix.dolphin.module_route.manager.RouteStore;
import com.calvatix.socialsecurity.module_common.AppConfig;
import com.calvatix.socialsecurity.module_common.widget.dialog.AlertHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogButtonListener;
import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.AppendUserInfoActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.LoginActivity;

import java.util.List;

final class RegisterClickListener implements View.OnClickListener {
    private final SocialCardFragment fragment;

    private RegisterClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SocialCardFragment fragment) {
        return new RegisterClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Returns at once when the fragment is detached or its activity is finishing, since no
        // dialog can be shown then.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            // Either field being null or empty triggers the prompt to complete the user info.
            if (TextUtils.isEmpty(UserSession.getInstance().getUser().getUserName()) || TextUtils.isEmpty(UserSession.getInstance().getUser().getIdNumber())) {
                AlertHelper.createDialog(fragment.getContext(), Html.fromHtml(fragment.getString(R.string.complete_user_info_hint)), "完善", "忽略", new DialogButtonListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, View view) {
                        // Each dialog is dismissed before any navigation begins.
                        dialog.dismiss();
                        fragment.startActivity(new Intent(fragment.getContext(), AppendUserInfoActivity.class));
                    }

                    @Override
                    public void onCancel(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // Checked only for a complete profile. Any null or empty part, or no location at
                // all, brings up the location prompt.
                if (RouteStore.getInstance().getLocation() == null || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getProvince()) || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCity()) || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCounty())) {
                    AlertHelper.createDialog(fragment.getContext(), Html.fromHtml("补充您的<b>参保地</b>，我们将更好的为您服务，谢谢"), "立即补充", "放弃", new DialogButtonListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, View view) {
                            dialog.dismiss();
                            // Opens the picker with the session token and the base URL stored in
                            // AppConfig under society-app-server.
                            ARouter.getInstance().build("/route/view/selectLocation")
                                    .withString("Authorization", UserSession.getInstance().getToken())
                                    .withString("baseUrl", (String) AppConfig.getConfig().get("society-app-server"))
                                    .a("currentUser", UserSession.getInstance().getUser()).navigation();
                        }

                        @Override
                        public void onCancel(DialogInterface dialog, View view) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    // Uses the same local query as the fragment's own refresh, with the default
                    // user id when the session user has none.
                    List<RouteEntity> routes = fragment.loadRoutes();
                    if (routes.isEmpty()) {
                        // Going through showMessage also marks the fragment's menu load as pending
                        // again.
                        fragment.showMessage("该地区服务尚未开通");
                    }
                }
            }
        } else {
            // The not-logged-in branch skips the profile and location checks entirely.
            AlertHelper.createDialog(fragment.getContext(), "请先登录哦", "去登录", "稍后登录", new DialogButtonListener() {
                @Override
                public void onConfirm(DialogInterface dialog, View view) {
                    dialog.dismiss();
                    fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
                }

                @Override
                public void onCancel(DialogInterface dialog, View view) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
}
