/*
 * Gates the pay button of SocialCardFragment behind three checks, taken in order. The user must be
 * logged in, the session user must have both a name and an ID number, and RouteStore must hold a
 * location with province, city and county all set. The first check that fails shows a two-button
 * dialog: confirm opens the screen that fixes it (login, user info, or the ARouter location
 * picker), and cancel only dismisses. When every check passes, the premium payment activity
 * starts.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calvatix.dolphin.module_route.manager.RouteStore;
import com.calvatix.socialsecurity.module_common.AppConfig;
import com.calvatix.socialsecurity.module_common.widget.dialog.AlertHelper;
import com.calvatix.socialsecurity.module_common.widget.dialog.DialogButtonListener;
import com.calvatix.socialsecurity.sunshine.app.R;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.view.activity.pay.PayPremiumsActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.AppendUserInfoActivity;
import com.calvatix.socialsecurity.sunshine.app.view.activity.user.LoginActivity;

final class PayClickListener implements View.OnClickListener {
    private final SocialCardFragment fragment;

    private PayClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SocialCardFragment fragment) {
        return new PayClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks that arrive after the fragment lost its activity or while that activity
        // is closing, since dialogs and startActivity need a live host.
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        if (UserSession.getInstance().isLoggedIn()) {
            // A name or ID number that is null or empty counts as incomplete, because
            // TextUtils.isEmpty treats both the same.
            if (TextUtils.isEmpty(UserSession.getInstance().getUser().getUserName()) || TextUtils.isEmpty(UserSession.getInstance().getUser().getIdNumber())) {
                AlertHelper.createDialog(fragment.getContext(), Html.fromHtml(fragment.getString(R.string.complete_user_info_hint)), "完善", "忽略", new DialogButtonListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, View view) {
                        // The dialog is closed before the next screen is started.
                        dialog.dismiss();
                        fragment.startActivity(new Intent(fragment.getContext(), AppendUserInfoActivity.class));
                    }

                    @Override
                    public void onCancel(DialogInterface dialog, View view) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                // A null location and a location missing any one part are treated alike. For
                // example, a province and city with an empty county still shows the prompt.
                if (RouteStore.getInstance().getLocation() == null || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getProvince()) || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCity()) || TextUtils.isEmpty(RouteStore.getInstance().getLocation().getCounty())) {
                    AlertHelper.createDialog(fragment.getContext(), Html.fromHtml("补充您的<b>参保地</b>，我们将更好的为您服务，谢谢"), "立即补充", "放弃", new DialogButtonListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog, View view) {
                            dialog.dismiss();
                            // Opens the same picker route as LocationClickListener, with the
                            // session token and the base URL read from AppConfig under
                            // society-app-server.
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
                    // Reached only when the user is logged in, has a name and ID number, and has a
                    // full location.
                    fragment.startActivity(new Intent(fragment.getContext(), PayPremiumsActivity.class));
                }
            }
        } else {
            // Not logged in: no profile or location check runs until the user has logged in.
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
