/*
 * Drives the retirement-authentication flows end to end under Robolectric against the in-memory
 * data of StubServer. A screen is built from an intent. Its camera request is answered by building
 * CameraActivity from the captured intent and handing that activity's result back. The upload
 * service the screen started is then run by hand. Tests first set reviewer decisions or limits in
 * StubServer.data, then check both the dialog shown and the status the stub recorded. The helpers
 * must be called in the flow's order: camera only after the screen asked for it, and upload only
 * after the screen started the service.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.bean.EnterpriseFlexibleInsuranceAccount;
import com.calvatix.scorpion.social_android.service.BackGroundUploadService;
import com.calvatix.scorpion.social_android.view.activity.RetireAuthenticationActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.AuthFirstStepActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChangePayManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChooseAuthTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.RetiredAuthInfoActivity;
import com.calvatix.scorpion.social_android.view.fragment.SocialAuthFragment;
import com.coine.summer.water_mark_camera.CameraActivity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.time.Duration;
import java.time.Year;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The authentication jobs: for oneself or another person, for an agency person, the unhosted fragment, the upload's result. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AppTest {
    /**
     * With this setting, a JSON key the bean has no property for is skipped instead of failing the
     * read, so tests can build beans from tiny JSON strings.
     */
    static final ObjectMapper JSON = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Runs before every test, so each test starts from the state freshBroadcasts leaves rather
     * than whatever an earlier test registered.
     */
    @Before
    public void noEarlierReceivers() throws Exception {
        freshBroadcasts();
    }

    /** The person as the agency list hands them on. */
    static AgencyProcessBean agencyBean(String idNumber) throws Exception {
        // The bean is built through JSON instead of setters. idNumber is pasted in unescaped, so
        // it must not contain a quote or a backslash. dbType is always "1" here.
        return JSON.readValue("{\"idNumber\":\"" + idNumber + "\",\"dbType\":\"1\"}", AgencyProcessBean.class);
    }

    /** A reviewer's decision on one of the person's photos. */
    static void review(String idNumber, int photo, String status) {
        ((ObjectNode) StubServer.data.at("/auth/people/" + idNumber + "/photos/" + photo)).put("status", status);
    }

    /** The camera the screen started (request code 0); run it with its intent. */
    static Intent camera(Activity screen) throws Exception {
        // Polls until the next activity started for a result is CameraActivity; any started
        // intents for other classes that come first are consumed along the way.
        ShadowActivity.IntentForResult started = started(screen, CameraActivity.class);
        // Request code 0 is also the code uploadFromTheFragment passes to onActivityResult by
        // hand, so the two must agree.
        assertEquals(0, started.requestCode);
        return started.intent;
    }

    /** The next activity of that class the screen started (for a result or not). */
    static ShadowActivity.IntentForResult started(Activity screen, Class<?> c) throws Exception {
        // A one-element array lets the lambda store the polled value, because a lambda may only
        // capture effectively final locals.
        ShadowActivity.IntentForResult[] next = {null};
        // Each poll takes the intent off the shadow's queue, so a non-matching intent is gone for
        // good and a later started call will not see it.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && next[0].intent.getComponent().getClassName().equals(c.getName()));
        return next[0];
    }

    /** Takes the photo with the camera the screen started. */
    static void photo(Activity screen) throws Exception {
        Intent intent = camera(screen);
        // setup runs the camera through its create, start and resume steps, which is where it sets
        // the result read below.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // receiveResult pairs the intent with the screen's pending request and calls the screen's
        // onActivityResult with request code 0 and the camera's code and data.
        shadowOf(screen).receiveResult(intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** Runs the upload service the screen started, as the system would. */
    static BackGroundUploadService upload() {
        // Services are recorded on the application, not on the activity, so the next started
        // service is taken from there; the assertion fails fast if something else was started
        // first.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackGroundUploadService.class.getName(), intent.getComponent().getClassName());
        // The system would run create before startCommand, and this follows that order. startId 1
        // is the id the service would pass to stopSelf, which the tests later check through
        // isStoppedBySelf.
        return Robolectric.buildService(BackGroundUploadService.class, intent).create().startCommand(0, 1).get();
    }

    /** On a screen with nothing submitted yet: takes the photo and uploads it. */
    static BackGroundUploadService photoAndUploadFirst(RetiredAuthInfoActivity screen) throws Exception {
        // Waiting for "未提交" makes sure the screen's data has loaded before the button is pressed.
        waitForText(screen.getWindow().getDecorView(), "未提交");
        // The same button does two jobs: with no photo held it starts the camera, and after the
        // photo's result it starts the upload service on the second click.
        screen.findViewById(R.id.ready_to_auth).performClick();
        photo(screen);
        screen.findViewById(R.id.ready_to_auth).performClick();
        return upload();
    }

    static void waitForText(View view, String text) throws Exception {
        waitFor(() -> texts(view).contains(text));
    }

    static RetiredAuthInfoActivity authFor(String idNumber) throws Exception {
        // Opens the screen directly with an agency person and helpType 1, skipping
        // ChooseAuthTypeActivity.
        Intent intent = new Intent(context(), RetiredAuthInfoActivity.class).putExtra("agencyBean", agencyBean(idNumber)).putExtra("helpType", 1);
        return Robolectric.buildActivity(RetiredAuthInfoActivity.class, intent).setup().get();
    }

    @Test
    public void authenticateOneselfAfterARejectedPhoto() throws Exception {
        session(ZHANG);
        // Marking photo 1 as rejected is what makes the screen show "退休认证失败" below.
        review(ZHANG, 1, "验证不通过");
        ChooseAuthTypeActivity choose = Robolectric.buildActivity(ChooseAuthTypeActivity.class).setup().get();
        choose.findViewById(R.id.type_help_self).performClick();
        RetiredAuthInfoActivity screen = follow(choose, RetiredAuthInfoActivity.class);
        View root = screen.getWindow().getDecorView();
        waitForText(root, "退休认证失败");
        // Year.now() keeps the expected month text valid in any year; only the month comes fixed
        // from the stub.
        waitForText(root, "当前认证月份：" + Year.now() + "年3月");
        screen.findViewById(R.id.ready_to_auth).performClick();
        photo(screen);
        // The button's label changes once a photo is held, so waiting for it ensures the next
        // click uploads rather than reopening the camera.
        waitForText(root, "上传认证图片");
        screen.findViewById(R.id.ready_to_auth).performClick();
        upload();
        waitFor(() -> dialogText().contains("恭喜\n您的认证照片上传成功"));
        waitForText(root, "正在审核中");
    }

    @Test
    public void authenticateAnotherPerson() throws Exception {
        session(ZHANG);
        ChooseAuthTypeActivity choose = Robolectric.buildActivity(ChooseAuthTypeActivity.class).setup().get();
        choose.findViewById(R.id.type_help_others).performClick();
        AuthFirstStepActivity first = follow(choose, AuthFirstStepActivity.class);
        first.findViewById(R.id.change_auth_man).performClick();
        // The person list is opened for a result, so its intent is captured in order to build the
        // list activity and later to route its result back.
        ShadowActivity.IntentForResult pick = started(first, ChangePayManActivity.class);
        ChangePayManActivity list = Robolectric.buildActivity(ChangePayManActivity.class, pick.intent).setup().get();
        RecyclerView people = list.findViewById(R.id.active_member);
        // Waits until the list has loaded and its first row starts with "李四" before clicking that
        // row.
        waitFor(() -> texts(people).startsWith("李四"));
        // Tapping the row only asks for confirmation; the list's result is set after the positive
        // button is pressed.
        people.getChildAt(0).performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirmation before the list's result code and data are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(first).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        first.findViewById(R.id.action_auth_social).performClick();
        RetiredAuthInfoActivity screen = follow(first, RetiredAuthInfoActivity.class);
        photoAndUploadFirst(screen);
        waitFor(() -> dialogText().contains("您的认证照片上传成功"));
        // Photo index 0 is checked because the person had nothing submitted; the stub records a
        // new upload as "待验证".
        assertEquals("待验证", StubServer.data.at("/auth/people/" + LI + "/photos/0/status").asText());
    }

    /** On RetireAuthenticationActivity started with the extra (who is authenticated), retakes the photo and uploads it. */
    static BackGroundUploadService retakeAndUpload(String extra, Serializable person) throws Exception {
        // The extra's name decides whose photo is taken: "agencyBean" for an agency person,
        // "enterpriseAccount" for an enterprise account.
        Intent intent = new Intent(context(), RetireAuthenticationActivity.class).putExtra(extra, person).putExtra("title", "审报认证");
        RetireAuthenticationActivity screen = Robolectric.buildActivity(RetireAuthenticationActivity.class, intent).setup().get();
        View root = screen.getWindow().getDecorView();
        waitForText(root, "未认证通过");
        screen.findViewById(R.id.action_retake_photo).performClick();
        photo(screen);
        // After a photo, the retake label shows a countdown, first as "拍照(4)".
        waitForText(root, "拍照(4)");
        // Advancing the main looper's clock by 5 seconds lets the countdown run out without really
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The texts are joined with newlines, so "拍照\n" matches only the bare label once the count
        // is gone, not "拍照(4)".
        waitForText(root, "拍照\n");
        screen.findViewById(R.id.action_confirm_photo).performClick();
        return upload();
    }

    @Test
    public void agencyAuthenticationWithTheRetakeTimer() throws Exception {
        session(ZHANG);
        BackGroundUploadService service = retakeAndUpload("agencyBean", agencyBean(WANG));
        waitFor(() -> dialogText().contains("恭喜\n您的认证照片上传成功"));
        // The service must stop itself once the upload is reported; a service left running would
        // fail this check.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anEnterpriseAccountsPhotoIsUploadedForThatPerson() throws Exception {
        session(ZHANG);
        // The enterprise account is built from JSON holding only idNumber, which is enough to pick
        // the person.
        retakeAndUpload("enterpriseAccount", JSON.readValue("{\"idNumber\":\"" + WANG + "\"}", EnterpriseFlexibleInsuranceAccount.class));
        waitFor(() -> dialogText().contains("恭喜\n您的认证照片上传成功"));
        // For WANG the new upload lands at photo index 1, and the stub records it as "待验证".
        assertEquals("待验证", StubServer.data.at("/auth/people/" + WANG + "/photos/1/status").asText());
    }

    static SocialAuthFragment unhostedFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SocialAuthFragment fragment = new SocialAuthFragment();
        // commitNow adds the fragment at once, so its view exists when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** SocialAuthFragment in a host that hands it the camera's result (and clears its flag); takes a photo and uploads it. */
    static void uploadFromTheFragment(String hint) throws Exception {
        SocialAuthFragment fragment = unhostedFragment();
        waitForText(fragment.getView(), hint);
        fragment.getView().findViewById(R.id.action_retake_photo).performClick();
        // The fragment starts the camera through its host activity, so the started intent is
        // looked for on getActivity() and not on the fragment.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, camera(fragment.getActivity())).setup().get();
        // The plain FragmentActivity host does not pass the result on, so the test calls
        // onActivityResult itself with the request code that camera() checked.
        fragment.onActivityResult(0, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // cameraStarted is static, so it outlives this fragment; it is cleared here as the doc
        // comment says the host would.
        SocialAuthFragment.cameraStarted = false;
        fragment.getView().findViewById(R.id.action_confirm_photo).performClick();
        upload();
    }

    @Test
    public void theUnhostedFragmentReportsItsUpload() throws Exception {
        session(ZHANG);
        // Rejecting photo 1 makes the fragment show "未认证通过", the hint waited for below.
        review(ZHANG, 1, "验证不通过");
        uploadFromTheFragment("未认证通过");
        waitFor(() -> dialogText().contains("恭喜\n您的认证照片上传成功"));
    }

    @Test
    public void aFailedUploadReachesTheScreen() throws Exception {
        session(ZHANG);
        ((ObjectNode) StubServer.data.get("auth")).put("maxFileSize", 100);
        RetiredAuthInfoActivity screen = authFor(LI);
        BackGroundUploadService service = photoAndUploadFirst(screen);
        waitFor(() -> dialogText().contains("抱歉\n您的认证照片上传失败"));
        // The service stops itself even when the upload fails.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After a failure the same button starts the camera again, and camera() checks it is asked
        // for with request code 0.
        screen.findViewById(R.id.ready_to_auth).performClick();
        camera(screen);
    }
}
