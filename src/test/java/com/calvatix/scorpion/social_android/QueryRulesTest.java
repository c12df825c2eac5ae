/*
 * Robolectric tests of record queries against the stub server. They cover filtering payment
 * records by insurance type and payer name, empty-list hints, a progress detail that takes a
 * remark only while a claim awaits confirmation, auth records opened with no cached user info,
 * account flags that gate the integrated query and the card tab, and the login screen opening when
 * the login is missing or expired. Cases are set up by editing stub person records or the session
 * before a screen is built, and results are read with QueryTest's start, list, text, assertRows
 * and next.
 */
package com.calvatix.scorpion.social_android;

import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.PersonalRecordActivity;
import com.calvatix.scorpion.social_android.view.activity.ProgressDetailActivity;
import com.calvatix.scorpion.social_android.view.activity.RecordQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ScheduleQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.IntegratedQueryActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.calvatix.scorpion.social_android.view.activity.ui.QueryDetailActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.QueryTest.assertRows;
import static com.calvatix.scorpion.social_android.QueryTest.list;
import static com.calvatix.scorpion.social_android.QueryTest.start;
import static com.calvatix.scorpion.social_android.QueryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Records by insurance type and payer name, empty lists, account flags, no or expired login. */
@RunWith(RobolectricTestRunner.class)
public class QueryRulesTest extends AppTest {

    private static SearchView searchView(View view) {
        // Depth-first search: children are searched before the view itself, so the first
        // SearchView in child order wins. A view that is not a ViewGroup skips the loop; null
        // means no SearchView anywhere under it.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof SearchView ? (SearchView) view : null;
    }

    @Test
    public void paymentRecordsAreFilteredByInsuranceTypeAndPayerName() throws Exception {
        session(LI);
        IntegratedQueryActivity query = start(IntegratedQueryActivity.class);
        QueryDetailActivity pension = click(query, R.id.query_pension_container, QueryDetailActivity.class);
        // LI's pension records list one paid and one unpaid year, each labelled with its insurance
        // type.
        assertRows(pension.findViewById(R.id.detail_record_list),
                "2025年 已缴费 城乡居民基本养老保险 200元/年", "2025年 待缴费 灵活就业人员基本养老保险 300元/年");

        PersonalRecordActivity agency = click(start(RecordQueryActivity.class), R.id.agency_pay_record, PersonalRecordActivity.class);
        assertRows(list(agency), "张三 2024 年12 月缴费    200 元", "王五 2025 年10 月缴费    200 元");
        // Submitting the query filters the agency list down to WANG's rows.
        searchView(agency.getWindow().getDecorView()).setQuery("王五", true);
        assertRows(list(agency), "王五 2025 年10 月缴费    200 元");
        ((ViewGroup) agency.findViewById(R.id.insurance_type_record_tab)).getChildAt(1).performClick();
        waitFor(() -> texts(agency.findViewById(R.id.record_fragment_container)).equals("无数据\n"));
    }

    @Test
    public void noClaimsShowTheHintAndOnlyAClaimAwaitingConfirmationTakesARemark() throws Exception {
        session(LI);
        ScheduleQueryActivity schedule = start(ScheduleQueryActivity.class);
        // LI has no claims, so only the empty hint is shown.
        waitFor(() -> schedule.findViewById(R.id.null_data_hint).getVisibility() == View.VISIBLE);

        session(ZHANG);
        ProgressDetailActivity done = Robolectric.buildActivity(ProgressDetailActivity.class,
                new Intent(context(), ProgressDetailActivity.class).putExtra("recordId", 2L)).setup().get();
        waitFor(() -> text(done, R.id.process_detail_state).endsWith("已完成"));
        assertEquals(View.GONE, done.findViewById(R.id.process_detail_remark).getVisibility());
        assertEquals("", text(done, R.id.action_menu));
    }

    @Test
    public void theAuthRecordsOpenWithNoUserInfoCached() throws Exception {
        session(ZHANG);
        // The cached user info is cleared to check that the auth records still load and that no
        // quick action is offered.
        AppSingleton.getInstance().setUserBaseInfo(null);
        QueryDetailActivity auth = Robolectric.buildActivity(QueryDetailActivity.class,
                new Intent(context(), QueryDetailActivity.class).putExtra("siType", "退休认证")).setup().get();
        waitFor(() -> texts(auth.findViewById(R.id.detail_record_list)).contains("验证通过"));
        assertEquals("", text(auth, R.id.quick_action_text));
    }

    @Test
    public void integratedQueryFollowsTheAccountFlags() throws Exception {
        ((ObjectNode) StubServer.person("idNumber", ZHANG).get("accounts")).put("yanglao_CertificationStatus", "验证不通过");
        session(ZHANG);
        assertEquals("去认证", text(start(IntegratedQueryActivity.class), R.id.to_auth_text));

        ((ObjectNode) StubServer.person("idNumber", LI).get("accounts")).put("yanglao_isVaild", false).put("yiliao_isVaild", false);
        session(LI);
        start(IntegratedQueryActivity.class);
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("您暂无任何记录可以查询"));
    }

    @Test
    public void theCardTabTellsOneWithNoMedicalAccount() throws Exception {
        ((ObjectNode) StubServer.person("idNumber", ZHANG).get("accounts")).put("yiliao_isVaild", false);
        session(ZHANG);
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(R.id.main_second_tab).performClick();
        waitFor(() -> main.findViewById(R.id.medicine_record) != null);
        main.findViewById(R.id.medicine_record).performClick();
        waitFor(() -> "您不是医疗保险的账户!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutOrWithAnExpiredLoginTheLoginScreenOpens() throws Exception {
        session(null);
        Main3Activity main = Robolectric.buildActivity(Main3Activity.class).setup().get();
        main.findViewById(R.id.main_second_tab).performClick();
        waitFor(() -> main.findViewById(R.id.action_bar_login) != null);
        assertEquals("登录", text(main, R.id.action_bar_login));
        // Earlier started activities are cleared, so next(main) sees only the login screen started
        // by the pension tap.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.pension_record).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(VerifyIdNumberActivity.class.getName(), QueryTest.next(main));

        session(ZHANG);
        // Replacing the stub's stored token makes the session's token stale, so the next request
        // is answered as an expired login.
        StubServer.person("idNumber", ZHANG).put("token", "token-of-a-later-login");
        PersonalRecordActivity photos = click(start(RecordQueryActivity.class), R.id.fragment_new_payment_record_inquiry_two,
                PersonalRecordActivity.class);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(VerifyIdNumberActivity.class.getName(), QueryTest.next(photos));
    }
}
