/*
 * Robolectric tests of the rules the account screens enforce. Each drives the real activities
 * against StubServer and checks what the person sees, such as dialogs, toasts, field errors and
 * started screens. Each also checks what StubServer holds afterwards. Typing, clicking and waiting
 * come from AppTest and AccountTest's static helpers. Several tests change StubServer's data, such
 * as smsValidMinutes or a person's token.
 */
package com.calvatix.scorpion.social_android;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;

import com.calvatix.scorpion.social_android.bean.UserMedicalInsuranceAccount;
import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.CompleteRegisterActivity;
import com.calvatix.scorpion.social_android.view.activity.ForgottenPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.ModifyAddrActivity;
import com.calvatix.scorpion.social_android.view.activity.ModifyPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.ResetPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.fasterxml.jackson.core.type.TypeReference;
import com.quavetor.android.utility.JsonUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import static com.calvatix.scorpion.social_android.AccountTest.logIn;
import static com.calvatix.scorpion.social_android.AccountTest.loggedIn;
import static com.calvatix.scorpion.social_android.AccountTest.main;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account jobs rest on: ID state routing, passwords, SMS codes, a login elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppTest {
    @Before
    public void grant() {
        // A @Before method of another class does not run for this one, so AccountTest's camera and
        // storage grant is called directly.
        new AccountTest().grant();
    }

    static VerifyIdNumberActivity login(String required) {
        // A fresh login screen with an optional "required" extra; with "1" the first test sees it
        // finish with result 10012 after a registration or a login.
        return Robolectric.buildActivity(VerifyIdNumberActivity.class, new Intent().putExtra("required", required)).setup().get();
    }

    /** Registers on the screen with the given code; the phone's code if null. */
    static void register(CompleteRegisterActivity register, String code) throws Exception {
        type(register, R.id.phone_number_input, "13900000009");
        // The old code is removed first, so the wait below only passes once the request just made
        // has stored a new one.
        StubServer.sms.remove("13900000009");
        AccountTest.click(register, R.id.action_request_SMS_code);
        waitFor(() -> StubServer.sms.containsKey("13900000009"));
        // With null the code StubServer sent is typed, otherwise the given one, such as "000000x"
        // for a wrong code.
        type(register, R.id.SMS_code_input, code == null ? StubServer.sms.get("13900000009") : code);
        type(register, R.id.password_input, "new123");
        type(register, R.id.confirm_password_input, "new123");
        type(register, R.id.user_real_name, "赵六");
        AccountTest.click(register, R.id.action_do_apply);
    }

    /**
     * A malformed number "1401" gets the server's error. A known ID with no password gets a field
     * error and starts nothing. An unregistered ID goes to registration.
     */
    @Test
    public void idNumberStateRoutesToRegisterOrLogInAndCallersGetTheResult() throws Exception {
        logIn(login(null), "1401", "");
        waitFor(() -> dialogText().contains("idNumber is error"));

        VerifyIdNumberActivity noPassword = logIn(login(null), ZHANG, "");
        waitFor(() -> ((TextInputLayout) noPassword.findViewById(R.id.login_password)).getError() != null);
        assertNull(shadowOf(noPassword).peekNextStartedActivity());

        // Unregistered: registration, whose result the login place hands on to its caller.
        VerifyIdNumberActivity forResult = logIn(login("1"), "140107199002021234", "");
        CompleteRegisterActivity register = next(forResult, CompleteRegisterActivity.class);
        // The register screen gets required "2" from a login opened with "1".
        assertEquals("2", register.getIntent().getStringExtra("required"));
        register(register, null);
        waitFor(register::isFinishing);
        assertEquals(10012, shadowOf(register).getResultCode());
        // Robolectric does not deliver activity results by itself, so the register screen's result
        // is handed to the login screen here; it must pass 10012 on and finish.
        shadowOf(forResult).receiveResult(shadowOf(forResult).getNextStartedActivityForResult().intent, 10012, null);
        assertTrue(forResult.isFinishing());
        assertEquals(10012, shadowOf(forResult).getResultCode());

        // Registered (now a new insured person, state 2): logs in, and the caller gets the result.
        VerifyIdNumberActivity again = logIn(login("1"), "140107199002021234", "new123");
        waitFor(again::isFinishing);
        assertEquals(10012, shadowOf(again).getResultCode());
        assertEquals("140107199002021234", AppSingleton.getInstance().getUserBaseInfo().getIdNumber());
    }

    @Test
    public void wrongPasswordShowsThePresentersMessage() throws Exception {
        VerifyIdNumberActivity login = logIn(login(null), ZHANG, "wrong");
        waitFor(() -> dialogText().contains("对不起，您的用户名或密码不正确"));
        // A refused login stores no token and starts no screen.
        assertNull(context().getSharedPreferences("token_preference", Context.MODE_PRIVATE).getString("token", null));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongOrExpiredSmsCodeIsRefused() throws Exception {
        CompleteRegisterActivity register = Robolectric.buildActivity(CompleteRegisterActivity.class,
                new Intent().putExtra("idNumber", "140107199002021234")).setup().get();
        register(register, "000000x");
        waitFor(() -> "对不起，验证码填写错误".equals(ShadowToast.getTextOfLatestToast()));

        // With zero valid minutes even the code just sent is expired. The toast is reset so the
        // wait cannot pass on the earlier one, and no person may be created.
        StubServer.data.put("smsValidMinutes", 0);
        ShadowToast.reset();
        register(register, null);
        waitFor(() -> "对不起，验证码填写错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StubServer.person("idNumber", "140107199002021234"));

        // The forgotten-password screen applies the same check and stays put on a wrong code.
        ForgottenPasswordActivity forgotten = Robolectric.buildActivity(ForgottenPasswordActivity.class,
                new Intent().putExtra("idNumber", ZHANG)).setup().get();
        type(forgotten, R.id.forgotten_phone_number_input, "13800000001");
        AccountTest.click(forgotten, R.id.forgotten_request_SMS_code);
        waitFor(() -> dialogText().contains("请查阅您的手机"));
        type(forgotten, R.id.forgotten_sms_code_input, "000000x");
        AccountTest.click(forgotten, R.id.forgotten_action_commit);
        waitFor(() -> dialogText().contains("验证码不正确"));
        assertNull(shadowOf(forgotten).peekNextStartedActivity());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() throws Exception {
        loggedIn(ZHANG, "zs123456");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modify_old_password, "wrong");
        type(modify, R.id.modify_new_password, "zs000000");
        type(modify, R.id.modify_confirm_password, "zs000000");
        AccountTest.click(modify, R.id.action_login);
        waitFor(() -> dialogText().contains("原密码不正确"));
        // StubServer still holds the old password, so nothing was changed.
        assertEquals("zs123456", StubServer.person("idNumber", ZHANG).get("userPwd").asText());
    }

    @Test
    public void switchingUserShowsTheNewPersonsCard() throws Exception {
        Main3Activity main = loggedIn(ZHANG, "zs123456");
        AccountTest.click(main, R.id.main_second_tab);
        // ZHANG's balance is 38620.40 and LI's 5200.00; the fresh main screen after switching must
        // show LI's figure.
        waitFor(() -> QueryTest.text(main, R.id.user_account_balance).equals("账户余额:38620.40"));
        AccountTest.click(main, R.id.main_first_tab);
        AccountTest.click(main, R.id.checkout_user);
        next(logIn(follow(main, VerifyIdNumberActivity.class), LI, "ls123456"), Main3Activity.class);
        Main3Activity after = main();
        AccountTest.click(after, R.id.main_second_tab);
        waitFor(() -> QueryTest.text(after, R.id.user_account_balance).equals("账户余额:5200.00"));
    }

    @Test
    public void aLoginElsewhereClearsTheSessionAndAsksToLogIn() throws Exception {
        next(logIn(login(null), ZHANG, "zs123456"), Main3Activity.class);
        // Changing the token StubServer stores makes the app's saved token stale, as after a login
        // on another phone.
        StubServer.person("idNumber", ZHANG).put("token", "token-of-another-phone");
        Main3Activity main = main();
        // The next main screen must send the person to the login screen with the expired-login
        // toast. The session must be logged out, the saved token dropped and the logged-out home
        // shown.
        next(main, VerifyIdNumberActivity.class);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSingleton.getInstance().getLoggedIn());
        assertNull(context().getSharedPreferences("token_preference", Context.MODE_PRIVATE).getString("token", null));
        assertTrue(texts(main.getWindow().getDecorView()).contains("您还未登录"));
    }

    /** The address correction screen as the pay screen opens it, for the person's medical account. */
    static ModifyAddrActivity modifyAddr(String idNumber) throws Exception {
        // Opens a session for the ID, then parses its entry in StubServer's "medicalAccounts" into
        // UserMedicalInsuranceAccount and passes it as "medicalInfo".
        session(idNumber);
        UserMedicalInsuranceAccount account = JsonUtility.parse(StubServer.data.get("medicalAccounts").get(idNumber).toString(),
                new TypeReference<UserMedicalInsuranceAccount>() {
                });
        return Robolectric.buildActivity(ModifyAddrActivity.class, new Intent().putExtra("medicalInfo", account)).setup().get();
    }

    @Test
    public void activationNeedsTheIdNumber() throws Exception {
        CompleteRegisterActivity register = Robolectric.buildActivity(CompleteRegisterActivity.class,
                new Intent().putExtra("isActive", "yes")).setup().get();
        // Activation without an "idNumber" extra. The count of code checks must not move, so the
        // missing ID is refused before the SMS code is checked with the server.
        int checks = StubServer.requests("/api/user/verifyCheckCode");
        register(register, null);
        settle();
        assertEquals("社保卡号不能为空", String.valueOf(((TextInputLayout) register.findViewById(R.id.user_id_number)).getError()));
        assertEquals(checks, StubServer.requests("/api/user/verifyCheckCode"));
    }

    @Test
    public void withoutANetworkTheCodeCanBeAskedForAgain() throws Exception {
        ForgottenPasswordActivity forgotten = Robolectric.buildActivity(ForgottenPasswordActivity.class,
                new Intent().putExtra("idNumber", ZHANG)).setup().get();
        type(forgotten, R.id.forgotten_phone_number_input, "13800000001");
        offline();
        AccountTest.click(forgotten, R.id.forgotten_request_SMS_code);
        // Offline, the request fails at once with a toast and the button stays clickable, so the
        // code can be requested again.
        assertEquals("您的网络状况不佳，请检查后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(forgotten.findViewById(R.id.forgotten_request_SMS_code).isClickable());
    }

    @Test
    public void aRefusedResetIsShown() throws Exception {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent().putExtra("idNumber", ZHANG)).setup().get();
        type(reset, R.id.reset_password_input, "zs654321");
        type(reset, R.id.reset_confirm_password_input, "zs654321");
        // The screen is opened directly with an ID. StubServer refuses the reset, so the dialog
        // shows, the screen stays open and the stored password is unchanged.
        AccountTest.click(reset, R.id.action_reset_password);
        waitFor(() -> dialogText().contains("对不起，修改失败"));
        assertFalse(reset.isFinishing());
        assertEquals("zs123456", StubServer.person("idNumber", ZHANG).get("userPwd").asText());
    }

    @Test
    public void withoutANetworkTheAddressScreenStaysUsable() throws Exception {
        ModifyAddrActivity modify = modifyAddr(LI);
        offline();
        modify.findViewById(R.id.action_addr_confirm_modify).performClick();
        // Offline, after the confirmation the toast appears and the latest dialog is closed, so
        // the screen is not left blocked.
        confirm();
        assertEquals("您的网络状况不佳，请检查后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(latestDialog().isShowing());
    }
}
