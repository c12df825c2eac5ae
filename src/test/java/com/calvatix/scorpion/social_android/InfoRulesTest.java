/*
 * Checks the edge rules around the info screens. These are a version check with nothing newer,
 * feedback input validation on both the client and the stub, the download service's progress and
 * failure reports, size formatting, the refresh of an empty question list, a scanned address
 * opening the browser, and a refused staff-number link. It borrows main and dialogWith from
 * InfoTest to start the main screen with a stored login and to find dialogs by their text.
 */
package com.calvatix.scorpion.social_android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.download.Download;
import com.calvatix.scorpion.social_android.core.download.DownloadService;
import com.calvatix.scorpion.social_android.core.download.StringUtils;
import com.calvatix.scorpion.social_android.view.activity.LinkEnterpriseNoActivity;
import com.calvatix.scorpion.social_android.view.activity.QCCodeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.InfoTest.dialogWith;
import static com.calvatix.scorpion.social_android.InfoTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoRulesTest extends AppTest {

    @Test
    public void noUpdateOfferedForTheNewestVersion() throws Exception {
        // An array holds the activity because the lambda given to waitForReply assigns it and may
        // only capture effectively final locals.
        Main3Activity[] started = new Main3Activity[1];
        waitForReply("/api/app/version", () -> started[0] = main("", null));
        Main3Activity main = started[0];
        // This absence check is meaningful only because the version reply has already arrived.
        assertNull(dialogWith("有新版本可用"));
        main.findViewById(R.id.main_third_tab).performClick();
        // The tab switch is posted to the main looper, so the looper is idled before the settings
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.checkout_new_version).performClick();
        waitFor(() -> dialogWith("暂无更新") != null);
    }

    @Test
    public void emptyQuestionTextIsRefused() throws Exception {
        FeedbackActivity feedback = click(main(ZHANG, "token-zhangsan"), R.id.action_menu_feedback, FeedbackActivity.class);
        waitFor(() -> ((ListView) feedback.findViewById(R.id.question_list)).getAdapter() != null);
        ((EditText) feedback.findViewById(R.id.content_input)).setText("内容");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        assertEquals("标题或内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.title_input)).setText("  ");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        waitFor(() -> "title or content is empty".equals(ShadowToast.getTextOfLatestToast()));
        // The stub still holds one question, so neither refused attempt was stored.
        assertEquals(1, StubServer.data.get("questions").size());
    }

    /** Starts the download as the system starts a service (onHandleIntent on its own thread); notes each report and whether the service had stopped by then. */
    private static DownloadService download(String url, List<Download> reports, List<Boolean> stopped) throws Exception {
        // Called before the receiver is registered, so this receiver is not cleared.
        freshBroadcasts();
        // Only the controller is built here, so the receiver can refer to service.get() before the
        // service starts.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, new Intent(context(), DownloadService.class).putExtra("downloadUrl", url));
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reports.add(intent.getParcelableExtra("download"));
                // Records, at the moment of each report, whether the service had already stopped
                // itself.
                stopped.add(shadowOf(service.get()).isStoppedBySelf());
            }
        }, new IntentFilter("message_progress"));
        return service.create().startCommand(0, 1).get();
    }

    @Test
    public void downloadReportsProgressToCompletion() throws Exception {
        List<Download> reports = new ArrayList<>();
        List<Boolean> stopped = new ArrayList<>();
        // Downloads the first release listed in the stub, which the stub serves in full.
        DownloadService service = download(StubServer.data.get("releases").get(0).get("url").asText(), reports, stopped);
        // Completion is taken to be the first report that carries a file path.
        waitFor(() -> !reports.isEmpty() && reports.get(reports.size() - 1).getFilePath() != null);

        Download done = reports.get(reports.size() - 1);
        // More than three reports with rising progress shows progress was sent step by step, not
        // only at the end.
        assertTrue(reports.size() > 3 && reports.get(0).getProgress() < reports.get(1).getProgress());
        assertEquals(100, done.getProgress());
        // The stub file is "Social-Android 1.0\n" (19 chars) repeated 4096 times, so the saved
        // file must be 4096 × 19 = 77824 bytes.
        assertEquals(4096 * "Social-Android 1.0\n".length(), new File(done.getFilePath()).length());
        // The first report came while the service was still running, not after it stopped itself.
        assertFalse("the service stopped while the download ran", stopped.get(0));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void failedDownloadIsNotReportedAsFinished() throws Exception {
        List<Download> reports = new ArrayList<>();
        // The stub has no 9.9 release, so this download fails.
        DownloadService service = download("https://pension-api.example:8084/download/social-9.9.apk", reports, new ArrayList<>());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Lets any reports still pending after the stop be delivered before they are checked.
        settle();
        for (Download d : reports) {
            assertNull(d.getFilePath());
        }
        // The failure is shown in notification 0 with the text "下载失败".
        Notification shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("下载失败", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sizeOfAGigabyteIsShownInGigabytes() {
        // 1536 MiB is 1.5 × 1024³ bytes, shown with two decimals as "1.50GB".
        assertEquals("1.50GB", StringUtils.formatSize(1536L * 1024 * 1024));
    }

    @Test
    public void firstQuestionShowsInTheEmptyListOnRefresh() throws Exception {
        ((ArrayNode) StubServer.data.get("questions")).removeAll();
        FeedbackActivity feedback = click(main(LI, "token-lisi"), R.id.action_menu_feedback, FeedbackActivity.class);
        waitFor(() -> feedback.findViewById(R.id.null_data_tip).getVisibility() == View.VISIBLE);
        type(feedback, R.id.title_input, "待遇何时发放");
        type(feedback, R.id.content_input, "本月养老金还没有到账。");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));

        // The user pulls the list down.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(feedback.findViewById(R.id.feedback_list_refresh))).onRefresh();
        ListView list = feedback.findViewById(R.id.question_list);
        waitFor(() -> list.getAdapter() != null);
        // After the refresh, the list hint is shown and both empty-data views are hidden.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.mine_question_hint).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.null_data_tip).getVisibility());
        assertEquals(View.GONE, feedback.findViewById(R.id.null_data_tip_image).getVisibility());
    }

    @Test
    public void scannedSecureAddressOpensInTheBrowser() throws Exception {
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QCCodeActivity scan = Robolectric.buildActivity(QCCodeActivity.class).setup().get();
        PayTest.showCode(scan, "https://pension.example/");
        // peek leaves the intent in the queue, so getNextStartedActivity below still returns it.
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent opened = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://pension.example/", opened.getDataString());
    }

    @Test
    public void numberOfAnotherPersonIsNotLinked() throws Exception {
        AppSingleton.getInstance().setToken("token-lisi");
        LinkEnterpriseNoActivity link = Robolectric.buildActivity(LinkEnterpriseNoActivity.class).setup().get();
        TextInputLayout input = link.findViewById(R.id.enterprise_no_input);
        link.findViewById(R.id.action_confirm_query).performClick();
        // The empty-input error is set on the TextInputLayout at once, without any request.
        assertEquals("职工编号不能为空", input.getError());

        // "QY0001" belongs to someone else in the stub, so the server's refusal is shown in a
        // dialog.
        input.getEditText().setText("QY0001");
        link.findViewById(R.id.action_confirm_query).performClick();
        waitFor(() -> dialogWith("userCode does not belong to this user") != null);
        // A refused link leaves the screen open.
        assertFalse(link.isFinishing());
    }
}
