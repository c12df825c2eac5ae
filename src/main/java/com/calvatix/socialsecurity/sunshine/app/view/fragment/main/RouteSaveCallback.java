/*
 * Carries a MainFragment and the RouteEntity being saved into an asynchronous request. When the
 * response arrives, MainFragment.onRouteSaved receives both the route and the response cast to
 * ResponseEntity.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import com.calvatix.dolphin.module_route.database.entity.RouteEntity;
import com.calvatix.socialsecurity.sunshine.app.bean.ResponseEntity;
import com.calvatix.socialsecurity.sunshine.app.net.ResultCallback;

final class RouteSaveCallback implements ResultCallback {
    private final MainFragment fragment;
    /**
     * Captured at creation so the handler gets the same route that started the request.
     */
    private final RouteEntity route;

    private RouteSaveCallback(MainFragment fragment, RouteEntity route) {
        this.fragment = fragment;
        this.route = route;
    }

    public static ResultCallback create(MainFragment fragment, RouteEntity route) {
        return new RouteSaveCallback(fragment, route);
    }

    @Override
    public void onResult(Object preResult) {
        MainFragment.onRouteSaved(this.fragment, this.route, (ResponseEntity) preResult);
    }
}
