/*
 * Tests the agency flows as ZHANG: the member list under Main3Activity's third tab, the
 * AgencyActivity list with its pay step, and ChangePayManActivity adding and picking a payer. All
 * of them are fed by the stub server's LIST endpoint. The static helpers here are shared with
 * AgencyRulesTest. agency() builds AgencyActivity with the extras it needs and returns after its
 * first list reply, list() drains the main looper and then reads a view tree's visible texts, and
 * bean() takes the serialized AgencyProcessBean out of an Intent. Every click that sends a request
 * runs inside waitForReply, so the assertions see the rendered reply.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.view.activity.AddAgencyPayManActivity;
import com.calvatix.scorpion.social_android.view.activity.AgencyActivity;
import com.calvatix.scorpion.social_android.view.activity.PayActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChangePayManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.RetiredAuthInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agency jobs: the "我帮办的" page, the agency list screen, picking a payer. */
@RunWith(RobolectricTestRunner.class)
public class AgencyTest extends AppTest {
    /**
     * The request path used by the list screens; tests count requests to this path to know when a
     * reload has been answered.
     */
    static final String LIST = "/api/dbUserInfo/getMyDbUserList";

    @Before
    public void logIn() throws Exception {
        session(ZHANG);
    }

    /** AgencyActivity as PensionFragment starts it. */
    static AgencyActivity agency(String subTitle, String agencyType) throws Exception {
        // A one-element holder, because the lambda passed to waitForReply cannot assign a local
        // variable.
        AgencyActivity[] a = new AgencyActivity[1];
        // The title depends on agencyType: "1" gives one title and any other value the other.
        // setup() runs the activity up to resumed, which sends the list request, so the build
        // happens inside waitForReply.
        waitForReply(LIST, () -> a[0] = Robolectric.buildActivity(AgencyActivity.class, new Intent(context(), AgencyActivity.class)
                .putExtra("title", agencyType.equals("1") ? "待遇审报" : "保费缴纳").putExtra("subTitle", subTitle).putExtra("agencyType", agencyType)).setup().get());
        return a[0];
    }

    static String list(Activity a, int id) {
        // Runs main-thread work that is still queued, such as adapter updates, so the texts read
        // next reflect the latest reply.
        shadowOf(Looper.getMainLooper()).idle();
        return texts(a.findViewById(id));
    }

    static AgencyProcessBean bean(Intent i, String key) {
        // Throws ClassCastException if the extra holds another Serializable type; a missing extra
        // yields null.
        return (AgencyProcessBean) i.getSerializableExtra(key);
    }

    @Test
    public void myAgencyPageListsDeletesAndAddsMembers() throws Exception {
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        // The third bottom tab opens the page and sends the first list request.
        waitForReply(LIST, () -> main.findViewById(R.id.main_third_tab).performClick());
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        ListView rows = main.findViewById(R.id.agency_member_list);
        // This page masks the middle of the ID number, keeping the first six and last four of its
        // 18 digits, so 8 stars replace the rest. startsWith is used because a third row follows.
        assertTrue(list(main, R.id.agency_member_list).startsWith("李四\n140105********2219\n代他缴费\n王五\n140108********4427\n已缴费\n"));
        assertEquals(3, rows.getAdapter().getCount());

        // Entering manage mode reloads the list. The list() call after it drains layout so that
        // row views exist before getChildAt reads them.
        waitForReply(LIST, () -> main.findViewById(R.id.action_manage_member).performClick());
        list(main, R.id.agency_member_list);
        // In manage mode the first row's action_agency_pay button leads to a delete confirmation;
        // confirming deletes the row and reloads the list, so the count drops from 3 to 2.
        rows.getChildAt(0).findViewById(R.id.action_agency_pay).performClick();
        waitForReply(LIST, AgencyTest::confirm);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows.getAdapter().getCount());

        ((TextView) main.findViewById(R.id.agency_id_number_input)).setText(LI);
        ((TextView) main.findViewById(R.id.agency_name_input)).setText("李四");
        // Adding LI back sends the add and then reloads the list; the new row is the last item, at
        // index 2 of the three.
        waitForReply(LIST, () -> main.findViewById(R.id.action_add_member).performClick());
        assertEquals("李四 添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", ((AgencyProcessBean) rows.getAdapter().getItem(2)).getUserName());
    }

    @Test
    public void myAgencyAuthTabOpensOnlyTheRejectedMembersAuth() throws Exception {
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        waitForReply(LIST, () -> main.findViewById(R.id.main_third_tab).performClick());
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // Index 1 of agency_type_tab switches to the other list, where WANG's row carries a
        // rejected status.
        waitForReply(LIST, () -> ((TabLayout) main.findViewById(R.id.agency_type_tab)).getTabAt(1).select());
        ListView rows = main.findViewById(R.id.agency_member_list);
        assertTrue(list(main, R.id.agency_member_list).startsWith("李四\n140105********2219\n代他审报\n王五\n140108********4427\n未通过\n"));
        // Clicking the rejected row (index 1) opens RetiredAuthInfoActivity for WANG.
        rows.getChildAt(1).performClick();
        Intent auth = shadowOf(main).getNextStartedActivity();
        assertEquals(RetiredAuthInfoActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("王五", bean(auth, "agencyBean").getUserName());
        // The rejected row's view, recycled for the row to act for, no longer opens the rejected member.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The loop above empties the queue of started activities, so the assertion below sees only
        // what this click starts. Passing the rejected row's view as convertView makes the adapter
        // rebind that view to position 0.
        rows.getAdapter().getView(0, rows.getChildAt(1), rows).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anAgencyPersonsAuthWithoutANetworkLeavesTheScreenUsable() throws Exception {
        RetiredAuthInfoActivity screen = AuthTest.authFor(LI);
        AuthTest.waitForText(screen.getWindow().getDecorView(), "未提交");
        // The device goes offline only after the screen has loaded, so only the click meets a
        // missing network.
        offline();
        screen.findViewById(R.id.ready_to_auth).performClick();
        // The click must leave no progress dialog open and show a toast instead.
        assertFalse(progressShowing());
        assertEquals("您的网络状况不佳，请检查后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agencyScreenPaysForTheChosenPerson() throws Exception {
        AgencyActivity a = agency("城乡居民", "0");
        assertEquals("李四\n**************2219\n待缴费\n", list(a, R.id.search_results_list));
        ((ViewGroup) a.findViewById(R.id.search_results_list)).getChildAt(0).performClick();
        // The pay screen starts only after the confirmation dialog is accepted.
        confirm();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LI, bean(next, "agencyBean").getIdNumber());
        assertEquals("0", next.getStringExtra("insuranceType"));
        assertEquals("城乡居民", next.getStringExtra("subtitle"));
    }

    @Test
    public void changePayManAddsAndPicksAPayer() throws Exception {
        // agencyType is put as a String and insuranceType as an int.
        Intent intent = new Intent(context(), ChangePayManActivity.class).putExtra("agencyType", "0").putExtra("insuranceType", 0);
        ActivityController<ChangePayManActivity> controller = Robolectric.buildActivity(ChangePayManActivity.class, intent);
        // setup() drives the lifecycle to resumed, which sends the list request.
        waitForReply(LIST, controller::setup);
        ChangePayManActivity change = controller.get();
        assertEquals("李四\n**************2219\n待缴费\n", list(change, R.id.active_member));

        change.findViewById(R.id.add_new_member).performClick();
        // The add button starts AddAgencyPayManActivity; follow builds it from the intent that was
        // sent.
        AddAgencyPayManActivity add = follow(change, AddAgencyPayManActivity.class);
        type(add, R.id.add_agency_id_number, WANG);
        type(add, R.id.add_agency_name, "王五");
        waitForReply("/api/dbUserInfo/addDbUser", () -> add.findViewById(R.id.action_query_and_add_agency).performClick());
        assertEquals("王五 添加成功", ShadowToast.getTextOfLatestToast());

        // Walking the activity back to resumed makes it load the list again, and that reload
        // brings in the payer just added.
        waitForReply(LIST, () -> controller.pause().stop().restart().start().resume());
        assertEquals("李四\n**************2219\n待缴费\n王五\n**************4427\n待缴费\n", list(change, R.id.active_member));
        ((ViewGroup) change.findViewById(R.id.active_member)).getChildAt(1).performClick();
        confirm();
        assertEquals(802, shadowOf(change).getResultCode());
        // The result carries the bean under "agencyProcessBean", a different key from the
        // "agencyBean" used by the other screens.
        assertEquals("王五", bean(shadowOf(change).getResultIntent(), "agencyProcessBean").getUserName());
    }
}
