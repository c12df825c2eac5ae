/*
 * Passes the result of the menu request on to SocialCardFragment. The raw result is cast to a List
 * and handed, with the fragment captured at creation, to the static onRoutesLoaded.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import java.util.List;

import com.calvatix.socialsecurity.sunshine.app.net.ResultCallback;

final class RouteLoadCallback implements ResultCallback {
    private final SocialCardFragment fragment;

    private RouteLoadCallback(SocialCardFragment fragment) {
        this.fragment = fragment;
    }

    public static ResultCallback create(SocialCardFragment fragment) {
        return new RouteLoadCallback(fragment);
    }

    @Override
    public void onResult(Object preResult) {
        List routes = (List) preResult;
        SocialCardFragment.onRoutesLoaded(this.fragment, routes);
    }
}
