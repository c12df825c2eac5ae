package com.calvatix.scorpion.social_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.download.Download;
import com.calvatix.scorpion.social_android.core.download.DownloadService;
import com.calvatix.scorpion.social_android.view.activity.LinkEnterpriseNoActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.InfoTest.dialogWith;
import static com.calvatix.scorpion.social_android.InfoTest.main;
import static com.calvatix.scorpion.social_android.InfoTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest extends AppTest {

    @Test
    public void noUpdateOfferedForTheNewestVersion() throws Exception {
        Main3Activity[] started = new Main3Activity[1];
        waitForReply("/api/app/version", () -> started[0] = main("", null));
        Main3Activity main = started[0];
        assertNull(dialogWith("有新版本可用"));
        main.findViewById(R.id.main_third_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.checkout_new_version).performClick();
        waitFor(() -> dialogWith("暂无更新") != null);
    }

    @Test
    public void emptyQuestionTextIsRefused() throws Exception {
        FeedbackActivity feedback = open(main("140102195001011236", "token-zhangsan"), R.id.action_menu_feedback, FeedbackActivity.class);
        waitFor(() -> ((ListView) feedback.findViewById(R.id.question_list)).getAdapter() != null);
        ((EditText) feedback.findViewById(R.id.content_input)).setText("内容");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        assertEquals("标题或内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.title_input)).setText("  ");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        waitFor(() -> "title or content is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubServer.data.get("questions").size());
    }

    @Test
    public void downloadReportsProgressToCompletion() throws Exception {
        InfoTest.freshBroadcasts();
        List<Download> reports = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reports.add(intent.getParcelableExtra("download"));
            }
        }, new IntentFilter("message_progress"));
        Intent start = new Intent(context(), DownloadService.class).putExtra("downloadUrl", StubServer.data.get("releases").get(0).get("url").asText());
        Robolectric.buildIntentService(DownloadService.class, start).create().handleIntent();
        waitFor(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getFilePath() != null);

        Download done = reports.get(reports.size() - 1);
        assertTrue(reports.size() > 3 && reports.get(0).getProgress() < reports.get(1).getProgress());
        assertEquals(100, done.getProgress());
        assertEquals(4096 * "Social-Android 1.0\n".length(), new File(done.getFilePath()).length());
    }

    @Test
    public void numberOfAnotherPersonIsNotLinked() throws Exception {
        AppSingleton.getInstance().setToken("token-lisi");
        LinkEnterpriseNoActivity link = Robolectric.buildActivity(LinkEnterpriseNoActivity.class).setup().get();
        TextInputLayout input = link.findViewById(R.id.enterprise_no_input);
        link.findViewById(R.id.action_confirm_query).performClick();
        assertEquals("职工编号不能为空", input.getError());

        input.getEditText().setText("QY0001");
        link.findViewById(R.id.action_confirm_query).performClick();
        waitFor(() -> dialogWith("userCode does not belong to this user") != null);
        assertFalse(link.isFinishing());
    }
}
