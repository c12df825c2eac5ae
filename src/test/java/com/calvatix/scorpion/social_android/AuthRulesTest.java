/*
 * Tests the retirement authentication rules against the stub server. A person with no auth record
 * is told so and no progress dialog stays open. A refused or offline retake leaves the retake
 * button usable. A gesture watermark is asked for only after a rejected photo. A year already
 * approved takes no further photo. Server state is changed by removing a person's entry under
 * /auth/people after the session is set, so the next request finds it missing.
 * LocalBroadcastManager is reset before each test, so receivers left by earlier tests' screens
 * cannot react.
 */
package com.calvatix.scorpion.social_android;

import android.content.Intent;
import android.view.View;

import com.calvatix.scorpion.social_android.view.activity.RetireAuthenticationActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChooseAuthTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.RetiredAuthInfoActivity;
import com.calvatix.scorpion.social_android.view.fragment.SocialAuthFragment;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.AuthTest.agencyBean;
import static com.calvatix.scorpion.social_android.AuthTest.authFor;
import static com.calvatix.scorpion.social_android.AuthTest.camera;
import static com.calvatix.scorpion.social_android.AuthTest.unhostedFragment;
import static com.calvatix.scorpion.social_android.AuthTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the authentication jobs rest on: who may authenticate, spot checks, once a year. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest extends AppTest {

    @Before
    public void noEarlierReceivers() throws Exception {
        // Runs after AppTest.startServer, so each test starts with reset server data and a fresh
        // broadcast manager.
        freshBroadcasts();
    }

    static ChooseAuthTypeActivity chooseSelf(String idNumber) throws Exception {
        // The session is set before the screen is built, so the screen starts as that person.
        session(idNumber);
        ChooseAuthTypeActivity choose = Robolectric.buildActivity(ChooseAuthTypeActivity.class).setup().get();
        // Depending on the person, the click either shows a dialog or starts
        // RetiredAuthInfoActivity, and the tests check each outcome.
        choose.findViewById(R.id.type_help_self).performClick();
        return choose;
    }

    private static RetireAuthenticationActivity retireAuth(String idNumber) throws Exception {
        // The person to authenticate arrives as the serialized bean from AuthTest.agencyBean under
        // "agencyBean".
        Intent intent = new Intent(context(), RetireAuthenticationActivity.class).putExtra("agencyBean", agencyBean(idNumber));
        return Robolectric.buildActivity(RetireAuthenticationActivity.class, intent).setup().get();
    }

    private static void noAuthRecord(String idNumber) {
        ((ObjectNode) StubServer.data.at("/auth/people")).remove(idNumber);
    }

    @Test
    public void noOneToAuthenticateIsToldSoWithoutTheProgressLeftOpen() throws Exception {
        session(ZHANG);
        // LI's record is removed before the screen is built, so its very first request already
        // finds no record.
        noAuthRecord(LI);
        retireAuth(LI);
        waitFor(() -> dialogText().contains("您不是认证对象"));
        assertFalse(progressShowing());
        // ZHANG's record goes as well, so the fragment built next meets the same refusal.
        noAuthRecord(ZHANG);
        unhostedFragment();
        // Both conditions must hold together, because the fragment's request finishes after this
        // call returns.
        waitFor(() -> dialogText().contains("您不是认证对象") && !progressShowing());
    }

    @Test
    public void aRefusedSpotCheckLeavesTheRetakeButtonUsable() throws Exception {
        session(ZHANG);
        RetireAuthenticationActivity screen = retireAuth(WANG);
        waitForText(screen.getWindow().getDecorView(), "未认证通过");
        // The record is removed only after the screen has shown WANG's status, so the load
        // succeeds and only the retake request is refused.
        noAuthRecord(WANG);
        screen.findViewById(R.id.action_retake_photo).performClick();
        waitFor(() -> "您不是认证对象".equals(ShadowToast.getTextOfLatestToast()));
        // isClickable shows that the button is enabled again after the refusal.
        assertTrue(screen.findViewById(R.id.action_retake_photo).isClickable());
    }

    @Test
    public void withoutANetworkRetakeLeavesTheScreenUsable() throws Exception {
        session(ZHANG);
        RetireAuthenticationActivity screen = retireAuth(WANG);
        waitForText(screen.getWindow().getDecorView(), "未认证通过");
        // The device goes offline only after the screen has loaded, so only the retake click meets
        // a missing network.
        offline();
        screen.findViewById(R.id.action_retake_photo).performClick();
        assertFalse(progressShowing());
        assertTrue(screen.findViewById(R.id.action_retake_photo).isClickable());
        // The fragment is then checked the same way: while offline, its retake click must leave no
        // progress dialog open.
        SocialAuthFragment fragment = unhostedFragment();
        waitForText(fragment.getView(), "认证通过");
        fragment.getView().findViewById(R.id.action_retake_photo).performClick();
        assertFalse(progressShowing());
    }

    @Test
    public void onlyACertificationObjectAuthenticatesHimself() throws Exception {
        chooseSelf(LI);
        assertTrue(dialogText().contains("您不是认证对象"));
    }

    @Test
    public void aGestureIsAskedForOnlyAfterARejectedPhoto() throws Exception {
        session(ZHANG);
        RetiredAuthInfoActivity wang = authFor(WANG);
        waitForText(wang.getWindow().getDecorView(), "您上月：验证不通过");
        wang.findViewById(R.id.ready_to_auth).performClick();
        // The watermark sent to the camera must be one of the gestures under /auth/gestures,
        // matched as a quoted JSON string.
        String gesture = camera(wang).getStringExtra("waterMark");
        assertTrue(StubServer.data.at("/auth/gestures").toString().contains("\"" + gesture + "\""));

        RetiredAuthInfoActivity li = authFor(LI);
        waitForText(li.getWindow().getDecorView(), "未提交");
        // LI has no rejected photo, so the camera intent carries no watermark extra.
        li.findViewById(R.id.ready_to_auth).performClick();
        assertNull(camera(li).getStringExtra("waterMark"));
    }

    @Test
    public void onceAuthenticatedThisYearNoOtherPhotoIsTaken() throws Exception {
        // ZHANG is a certification object, so the click starts the info screen directly and follow
        // can build it.
        RetiredAuthInfoActivity screen = follow(chooseSelf(ZHANG), RetiredAuthInfoActivity.class);
        waitForText(screen.getWindow().getDecorView(), "退休认证已经审核通过");
        // A year already approved hides the button that takes a photo.
        assertEquals(View.GONE, screen.findViewById(R.id.ready_to_auth).getVisibility());
        // The unhosted fragment keeps its buttons: the stand-in refuses the upload and the screen says why.
        AuthTest.uploadFromTheFragment("认证通过");
        // The dialog's title and message are read as one text, one line each, joined by texts().
        waitFor(() -> dialogText().contains("抱歉\n您的认证照片上传失败。本年度已认证通过"));
    }
}
