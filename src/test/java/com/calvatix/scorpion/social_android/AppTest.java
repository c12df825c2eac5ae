package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stub.server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the app's tests: the stand-in server, starting screens as the app does, waiting for replies. */
public abstract class AppTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /** Starts the activity the last screen started, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but started " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Runs the main looper until the condition holds (replies from the stand-in arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the stand-in has answered path once more than before, then lets the reply be handled. */
    public static void waitForReply(String path, Runnable action) throws Exception {
        int before = StubServer.requests(path);
        action.run();
        waitFor(() -> StubServer.requests(path) > before);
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
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
