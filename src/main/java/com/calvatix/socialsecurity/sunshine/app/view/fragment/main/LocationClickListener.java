/*
 * Opens the location picker through ARouter when the location label on SocialCardFragment is
 * tapped. The session token and the server base URL from AppConfig's society-app-server entry go
 * along as string extras.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calvatix.socialsecurity.module_common.AppConfig;
import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.util.AppUtils;

final class LocationClickListener implements View.OnClickListener {
    private final SocialCardFragment fragment;

    private LocationClickListener(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(SocialCardFragment fragment) {
        return new LocationClickListener(fragment);
    }

    @Override
    public void onClick(View v) {
        // Returns without navigating when the fragment has no context, its activity is finishing,
        // or AppUtils.canNavigate reports false for that context.
        if (fragment.getContext() == null || fragment.getActivity().isFinishing() || !AppUtils.canNavigate(fragment.getContext())) {
            return;
        }
        ARouter.getInstance().build("/route/view/selectLocation")
                .withString("Authorization", UserSession.getInstance().getToken())
                .withString("baseUrl", (String) AppConfig.getConfig().get("society-app-server"))
                .a("currentUser", UserSession.getInstance().getUser()).navigation();
    }
}
