/*
 * Receives the response of the login-state query that SocialCardFragment starts, and copies its
 * payload into UserSession.
 */
package com.calvatix.socialsecurity.sunshine.app.view.fragment.main;

import com.calvatix.socialsecurity.sunshine.app.session.UserSession;
import com.calvatix.socialsecurity.sunshine.app.bean.ResponseEntity;
import com.calvatix.socialsecurity.sunshine.app.net.ResultCallback;

final class LoginStateCallback implements ResultCallback {

    /**
     * The callback holds no fields, so one shared instance serves every request.
     */
    private static final LoginStateCallback INSTANCE = new LoginStateCallback();

    private LoginStateCallback() {
    }

    public static ResultCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResult(Object preResult) {
        ResponseEntity entity = (ResponseEntity) preResult;
        // Only a result code of 0 updates the session, and then the data must be a Boolean. Any
        // other code leaves the stored login state as it was.
        if (entity.getResultCode() == 0) {
            UserSession.getInstance().setLoginState((Boolean) entity.getData());
        }
    }
}
