/*
 * Starts the app the way a phone's launcher does: it resolves the launch intent from the manifest,
 * runs SplashActivity and advances the main looper past the splash delay. The second screen
 * depends on the first-launch flag in the splash preferences: the guide by default, the main
 * screen once the flag is false. On the main screen the test checks the notice dialog and, tab by
 * tab, which fragment is visible. Screen texts are printed with "== " headers for a reader of the
 * test output.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calvatix.scorpion.social_android.view.activity.LaunchPageActivity;
import com.calvatix.scorpion.social_android.view.activity.SplashActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;

import android.support.v4.app.Fragment;

import com.calvatix.scorpion.social_android.view.fragment.SocialCardFragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.Main3Fragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.MineFragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.MineInfoFragment;
import com.calvatix.scorpion.social_android.view.fragment.ui.MyAgencyInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /** Launches the manifest's launcher activity as a phone's launcher would and lets the splash run out. */
    private Activity launch() throws Exception {
        // The intent comes from the package manager, so this checks the manifest's launcher entry
        // rather than a chosen class.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Confirms the manifest's launcher is SplashActivity; any other launcher fails here, after
        // the splash was built.
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        System.out.println("== " + splash.getClass().getSimpleName() + "\n" + texts(splash.getWindow().getDecorView()));
        // idleFor moves the paused main looper's clock ahead 4 seconds and runs everything posted
        // to be due by then. A splash that waits longer than 4 seconds would start nothing here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return splash;
    }

    @Test
    public void firstLaunchShowsTheGuide() throws Exception {
        // Preferences start empty, so this run counts as the first launch.
        Activity guide = follow(launch(), LaunchPageActivity.class);
        System.out.println("== " + guide.getClass().getSimpleName());
    }

    @Test
    public void laterLaunchShowsTheMainScreen() throws Exception {
        // commit writes synchronously, so the flag is set before the splash reads it.
        context().getSharedPreferences(Constants.splashPreferenceName, Context.MODE_PRIVATE).edit().putBoolean(Constants.firstLaunchKey, false).commit();
        Main3Activity main = follow(launch(), Main3Activity.class);
        // The notice dialog appears only after the notice reply, hence the wait.
        waitFor(() -> latestDialog() != null);
        System.out.println("== " + main.getClass().getSimpleName() + "\n" + texts(main.getWindow().getDecorView()));
        String notice = texts(latestDialog().getWindow().getDecorView());
        System.out.println("== dialog\n" + notice);
        // The dialog must show the title of the first notice in the stub data.
        assertTrue(notice.contains(StubServer.data.get("notices").get(0).get("title").asText()));
        latestDialog().dismiss();

        // tabs[i] must show shown[i]; the order visits the card tab, the mine tab, then back to
        // the first tab.
        int[] tabs = {R.id.main_second_tab, R.id.main_third_tab, R.id.main_first_tab};
        Class<?>[] shown = {SocialCardFragment.class, MineFragment.class, Main3Fragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs the pending fragment transactions so each fragment's visibility reflects the
            // click.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment visible = null;
            // The last visible fragment in the list wins; if none is visible, visible stays null
            // and the check below throws.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    visible = f;
                }
            }
            assertEquals(shown[i], visible.getClass());
            System.out.println("== tab " + visible.getClass().getSimpleName() + "\n" + texts(visible.getView()));
        }
        List<Class<?>> pages = new ArrayList<>();
        // Index 2 depends on the order the fragment manager holds its fragments. The one found
        // there must hold exactly the two pages, in this order, in its child manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(2).getChildFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        assertEquals(Arrays.asList(MineInfoFragment.class, MyAgencyInfoFragment.class), pages);
    }
}
