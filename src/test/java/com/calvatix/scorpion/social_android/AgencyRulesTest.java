/*
 * Checks how AgencyActivity filters its list by status tab and by search text, how a long press
 * deletes an entry, and how AddAgencyAuthManActivity adds someone only when the stub server knows
 * the person. Every test runs as ZHANG against the server data reset by AppTest. Screens are
 * opened through AgencyTest.agency, which returns only after the first list reply is handled, and
 * rows are read back with AgencyTest.list. Tab switches, searches and clicks that send a request
 * run inside waitForReply, so each assertion sees the reply already drawn. JUnit runs the
 * superclass @Before first, so logIn sets the session after the server reset.
 */
package com.calvatix.scorpion.social_android;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.view.activity.AgencyActivity;
import com.calvatix.scorpion.social_android.view.activity.RetireAuthenticationActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.AddAgencyAuthManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChangePayManActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.AgencyTest.LIST;
import static com.calvatix.scorpion.social_android.AgencyTest.agency;
import static com.calvatix.scorpion.social_android.AgencyTest.bean;
import static com.calvatix.scorpion.social_android.AgencyTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the agency lists rest on: status tabs, search, delete, who may be added. */
@RunWith(RobolectricTestRunner.class)
public class AgencyRulesTest extends AppTest {
    /**
     * Text of LI's row on the default tab without its status line: the name, then LI's ID number
     * with all but its last four digits (2219) masked, each line ended by the newline that texts()
     * adds.
     */
    private static final String RESULTS = "李四\n**************2219\n";

    @Before
    public void logIn() throws Exception {
        session(ZHANG);
    }

    private static void tab(AgencyActivity a, int index) throws Exception {
        // Selecting a tab sends a new list request, so the select runs inside waitForReply and
        // this returns only after that reply has been handled.
        waitForReply(LIST, () -> ((TabLayout) a.findViewById(R.id.agency_tabs)).getTabAt(index).select());
    }

    private static String message() {
        // Assumes a dialog has already been shown, and reads the body text of the latest one.
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachStatusTabListsOnlyItsStatus() throws Exception {
        // With agencyType "1", the default tab shows only LI's row, followed by its status line.
        AgencyActivity a = agency("城乡居民", "1");
        assertEquals(RESULTS + "待审报\n", list(a, R.id.search_results_list));
        tab(a, 3);
        // Tab 3 keeps only WANG's row, which carries a different status than LI's row.
        assertEquals("王五\n**************4427\n未通过\n", list(a, R.id.search_results_list));
        ((ViewGroup) a.findViewById(R.id.search_results_list)).getChildAt(0).performClick();
        // A row click first asks for confirmation, and the next screen is started only after the
        // positive button is pressed.
        confirm();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RetireAuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The chosen row travels to the next screen as a serialized AgencyProcessBean under the
        // "agencyBean" key.
        assertEquals("王五", bean(next, "agencyBean").getUserName());

        // A one-element array lets the lambda store the activity built inside waitForReply,
        // because a lambda cannot assign a local variable.
        ChangePayManActivity[] c = new ChangePayManActivity[1];
        waitForReply(LIST, () -> c[0] = Robolectric.buildActivity(ChangePayManActivity.class,
                new Intent(context(), ChangePayManActivity.class).putExtra("agencyType", "1")).setup().get());
        // ChangePayManActivity with the same agencyType lists both rows, whatever their status,
        // one after the other.
        assertEquals(RESULTS + "待审报\n王五\n**************4427\n未通过\n", list(c[0], R.id.active_member));
    }

    @Test
    public void searchKeepsOnlyMatchingNamesOnEachTab() throws Exception {
        AgencyActivity a = agency("城乡居民", "0");
        TextView input = a.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        input.setText("王");
        // Pressing Enter sends the search as a new list request. The first tab has no row whose
        // name matches, so its text is empty.
        waitForReply(LIST, () -> input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("", list(a, R.id.search_results_list));
        // The search term is kept across tab switches, so tab 1 shows only the matching row.
        tab(a, 1);
        assertEquals("王五\n**************4427\n已缴费\n", list(a, R.id.search_results_list));
    }

    @Test
    public void longPressDeletesAnEntryStillThere() throws Exception {
        AgencyActivity a = agency("城乡居民", "0");
        ((ArrayNode) StubServer.data.get("agency").get(ZHANG)).remove(0);
        ((ViewGroup) a.findViewById(R.id.search_results_list)).getChildAt(0).performLongClick();
        // Confirming sends the delete request. The record was removed from StubServer.data after
        // the screen loaded it, so the server reports that the delete failed.
        waitForReply("/api/dbUserInfo/deleteDbUser", AppTest::confirm);
        assertEquals("对不起，删除失败", message());

        // A fresh screen whose first row still exists on the server, so this delete succeeds.
        a = agency("城乡居民", "1");
        ((ViewGroup) a.findViewById(R.id.search_results_list)).getChildAt(0).performLongClick();
        waitForReply("/api/dbUserInfo/deleteDbUser", AppTest::confirm);
        assertEquals("恭喜，删除成功", message());
        // Confirming the success dialog reloads the list, which now has no rows.
        waitForReply(LIST, AppTest::confirm);
        assertEquals("", list(a, R.id.search_results_list));
    }

    @Test
    public void addNeedsAKnownPersonAndTakesAStaffNumber() throws Exception {
        AgencyActivity a = agency("企业职工", "1");
        a.findViewById(R.id.action_menu).performClick();
        // The action menu starts AddAgencyAuthManActivity, and follow builds it from the intent
        // the menu sent.
        AddAgencyAuthManActivity add = follow(a, AddAgencyAuthManActivity.class);
        ((TabLayout) add.findViewById(R.id.insurance_type_tab)).getTabAt(2).select();
        // A staff number that no person in the server data has, so the server answers with the
        // error text checked below.
        type(add, R.id.add_auth_social_number, "Q9999999");
        waitForReply("/api/dbUserInfo/addDbUser", () -> add.findViewById(R.id.action_add_agency).performClick());
        assertEquals("idNumber or userName is error", message());

        // A staff number the server resolves to LI, so the add succeeds, a toast names the person
        // and the screen finishes.
        type(add, R.id.add_auth_social_number, "Q2001001");
        waitForReply("/api/dbUserInfo/addDbUser", () -> add.findViewById(R.id.action_add_agency).performClick());
        assertEquals("李四 添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        JsonNode added = StubServer.data.get("agency").get(ZHANG).get(6);
        // The three fields are joined with spaces so that one assertion checks the new record's ID
        // number, its insurance type (set by the tab chosen at index 2) and its status.
        assertEquals(LI + " 3 代办", added.get("idNumber").asText() + " " + added.get("insuranceType").asText()
                + " " + added.get("status").asText());
    }
}
