/*
 * Checks the start-up warning notice of the main screen against the stub server's notices. Each
 * openMain builds a fresh Main3Activity and waits for the notice reply, so each call is a separate
 * app start sharing one preferences file. The newest version is kept under "message_version" in
 * "warning_message". The negative button writes "<version>_isShow" false, which hides only that
 * version, and adding version 2 to the stub data brings the dialog back.
 */
package com.calvatix.scorpion.social_android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The warning notice: its version is kept in preferences, "don't show again" holds for that version only. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends AppTest {

    private Dialog openMain() throws Exception {
        // Forgets dialogs from earlier starts, so the dialog returned below belongs to this start.
        ShadowDialog.reset();
        // The dialog depends on the notice reply, so the start runs inside the wait for that
        // reply.
        waitForReply("/api/configNotice/newest", () -> Robolectric.buildActivity(Main3Activity.class).setup());
        return latestDialog();
    }

    @Test
    public void noticeVersionIsKeptAndDontShowAgainHoldsForThatVersion() throws Exception {
        SharedPreferences preferences = context().getSharedPreferences("warning_message", Context.MODE_PRIVATE);
        Dialog first = openMain();
        assertNotNull(first);
        // -1 is only the default, so the read shows the version was written.
        assertEquals(1, preferences.getInt("message_version", -1));

        // Without the negative button the same version is shown on every start, and the third
        // start's dialog is the one dismissed for good.
        assertNotNull("shown again while not dismissed for good", openMain());
        ((AlertDialog) openMain()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        // The key joins the version and "_isShow", here "1_isShow"; default true means a missing
        // key fails.
        assertFalse(preferences.getBoolean("1_isShow", true));
        // Version 1 is now suppressed, so no dialog appears.
        assertNull(openMain());

        ((ArrayNode) StubServer.data.get("notices")).addObject().put("version", "2").put("title", "新通知").put("content", "内容");
        // The stub data now holds a newer notice, version 2, which is shown despite the stored
        // flag and stored as the new version.
        assertNotNull("a newer version is shown", openMain());
        assertEquals(2, preferences.getInt("message_version", -1));
    }

    @Test
    public void mainScreenIsShownAgainWhenRotated() throws Exception {
        ActivityController<Main3Activity> main = Robolectric.buildActivity(Main3Activity.class).setup();
        // recreate destroys and rebuilds the activity as a configuration change would. With no
        // session, the fragment container must still show the not-signed-in text afterwards.
        main.recreate();
        assertTrue(texts(main.get().findViewById(R.id.main3_fragment_container)).contains("您还未登录"));
    }
}
