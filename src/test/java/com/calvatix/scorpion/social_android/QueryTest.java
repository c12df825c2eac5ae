/*
 * Drives the query screens under Robolectric for the signed-in user ZHANG and checks the texts
 * they show against the stub data. Each test opens a screen with start or from a click, then reads
 * TextViews with text and lists with assertRows. Screens that the clicks open are checked through
 * next. Lists and labels fill in after replies come back, so the checks wait on a condition
 * instead of reading the view once. Dates tied to authentication rows are built from
 * YearMonth.now(), so the expected text follows the clock.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.view.activity.PersonalInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.PersonalRecordActivity;
import com.calvatix.scorpion.social_android.view.activity.ProgressDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.RecordQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ScheduleQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.IntegratedQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayPremiumsActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.QueryDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.RetiredAuthInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The query jobs: integrated query, card tab, record query, medical claim progress. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest extends AppTest {
    /**
     * setup() takes the activity through create, start, resume and visible before get() returns
     * it, so its views exist and its first requests have been sent.
     */
    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(context(), type)).setup().get();
    }

    /** The class of the screen the activity started last, or null. */
    static String next(Activity a) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // started screen is seen once and a second call for the same start gives null.
        Intent next = shadowOf(a).getNextStartedActivity();
        // Expects an explicit intent: one started without a component would have no class name to
        // read.
        return next == null ? null : next.getComponent().getClassName();
    }

    static String text(Activity a, int id) {
        // The id must name a TextView or a subclass such as EditText or Button, or the cast
        // throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits until the list (a ListView, or a RecyclerView's rows) shows these rows. */
    static void assertRows(View list, String... expected) throws Exception {
        try {
            // Polls until the rows equal the expected list exactly, in order and count.
            waitFor(() -> rows(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // waitFor gave up with an AssertionError, so the comparison runs once more to report
            // the expected and actual rows side by side.
            assertEquals(Arrays.asList(expected), rows(list));
        }
    }

    private static List<String> rows(View list) {
        List<String> rows = new ArrayList<>();
        // The instanceof test sits in the loop condition, so a view that is not a ListView adds
        // nothing here; each row is its adapter item through String.valueOf, so a null item reads
        // "null".
        for (int i = 0; list instanceof ListView && i < ((ListView) list).getCount(); i++) {
            rows.add(String.valueOf(((ListView) list).getItemAtPosition(i)));
        }
        // Only attached children count, meaning rows that have been laid out rather than every
        // adapter item. Each row's texts come newline-separated, so "2025年\n已缴费\n" becomes "2025年
        // 已缴费" after trim and replace.
        for (int i = 0; list instanceof RecyclerView && i < ((RecyclerView) list).getChildCount(); i++) {
            rows.add(texts(((RecyclerView) list).getChildAt(i)).trim().replace('\n', ' '));
        }
        // A view that is neither list type gives an empty list, which matches only an empty
        // expected list.
        return rows;
    }

    static ListView list(PersonalRecordActivity a) {
        // The record list is taken as the first child of the fragment container; a screen whose
        // first child is not a ListView fails this cast.
        return (ListView) ((ViewGroup) a.findViewById(R.id.record_fragment_container)).getChildAt(0);
    }

    @Test
    public void integratedQueryOpensEachKindOfRecord() throws Exception {
        session(ZHANG);
        IntegratedQueryActivity query = start(IntegratedQueryActivity.class);
        // The pension entry stays hidden for this user while the authentication status and grant
        // sum are shown.
        assertEquals(View.GONE, query.findViewById(R.id.query_pension_container).getVisibility());
        assertEquals("已认证", text(query, R.id.retired_status));
        assertEquals("2350.50元", text(query, R.id.grant_sum_text));

        QueryDetailActivity medical = click(query, R.id.query_medicine_container, QueryDetailActivity.class);
        assertRows(medical.findViewById(R.id.detail_record_list), "2025年 已缴费 城镇居民医疗保险 180元/年");
        // The category amount arrives after its own reply, later than the list, so it gets its own
        // wait.
        waitFor(() -> text(medical, R.id.pay_category_text).equals("126.00"));
        assertEquals("1", text(medical, R.id.second_tab_second_text));
        medical.findViewById(R.id.query_detail_quick_button).performClick();
        // The quick button of the medical detail leads to the premium payment screen.
        assertEquals(PayPremiumsActivity.class.getName(), next(medical));

        QueryDetailActivity auth = click(query, R.id.query_retired_container, QueryDetailActivity.class);
        // The month is not zero-padded, so March gives "2025年3\n验证通过\n"; contains leaves any other
        // rows free.
        waitFor(() -> texts(auth.findViewById(R.id.detail_record_list)).contains(
                YearMonth.now().getYear() + "年" + YearMonth.now().getMonthValue() + "\n验证通过\n"));
        auth.findViewById(R.id.quick_action_text).performClick();
        assertEquals(RetiredAuthInfoActivity.class.getName(), next(auth));

        QueryDetailActivity grant = click(query, R.id.grant_view_container, QueryDetailActivity.class);
        // Two grant rows, a paid month and an unauthenticated month paid 0.
        assertRows(grant.findViewById(R.id.detail_record_list), "2025年11月 - 2350.50元", "2025年12月 - 当月未认证 0元");
    }

    @Test
    public void cardTabShowsTheCardAndOpensItsScreens() throws Exception {
        session(ZHANG);
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(R.id.main_second_tab).performClick();
        // The card tab's balance is filled from a reply, so the check waits for it before reading
        // the whole card.
        waitFor(() -> text(main, R.id.user_account_balance).equals("账户余额:38620.40"));
        // replaceFirst strips the last two lines, the changing update time and the latest status.
        // The $ anchor means they are removed only when they close the text.
        assertEquals("养老保险\n账户余额:38620.40\n累计缴费年限:2\n本月待遇审报状态:已认证\n医疗保险\n账户余额:126.00\n累计缴费年限:1\n"
                + "本年保费缴纳状态:未缴费\n医保报销进度\n医保报销编号:YB20251201\n", texts(main.findViewById(R.id.social_card_refresh))
                .replaceFirst("更新时间:.*\n最新状态:待确认\n$", ""));
        assertEquals("张三", text(main, R.id.action_bar_login));
        // Drops intents started while the tab loaded, so each next() in the loop reads the intent
        // from that loop's click.
        shadowOf(main).clearNextStartedActivities();
        int[] buttons = {R.id.action_bar_login, R.id.pension_record, R.id.process_query};
        Class<?>[] screens = {PersonalInfoActivity.class, RecordQueryActivity.class, ScheduleQueryActivity.class};
        // buttons[i] must lead to screens[i]; each next() consumes the intent it checks.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        main.findViewById(R.id.medicine_record).performClick();
        // This screen is started only after a reply, so the queue is polled with peek, which
        // leaves the intent there for the read below.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("insuranceType"));
    }

    @Test
    public void recordQueryListsPaymentsPhotosAndGrants() throws Exception {
        session(ZHANG);
        RecordQueryActivity records = start(RecordQueryActivity.class);
        PersonalRecordActivity pay = click(records, R.id.fragment_new_payment_record_inquiry_one, PersonalRecordActivity.class);
        // The spacing inside these rows is part of the expected text and must match the screen
        // exactly.
        assertRows(list(pay), "2024 年12 月缴费    200 元", "2025 年12 月缴费    200 元");
        PersonalRecordActivity photos = click(records, R.id.fragment_new_payment_record_inquiry_two, PersonalRecordActivity.class);
        // Only the row for the current month is checked, as "year年-month 月  验证通过", because other
        // rows depend on the date.
        waitFor(() -> rows(list(photos)).contains(YearMonth.now().getYear() + "年-" + YearMonth.now().getMonthValue() + " 月  验证通过"));
        PersonalRecordActivity grants = click(records, R.id.fragment_new_payment_record_inquiry_three, PersonalRecordActivity.class);
        assertRows(list(grants), "2025  年11  月领取    2350.50    元", "2025  年12  月领取    0    元");
    }

    @Test
    public void claimProgressIsShownAndConfirmed() throws Exception {
        session(ZHANG);
        ScheduleQueryActivity schedule = start(ScheduleQueryActivity.class);
        RecyclerView claims = schedule.findViewById(R.id.medical_query_list);
        // Waits until both claim rows are laid out before reading their texts.
        waitFor(() -> claims.getChildCount() == 2);
        // The second line of each claim is left free by .*, and the brackets around each status
        // are escaped. The colons are full-width and must stay so.
        assertTrue(texts(claims).matches("医保报销编号：YB20251201\n.*\n\\[待确认]\n医保报销编号：YB20250603\n.*\n\\[已完成]\n"));
        claims.getChildAt(0).performClick();
        // follow gives the activity started by the row click.
        ProgressDetailActivity detail = follow(schedule, ProgressDetailActivity.class);
        waitFor(() -> text(detail, R.id.process_detail_state).endsWith("待确认"));
        assertTrue(texts(detail.getWindow().getDecorView()).endsWith("报销编号：YB20251201\n个人编号：" + ZHANG
                + "\n姓        名：张三\n报销总额：1520.00\n银行卡号：6222********2233445\n状        态：待确认\n"));
        ((EditText) detail.findViewById(R.id.process_detail_remark)).setText("金额无误");
        detail.findViewById(R.id.action_menu).performClick();
        waitFor(() -> text(detail, R.id.process_detail_state).endsWith("已完成"));
        // Once the state reads 已完成 the remark field is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.process_detail_remark).getVisibility());
    }
}
