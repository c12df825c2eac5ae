/*
 * Shared base of the Robolectric tests. Before each test it starts and resets the stub server and
 * clears the AppSingleton session. After each test it waits for outstanding requests, cancels
 * anything left and stops the request queue. Replies arrive on other threads, so the waiting
 * helpers poll the server's counters and idle the main looper until the reply callbacks have run.
 * Other helpers start screens from the intents earlier screens sent, type into fields, press
 * dialog buttons, read visible text from view trees and take the device offline. Subclass @Before
 * methods run after startServer, so a session they set survives the reset.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.calvatix.scorpion.social_android.bean.UserBaseInfo;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quavetor.android.androidlibrary.net.RequestCenter;
import com.quavetor.android.utility.JsonUtility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the stand-in server, starting screens as the app does, waiting for replies. */
public abstract class AppTest {
    /**
     * ID numbers of the people in the server data. ZHANG is the logged-in user in the agency
     * tests; LI and WANG are the people acted for.
     */
    static final String ZHANG = "140102195001011236", LI = "140105196503152219", WANG = "140108198807204427";

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Reset undoes edits that earlier tests made to StubServer.data, since the rules tests
        // change that data directly.
        StubServer.reset();
        // Clears any login left in the singleton by an earlier test in the same process.
        session(null);
    }

    @After
    public void drainReplies() throws Exception {
        // Settling first lets replies already on their way be handled inside this test, rather
        // than cancelled.
        settle();
        // A request still on its way (not yet at the stand-in) is dropped, so its reply cannot reach the next test.
        RequestCenter.getRequestQueue().cancelAll(request -> true);
        RequestCenter.getRequestQueue().stop();
    }

    /** Runs the main looper until the stand-in has had no request for a while (so no reply reaches the next test). */
    public static void settle() throws Exception {
        // At most 100 rounds of about 100 ms each, so roughly ten seconds. When the limit is
        // reached the method returns without failing.
        for (int i = 0; i < 100; i++) {
            // The answered count is read before the sleep. If it moved during the sleep, a request
            // was answered and another round follows. For example, with open at 0 and answered at
            // 5 both before and after the sleep, the loop returns.
            int seen = StubServer.answered.get();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            if (StubServer.open.get() == 0 && StubServer.answered.get() == seen) {
                return;
            }
        }
    }

    /** As after Main3Activity starts: no session, then, for an ID number, the one VerifyIdNumberActivity sets after a login. */
    static void session(String idNumber) throws Exception {
        RequestCenter.init(context());
        AppSingleton s = AppSingleton.getInstance();
        // Every field is cleared first, so a null idNumber leaves the singleton logged out.
        s.setLoggedIn(false);
        s.setToken(null);
        s.setUserBaseInfo(null);
        s.setSocialCardInfo(null);
        if (idNumber != null) {
            ObjectNode p = StubServer.person("idNumber", idNumber);
            // UserBaseInfo is parsed from a deep copy of the person's "accounts" object with
            // idNumber added, so the put does not alter the server data.
            UserBaseInfo info = JsonUtility.parse(((ObjectNode) p.get("accounts")).deepCopy().put("idNumber", idNumber).toString(), new TypeReference<UserBaseInfo>() {
            });
            info.setUserName(p.get("userName").asText());
            info.setToken(p.get("token").asText());
            // commit() writes synchronously, so screens that read these preferences right after
            // see the token and user details.
            context().getSharedPreferences("token_preference", Context.MODE_PRIVATE).edit().putString("token", info.getToken()).commit();
            context().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).edit().putString("userName", info.getUserName())
                    .putString("userIdNumber", idNumber).putString("userPhoneNumber", p.get("phoneNumber").asText()).commit();
            s.setToken(info.getToken());
            s.setIdNumber(idNumber);
            s.setUserBaseInfo(info);
            s.setLoggedIn(true);
        }
    }

    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        (v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (EditText) v).setText(text);
    }

    /** Clicks the view and starts the screen it opens. */
    public static <T extends Activity> T click(Activity from, int id, Class<T> next) {
        // There is no wait, so this suits only clicks that start a screen directly, without a
        // server reply first.
        from.findViewById(id).performClick();
        return follow(from, next);
    }

    /** Waits for the screen to start another (after a reply of the stand-in) and starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // peek leaves the intent in the queue, so follow can still take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, expected);
    }

    public static void confirm() {
        // button1 is the dialog's positive button. Idling afterwards runs whatever work the click
        // posted.
        latestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogText() {
        Dialog d = latestDialog();
        // Returns an empty string when no dialog was shown or the latest one has been dismissed.
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** Starts the activity the last screen started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the queue. Nothing started, or a
        // different class, fails with an AssertionError that names what was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
        }
        // Building from the intent that was actually sent carries its extras into the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper until the condition holds (replies from the stand-in arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds. The condition is checked before the deadline, so a
        // condition that holds on the last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives the network threads time to deliver before the looper is idled
            // again.
            Thread.sleep(20);
        }
    }

    /** Waits until the stand-in has answered path once more than before, then lets the reply be handled. */
    public static void waitForReply(String path, Runnable action) throws Exception {
        // The count is taken before the action, so only a request the action sends can push it
        // past before; for example, from 2 the loop waits for 3.
        int before = StubServer.requests(path);
        action.run();
        waitFor(() -> StubServer.requests(path) > before);
        // After the server has answered, the reply still has to reach the client and post its
        // callback. Ten rounds of about 30 ms each allow roughly 300 ms for that.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a person sees on a view tree, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so blank fields add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text view showing exactly text (a list laid out first so its rows exist), or null. */
    public static View find(View v, String text) {
        if (v instanceof RecyclerView) {
            // A RecyclerView creates row views only when it is laid out, so it is measured and
            // laid out at 600 by 1200 first. Only the rows that fit in that area exist to be
            // searched.
            v.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 600, 1200);
        }
        // Only an exact match on the whole text counts; a partial match does not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition also stops at views that are not groups, so leaves end the search
        // there.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** As in a new process: no receivers left by earlier tests' screens. */
    static void freshBroadcasts() throws Exception {
        // Clearing the static mInstance field drops the old manager and every receiver registered
        // with it; the next getInstance call creates a new, empty one.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As when the phone has no network. */
    static void offline() {
        // Setting the active network info to null makes connectivity checks see no network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether a progress dialog still covers the screen. */
    static boolean progressShowing() {
        // getShownDialogs also returns dialogs that were later dismissed, so isShowing decides
        // whether one still covers the screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
