/*
 * Robolectric tests of the payment rules against the stub server. They cover which account flags
 * and payer categories allow a premium, that an order stays unpaid until the stub marks it paid,
 * correcting the medical address, adding a payer only by matching ID number and name, unknown QR
 * codes, and the tier dialogs. Each test drives real activities by clicking views and following
 * the activity each click starts. Where a case needs it, the test first edits StubServer.data or a
 * person record, or sets the session, before building the screen that reads it. Flows are built
 * from PayTest's page, pick, returnResult and shown, together with the local premiumsForSelf,
 * paySocial, chooseLevel and addPayer.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.bean.AgencyProcessBean;
import com.calvatix.scorpion.social_android.view.activity.AddAgencyPayManActivity;
import com.calvatix.scorpion.social_android.view.activity.AddPayMemberActivity;
import com.calvatix.scorpion.social_android.view.activity.ModifyAddrActivity;
import com.calvatix.scorpion.social_android.view.activity.PayActivity;
import com.calvatix.scorpion.social_android.view.activity.PaySocialActivity;
import com.calvatix.scorpion.social_android.view.activity.ScanResultsActivity;
import com.calvatix.scorpion.social_android.view.activity.UnLoginPayActivity;
import com.calvatix.scorpion.social_android.view.activity.WebActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChangePayManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChoosePayTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayPremiumsActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PaySecondStepActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayThirdStepActivity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quavetor.android.utility.JsonUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.PayApi;
import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.PayTest.page;
import static com.calvatix.scorpion.social_android.PayTest.pick;
import static com.calvatix.scorpion.social_android.PayTest.returnResult;
import static com.calvatix.scorpion.social_android.PayTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends AppTest {

    /**
     * Logs in as idNumber, opens the pay type chooser and taps the pay-for-self option, returning
     * the premiums screen that the tap starts.
     */
    private static PayPremiumsActivity premiumsForSelf(String idNumber) throws Exception {
        session(idNumber);
        Activity choose = Robolectric.buildActivity(ChoosePayTypeActivity.class).setup().get();
        return click(choose, R.id.type_help_self, PayPremiumsActivity.class);
    }

    /** PaySocialActivity as the agency list starts it for one of its people. */
    private static PaySocialActivity paySocial(String idNumber, String name, String insuranceType) throws Exception {
        // The bean is parsed from JSON, so only the ID number and user name are set; every other
        // field keeps its default. The values are pasted between quotes, so they must not contain
        // a quote themselves.
        AgencyProcessBean bean = JsonUtility.parse("{\"idNumber\":\"" + idNumber + "\",\"userName\":\"" + name + "\"}",
                new TypeReference<AgencyProcessBean>() {
                });
        // insuranceType decides which premium and category rules the screen applies: with "2",
        // WANG sees 180.0 and ZHANG is told the premium is paid for them, while with "1", LI sees
        // 3240.0.
        return Robolectric.buildActivity(PaySocialActivity.class, new Intent(context(), PaySocialActivity.class)
                .putExtra("agencyBean", bean).putExtra("title", "缴费操作").putExtra("subtitle", "医疗保险")
                .putExtra("insuranceType", insuranceType)).setup().get();
    }

    @Test
    public void premiumsFollowTheAccountFlags() throws Exception {
        // ZHANG is not a payer of the default type, so going on shows the refusal dialog. LI is a
        // payer, but the residents' medical premium is already paid for the year, so choosing that
        // type and going on shows the already-paid dialog instead.
        premiumsForSelf(ZHANG).findViewById(R.id.to_second_step).performClick();
        assertTrue(dialogText().contains("您不是该险种缴费人员"));
        PayPremiumsActivity premiums = premiumsForSelf(LI);
        premiums.findViewById(R.id.pay_type_residents_medicine).performClick();
        premiums.findViewById(R.id.to_second_step).performClick();
        assertTrue(dialogText().contains("您的城镇居民医疗保险本年度已缴纳"));
    }

    @Test
    public void anOrderStaysUnpaidUntilTheBillingServiceConfirmsIt() throws Exception {
        // For LI the self path reaches the second step directly with the default type, and each
        // tap on to_third_step opens a fresh order page.
        PaySecondStepActivity second = click(premiumsForSelf(LI), R.id.to_second_step, PaySecondStepActivity.class);
        second.findViewById(R.id.to_third_step).performClick();
        // Two taps give consecutive order numbers, P3 then P4, both unpaid. An unpaid order does
        // not stop a new one being made, and it does not count as payment.
        assertTrue(page(next(second, WebActivity.class), R.id.pay_web).startsWith("缴费订单 P3\n缴费人：李四"));
        second.findViewById(R.id.to_third_step).performClick();
        assertTrue(page(next(second, WebActivity.class), R.id.pay_web).contains("缴费订单 P4"));
        // Only after the stub marks P4 paid does the next tap give the already-paid dialog instead
        // of another order.
        PayApi.markPaid("P4");
        second.findViewById(R.id.to_third_step).performClick();
        waitFor(() -> dialogText().contains("您本年度费用已经缴纳"));
        // The status is read back from the stub's person record, so this checks that the
        // server-side account changed and not just the dialog.
        assertEquals("已缴费", StubServer.person("idNumber", LI).get("accounts").get("yanglao_payStatus").asText());
    }

    @Test
    public void categoriesFollowThePayersLevel() throws Exception {
        session(LI);
        PaySocialActivity student = paySocial(WANG, "王五", "2");
        // The same screen gives three outcomes by payer: WANG under "2" gets the 180.0 premium
        // with the school address, ZHANG under "2" is told the finance pays, and ZHANG under "1"
        // is told they are not covered by it.
        waitFor(() -> shown(student).contains("保费缴纳(180.0)") && shown(student).contains("太原市小店区坞城社区太原市第五中学"));
        paySocial(ZHANG, "张三", "2");
        waitFor(() -> dialogText().contains("您无需缴纳，财政代您缴纳"));
        paySocial(ZHANG, "张三", "1");
        waitFor(() -> dialogText().contains("您非居民医疗保险保障对象"));
    }

    @Test
    public void aPayerNotInsuredInTheTypeGetsTheMessage() throws Exception {
        ((ObjectNode) StubServer.person("idNumber", LI).get("accounts")).put("yiliao_isVaild", false);
        PayThirdStepActivity third = PayTest.medicalThirdStep();
        ChangePayManActivity change = click(third, R.id.change_pay_man, ChangePayManActivity.class);
        change.findViewById(R.id.add_new_member).performClick();
        AddAgencyPayManActivity add = follow(change, AddAgencyPayManActivity.class);
        type(add, R.id.add_agency_id_number, LI);
        add.findViewById(R.id.action_query_and_add_agency).performClick();
        waitFor(() -> dialogText().contains("该人员未参加此险种"));
        // Reopening the change-payer screen lists WANG but not LI, which shows that the refused
        // payer was never stored.
        ChangePayManActivity again = click(third, R.id.change_pay_man, ChangePayManActivity.class);
        waitFor(() -> shown(again).contains("王五"));
        assertFalse(shown(again).contains("李四"));
    }

    @Test
    public void correctingTheMedicalAddress() throws Exception {
        session(ZHANG);
        PaySocialActivity pay = paySocial(LI, "李四", "2");
        waitFor(() -> shown(pay).contains("太原市小店区平阳社区平阳路"));
        ModifyAddrActivity modify = click(pay, R.id.action_change_addr, ModifyAddrActivity.class);
        modify.findViewById(R.id.action_select_area).performClick();
        // The area picker is the newest dialog. pick waits for each row to load before tapping it,
        // so the names must go from province down to street, each level loading the next.
        View sheet = latestDialog().getWindow().getDecorView();
        for (String area : new String[]{"山西省", "太原市", "小店区", "坞城社区", "坞城路"}) {
            pick(sheet, area);
        }
        // The chosen path is shown joined by commas, one entry per level.
        assertEquals("山西省,太原市,小店区,坞城社区,坞城路", ((TextView) modify.findViewById(R.id.modified_addr)).getText().toString());
        modify.findViewById(R.id.action_addr_confirm_modify).performClick();
        confirm();
        waitFor(modify::isFinishing);
        // Reading the street from the stub's medicalAccounts entry for LI shows that the confirm
        // actually sent the update.
        assertEquals("坞城路", StubServer.data.get("medicalAccounts").get(LI).get("street").asText());
    }

    @Test
    public void aPayerIsAddedOnlyByMatchingIdNumberAndName() throws Exception {
        // With no session, LI's ID number with the wrong name gets the not-found toast, and only
        // the matching name reaches the confirm dialog.
        session(null);
        UnLoginPayActivity unLogin = Robolectric.buildActivity(UnLoginPayActivity.class).setup().get();
        AddPayMemberActivity add = click(unLogin, R.id.action_add_pay_member, AddPayMemberActivity.class);
        EditText name = ((TextInputLayout) add.findViewById(R.id.add_member_name)).getEditText();
        ((TextInputLayout) add.findViewById(R.id.add_member_id_number)).getEditText().setText(LI);
        name.setText("张三");
        add.findViewById(R.id.action_query_and_add).performClick();
        waitFor(() -> "未找到该人员".equals(ShadowToast.getTextOfLatestToast()));
        name.setText("李四");
        add.findViewById(R.id.action_query_and_add).performClick();
        waitFor(() -> dialogText().contains("确认添加\n李四"));
        confirm();
        waitFor(add::isFinishing);
        // The add screen has finished but its result has not been delivered yet; handing it back
        // is what makes the unlogged screen show the new payer's ID number.
        returnResult(unLogin, add);
        assertEquals(LI, ((TextView) unLogin.findViewById(R.id.pay_man_id_number)).getText().toString());
    }

    @Test
    public void anUnknownQrCodeIsNotRecognised() throws Exception {
        session(null);
        // "P9" is content the stub has no record for, so the result screen only toasts and loads
        // nothing.
        Robolectric.buildActivity(ScanResultsActivity.class, new Intent(context(), ScanResultsActivity.class).putExtra("CONTENT", "P9")).setup();
        waitFor(() -> "未能识别此二维码".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the level list of the view, taps the level at index and presses the button (button1 confirm, button2 cancel). */
    private static void chooseLevel(Activity a, int id, int index, int button) {
        // performItemClick needs a row view, so one is built through the list's adapter for the
        // given index. Position and id are both passed as index.
        a.findViewById(id).performClick();
        ListView list = ((AlertDialog) latestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        latestDialog().findViewById(button).performClick();
        // Idling the main looper runs the button's handler and the dialog dismissal before the
        // caller reads the chosen tier or clicks on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds the payer found by the ID (or staff) number on the unlogged pay screen and waits for the payer's tiers. */
    private static void addPayer(UnLoginPayActivity unLogin, String number) throws Exception {
        // Only the number field is filled here. The confirm dialog is awaited before confirming.
        AddPayMemberActivity add = click(unLogin, R.id.action_add_pay_member, AddPayMemberActivity.class);
        ((TextInputLayout) add.findViewById(R.id.add_member_id_number)).getEditText().setText(number);
        add.findViewById(R.id.action_query_and_add).performClick();
        waitFor(() -> dialogText().contains("确认添加"));
        confirm();
        // The result hand-back runs inside the wait on the category request, so the payer's tiers
        // have loaded when addPayer returns.
        waitForReply("/api/userPayPension/getPayCateGory", () -> returnResult(unLogin, add));
    }

    @Test
    public void aLevelTappedThenCancelledIsNotPaid() throws Exception {
        session(null);
        Activity pay = Robolectric.buildActivity(PayActivity.class, new Intent(context(), PayActivity.class)
                .putExtra("userIdNumber", WANG).putExtra("userName", "王五")).setup().get();
        chooseLevel(pay, R.id.level_text, 2, android.R.id.button2);
        pay.findViewById(R.id.action_confirm_charge).performClick();
        // "100" is the category in force before the dialog opened; tapping index 2 and then
        // cancelling leaves it unchanged.
        assertEquals("100", shadowOf(pay).getNextStartedActivity().getStringExtra("payCategory"));

        UnLoginPayActivity resident = Robolectric.buildActivity(UnLoginPayActivity.class, new Intent(context(), UnLoginPayActivity.class)
                .putExtra("userIdNumber", WANG).putExtra("userName", "王五")).setup().get();
        chooseLevel(resident, R.id.unlogin_level_text, 2, android.R.id.button2);
        resident.findViewById(R.id.cancel_login_pay).performClick();
        assertEquals("100", shadowOf(resident).getNextStartedActivity().getStringExtra("payCategory"));

        UnLoginPayActivity flexible = Robolectric.buildActivity(UnLoginPayActivity.class, new Intent(context(), UnLoginPayActivity.class)
                .putExtra("insuranceType", "1")).setup().get();
        // The flexible-employment screen has no payer from its intent, so a payer is added first
        // to load that payer's tiers.
        addPayer(flexible, "Q2001001");
        chooseLevel(flexible, R.id.unlogin_level_text, 1, android.R.id.button1);
        chooseLevel(flexible, R.id.unlogin_level_text, 2, android.R.id.button2);
        flexible.findViewById(R.id.cancel_login_pay).performClick();
        // Index 1 was confirmed with button1, so its "4320" survives the later tap on index 2 that
        // was cancelled.
        assertEquals("4320", shadowOf(flexible).getNextStartedActivity().getStringExtra("payCategory"));

        session(ZHANG);
        PaySocialActivity social = paySocial(LI, "李四", "1");
        waitFor(() -> shown(social).contains("保费缴纳(3240.0)"));
        chooseLevel(social, R.id.social_level_text, 2, android.R.id.button2);
        social.findViewById(R.id.action_social_confirm_charge).performClick();
        // The social screen keeps the premium it showed, 3240.0, because the tier tapped
        // afterwards was cancelled.
        assertEquals("3240.0", shadowOf(social).getNextStartedActivity().getStringExtra("payCategory"));
    }

    @Test
    public void aNewPayerChoosesTheTierAfresh() throws Exception {
        session(null);
        UnLoginPayActivity unLogin = Robolectric.buildActivity(UnLoginPayActivity.class, new Intent(context(), UnLoginPayActivity.class)
                .putExtra("insuranceType", "2")).setup().get();
        addPayer(unLogin, LI);
        chooseLevel(unLogin, R.id.unlogin_level_text, 0, android.R.id.button1);
        // Confirming index 0 for LI under type "2" sets the premium shown to 220.0.
        assertTrue(shown(unLogin).contains("保费缴纳(220.0)"));
        addPayer(unLogin, WANG);
        // Adding a different payer resets the tier label to its placeholder, so a tier picked for
        // LI is never carried over to WANG.
        assertEquals("点击选择", ((TextView) unLogin.findViewById(R.id.unlogin_level_text)).getText().toString());
        unLogin.findViewById(R.id.cancel_login_pay).performClick();
        assertEquals("请先选择缴费档次", ShadowToast.getTextOfLatestToast());
        // Without a tier, pressing pay only toasts and starts no activity.
        assertNull(shadowOf(unLogin).getNextStartedActivity());
    }

    @Test
    public void noTierToChooseIsNotPaid() throws Exception {
        ((ArrayNode) StubServer.data.get("payCategories").get("2")).removeAll();
        PayPremiumsActivity premiums = premiumsForSelf(ZHANG);
        premiums.findViewById(R.id.pay_type_residents_medicine).performClick();
        PaySecondStepActivity second = click(premiums, R.id.to_second_step, PaySecondStepActivity.class);
        waitFor(() -> shown(second).contains("暂无"));
        second.findViewById(R.id.to_third_step).performClick();
        // Pending work runs before the toast and the started activity are read.
        settle();
        assertEquals("获取数据失败，请重试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
