/*
 * Walks the main information flows as a user would: the laws list and its web page, the pension
 * fragment's policy and pay buttons, asking a question and replying to it, downloading a newer
 * release, swiping through the launch guide and linking a flexible-employment number. Its static
 * helpers are shared with InfoRulesTest. main stores a login before the main screen starts,
 * dialogWith finds a shown dialog by its text, ok confirms a dialog, and layout gives views a real
 * size.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.core.download.DownloadService;
import com.calvatix.scorpion.social_android.view.activity.LaunchPageActivity;
import com.calvatix.scorpion.social_android.view.activity.LinkEnterpriseNoActivity;
import com.calvatix.scorpion.social_android.view.activity.PaySocialActivity;
import com.calvatix.scorpion.social_android.view.activity.PolicyDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.SplashActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.FeedbackDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.LawsActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.SimpleWebActivity;
import com.calvatix.scorpion.social_android.view.fragment.PensionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTest {

    /** The main screen of a person whose login the phone keeps. */
    static Main3Activity main(String idNumber, String token) {
        // commit writes synchronously, so the stored login is in place before the activity reads
        // it during setup.
        context().getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        context().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).edit().putString("userIdNumber", idNumber).commit();
        return Robolectric.buildActivity(Main3Activity.class).setup().get();
    }

    /** The shown dialog whose texts hold text, or null. */
    static Dialog dialogWith(String text) {
        // getShownDialogs also returns dialogs that were later dismissed, hence the isShowing
        // check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    static void ok(Dialog d) {
        // android.R.id.button1 is the positive button of an AlertDialog.
        d.findViewById(android.R.id.button1).performClick();
        // Runs the work the click posted, such as dismissing the dialog, before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View v) {
        // Under Robolectric, views are zero-sized until measured; an exact 1080×1920 pass makes
        // the RecyclerView lay out its rows, so getChildAt can find them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void lawsListOpensThePage() throws Exception {
        LawsActivity laws = click(main("", null), R.id.action_menu_policy, LawsActivity.class);
        RecyclerView list = laws.findViewById(R.id.laws_list);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        assertTrue(texts(list).contains("灵活就业人员参保缴费办法\n"));
        // Row 1 is expected to open the announcement with id=2.
        list.getChildAt(1).performClick();
        WebView web = follow(laws, SimpleWebActivity.class).findViewById(R.id.simple_web_view);
        assertEquals("https://pension-api.example/api/sysAnnouncement/page?id=2", shadowOf(web).getLastLoadedUrl());
    }

    static AppCompatActivity pension() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PensionFragment()).commitNow();
        return host;
    }

    @Test
    public void pensionPolicyShowsItsTitle() {
        AppCompatActivity host = pension();
        host.findViewById(R.id.policy2).performClick();
        PolicyDetailActivity policy = follow(host, PolicyDetailActivity.class);
        // texts joins each text with a newline, so the policy screen shows only the back label and
        // the title.
        assertEquals("返回\n灵活就业养老保险政策\n", texts(policy.getWindow().getDecorView()));
    }

    @Test
    public void flexibleEmploymentPayFetchesTheLevelFirst() throws Exception {
        session(LI);
        // isDb set to false is the state in which the pay button leads to flexible-employment pay,
        // with insuranceType "1".
        context().getSharedPreferences("user_id_preference", Context.MODE_PRIVATE).edit().putBoolean("isDb", false).commit();
        AppCompatActivity host = pension();
        host.findViewById(R.id.employment_pay).performClick();
        assertEquals("1", next(host, PaySocialActivity.class).getIntent().getStringExtra("insuranceType"));
    }

    @Test
    public void askQuestionAndReply() throws Exception {
        Main3Activity main = main(LI, "token-lisi");
        FeedbackActivity feedback = click(main, R.id.action_menu_feedback, FeedbackActivity.class);
        waitFor(() -> ((ListView) feedback.findViewById(R.id.question_list)).getAdapter() != null);
        ((EditText) feedback.findViewById(R.id.title_input)).setText("待遇何时发放");
        ((EditText) feedback.findViewById(R.id.content_input)).setText("本月养老金还没有到账。");
        feedback.findViewById(R.id.action_commit_new_comment).performClick();
        waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));

        FeedbackActivity again = click(main, R.id.action_menu_feedback, FeedbackActivity.class);
        ListView list = again.findViewById(R.id.question_list);
        // Two questions are expected: the one the stub already held plus the one just submitted.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Clicks position 1, whose content is checked on the detail screen below.
        list.performItemClick(null, 1, 1);
        FeedbackDetailActivity detail = follow(again, FeedbackDetailActivity.class);
        waitFor(() -> texts(detail.findViewById(R.id.question_content)).equals("内容详情:本月养老金还没有到账。\n"));
        detail.findViewById(R.id.send_new_reply).performClick();
        ((TextInputLayout) latestDialog().findViewById(R.id.dialog_input)).getEditText().setText("已经收到，谢谢。");
        ok(latestDialog());
        waitFor(() -> dialogWith("添加回复成功") != null);
        ListView comments = detail.findViewById(R.id.comment_list);
        waitFor(() -> comments.getAdapter() != null);
        assertEquals(View.VISIBLE, comments.getVisibility());
        // getView builds the first row directly, so its texts can be read without laying out the
        // list.
        String reply = texts(comments.getAdapter().getView(0, null, comments));
        // The row starts with the replier's name and ends with the reply's text.
        assertTrue(reply.startsWith("李四\n") && reply.endsWith("\n已经收到，谢谢。\n"));
    }

    @Test
    public void newerReleaseIsDownloadedAndItsSignatureChecked() throws Exception {
        // An installed version of "0.9" is older than the stub's release, so the update dialog is
        // offered at start.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        // Done before the main screen starts, so the download's broadcasts go to that screen's
        // receivers only.
        freshBroadcasts();
        Main3Activity main = main("", null);
        waitFor(() -> dialogWith("有新版本可用") != null);
        ok(dialogWith("有新版本可用"));
        Intent service = shadowOf(main).getNextStartedService();
        // Confirming the dialog starts DownloadService with the 1.0 release's URL.
        assertEquals("https://pension-api.example:8084/download/social-1.0.apk", service.getStringExtra("downloadUrl"));
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        // The file downloads, but its signature check fails, and the user is told with a toast.
        waitFor(() -> "更新包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed check, the progress dialog is no longer showing.
        assertEquals(null, dialogWith("正在下载"));
    }

    @Test
    public void swipingToTheEndOfTheGuideOpensTheMainScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of main-looper time lets the splash delay pass so the guide starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        LaunchPageActivity guide = follow(splash, LaunchPageActivity.class);
        View images = guide.findViewById(R.id.image_switcher);
        // Three right-to-left swipes (x from 600 to 100) move through the guide; past the last
        // image, the main screen opens.
        for (int i = 0; i < 3; i++) {
            images.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 500, 0));
            images.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
        }
        follow(guide, Main3Activity.class);
        assertTrue(guide.isFinishing());
        // Reaching the main screen clears the first-launch flag, so the guide is skipped next
        // time.
        assertFalse(context().getSharedPreferences(Constants.splashPreferenceName, Context.MODE_PRIVATE).getBoolean(Constants.firstLaunchKey, true));
    }

    @Test
    public void linkFlexibleEmploymentNumber() throws Exception {
        AppSingleton.getInstance().setToken("token-lisi");
        LinkEnterpriseNoActivity link = Robolectric.buildActivity(LinkEnterpriseNoActivity.class, new Intent(context(), LinkEnterpriseNoActivity.class)
                .putExtra("insuranceType", "1").putExtra("userLevel", "0")).setup().get();
        ((TextInputLayout) link.findViewById(R.id.enterprise_no_input)).getEditText().setText("LH0001");
        link.findViewById(R.id.action_confirm_query).performClick();
        waitFor(() -> dialogWith("关联成功：LH0001") != null);
        ok(dialogWith("关联成功：LH0001"));
        assertTrue(link.isFinishing());
        // The stub stored the link on its second employee number, with linkedType "0", the same
        // value passed as userLevel.
        assertEquals("0", StubServer.data.get("employeeNumbers").get(1).get("linkedType").asText());
    }
}
