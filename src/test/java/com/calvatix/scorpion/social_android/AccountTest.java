/*
 * Robolectric tests of the account jobs along their normal paths, each started from the screen a
 * person would use. Each is checked against StubServer's data and the app's saved state. The jobs
 * cover login, registration, a forgotten password, a password change, personal info with logout,
 * the logged-in home tab and a new resident's application. The static helpers here are shared with
 * AccountRulesTest.
 */
package com.calvatix.scorpion.social_android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvatix.scorpion.social_android.core.AppSingleton;
import com.calvatix.scorpion.social_android.view.activity.CompleteRegisterActivity;
import com.calvatix.scorpion.social_android.view.activity.CompleteUserInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.ForgottenPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.ModifyPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.NewUserTipActivity;
import com.calvatix.scorpion.social_android.view.activity.PersonalInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.ResetPasswordActivity;
import com.calvatix.scorpion.social_android.view.activity.UnLoginPayActivity;
import com.calvatix.scorpion.social_android.view.activity.VerifyIdNumberActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.JoinInsuranceActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.Main3Activity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stub.server.AccountApi;
import stub.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from where a person starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    static void click(Activity a, int id) throws Exception {
        // Waits until the view exists before clicking, so a view added after the screen is built
        // can still be clicked.
        waitFor(() -> a.findViewById(id) != null);
        a.findViewById(id).performClick();
    }

    /** The permissions the main screen asks for are granted. */
    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static Main3Activity main() {
        // A new main screen taken through its whole start-up, so it reads the session as it stands
        // at that moment.
        return Robolectric.buildActivity(Main3Activity.class).setup().get();
    }

    /** Logs in on the login place; returns the screen for what follows. */
    static VerifyIdNumberActivity logIn(VerifyIdNumberActivity login, String id, String password) throws Exception {
        type(login, R.id.login_id_number, id);
        type(login, R.id.login_password, password);
        click(login, R.id.action_do_login);
        // Returns the same screen so the caller can follow what it starts: the main screen,
        // registration or an error.
        return login;
    }

    static Main3Activity loggedIn(String id, String password) throws Exception {
        // Logs in on a fresh login screen, then builds a new main screen, waits for the welcome
        // text and calls settle before returning it.
        next(logIn(Robolectric.buildActivity(VerifyIdNumberActivity.class).setup().get(), id, password), Main3Activity.class);
        Main3Activity main = main();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("欢迎来到办公大厅"));
        settle();
        return main;
    }

    @Test
    public void logIn() throws Exception {
        Main3Activity main = main();
        click(main, R.id.checkout_user);
        VerifyIdNumberActivity login = logIn(follow(main, VerifyIdNumberActivity.class), ZHANG, "zs123456");
        next(login, Main3Activity.class);
        // The token StubServer issued must be both saved under "token_preference" and held by
        // AppSingleton.
        String token = StubServer.person("idNumber", ZHANG).get("token").asText();
        assertEquals(token, context().getSharedPreferences("token_preference", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(token, AppSingleton.getInstance().getToken());
    }

    @Test
    public void register() throws Exception {
        // An ID StubServer does not know, so the empty-password login leads to registration.
        String id = "140107199002021234";
        CompleteRegisterActivity register = next(logIn(Robolectric.buildActivity(VerifyIdNumberActivity.class).setup().get(), id, ""),
                CompleteRegisterActivity.class);
        type(register, R.id.phone_number_input, "13900000009");
        click(register, R.id.action_request_SMS_code);
        waitFor(() -> "请查阅您的手机，输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.SMS_code_input, StubServer.sms.get("13900000009"));
        type(register, R.id.password_input, "new123");
        type(register, R.id.confirm_password_input, "new123");
        type(register, R.id.user_real_name, "赵六");
        click(register, R.id.action_do_apply);
        next(register, Main3Activity.class);
        // StubServer stores the new password, and the app saves the ID in
        // "baseUserInfoPreference".
        assertEquals("new123", StubServer.person("idNumber", id).get("userPwd").asText());
        assertEquals(id, context().getSharedPreferences("baseUserInfoPreference", Context.MODE_PRIVATE).getString("userIdNumber", null));
    }

    @Test
    public void forgottenPassword() throws Exception {
        VerifyIdNumberActivity login = Robolectric.buildActivity(VerifyIdNumberActivity.class).setup().get();
        type(login, R.id.login_id_number, ZHANG);
        click(login, R.id.action_forgotten_password);
        ForgottenPasswordActivity forgotten = follow(login, ForgottenPasswordActivity.class);
        type(forgotten, R.id.forgotten_phone_number_input, "13800000001");
        click(forgotten, R.id.forgotten_request_SMS_code);
        waitFor(() -> dialogText().contains("请查阅您的手机"));
        type(forgotten, R.id.forgotten_sms_code_input, StubServer.sms.get("13800000001"));
        click(forgotten, R.id.forgotten_action_commit);
        ResetPasswordActivity reset = next(forgotten, ResetPasswordActivity.class);
        type(reset, R.id.reset_password_input, "zs654321");
        type(reset, R.id.reset_confirm_password_input, "zs654321");
        click(reset, R.id.action_reset_password);
        // The reset leads back to the login screen, where the new password must work.
        next(logIn(next(reset, VerifyIdNumberActivity.class), ZHANG, "zs654321"), Main3Activity.class);
    }

    @Test
    public void changePassword() throws Exception {
        Main3Activity main = loggedIn(ZHANG, "zs123456");
        click(main, R.id.main_third_tab);
        click(main, R.id.mine_personal_info);
        PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
        click(info, R.id.action_modify_password);
        ModifyPasswordActivity modify = follow(info, ModifyPasswordActivity.class);
        type(modify, R.id.modify_old_password, "zs123456");
        type(modify, R.id.modify_new_password, "zs000000");
        type(modify, R.id.modify_confirm_password, "zs000000");
        click(modify, R.id.action_login);
        waitFor(() -> dialogText().contains("修改成功"));
        assertEquals("zs000000", StubServer.person("idNumber", ZHANG).get("userPwd").asText());
    }

    @Test
    public void personalInfoAndLogOut() throws Exception {
        Main3Activity main = loggedIn(ZHANG, "zs123456");
        click(main, R.id.main_second_tab);
        click(main, R.id.action_bar_login);
        PersonalInfoActivity info = follow(main, PersonalInfoActivity.class);
        // Both numbers are masked: the phone keeps its first 3 and last 4 digits, and the 18-digit
        // ID keeps its first 6 and last 4 with 8 stars between.
        assertEquals("138****0001", ((TextView) info.findViewById(R.id.user_info_phone)).getText().toString());
        assertEquals("140102********1236", ((TextView) info.findViewById(R.id.user_info_social_number)).getText().toString());
        // Logging out asks first; the positive button confirms and leads back to a logged-out main
        // screen.
        click(info, R.id.action_logout);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Main3Activity after = next(info, Main3Activity.class);
        assertFalse(AppSingleton.getInstance().getLoggedIn());
        assertTrue(texts(after.getWindow().getDecorView()).contains("您还未登录"));
    }

    @Test
    public void homeTabWhenLoggedIn() throws Exception {
        Main3Activity main = loggedIn(ZHANG, "zs123456");
        // The greeting carries the person's name; getYanglao_isVaild must be true and two selected
        // items held.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("张三,欢迎来到办公大厅！"));
        assertTrue(AppSingleton.getInstance().getUserBaseInfo().getYanglao_isVaild());
        assertEquals(2, AppSingleton.getInstance().getSelectedItems().size());
    }

    @Test
    public void completeUserInfo() throws Exception {
        // Starts logged out and goes through the menu, the join screen and the residents' option
        // to the tips screen, whose read box is ticked before applying.
        Main3Activity main = main();
        click(main, R.id.action_menu_new_user);
        JoinInsuranceActivity join = follow(main, JoinInsuranceActivity.class);
        click(join, R.id.new_ginseng_residents);
        NewUserTipActivity tip = follow(join, NewUserTipActivity.class);
        ((CheckBox) tip.findViewById(R.id.is_read_tips)).setChecked(true);
        click(tip, R.id.confirm_apply);
        CompleteUserInfoActivity form = follow(tip, CompleteUserInfoActivity.class);

        photograph(form, R.id.front_take_photo);
        // StubServer's ID-card entry is keyed by the digest of the saved front picture, so it can
        // only be added after the photo is written. The form's name field then fills from it.
        ObjectNode card = ((ObjectNode) StubServer.data.get("idCards")).putObject(AccountApi.digest(Files.readAllBytes(
                new File(form.getCacheDir(), "images/userFrontIdCard.jpg").toPath())));
        card.put("name", "孙七").put("sex", "男").put("national", "回族").put("idNumber", "140105199105051237");
        waitFor(() -> "孙七".equals(((TextInputLayout) form.findViewById(R.id.user_apply_name)).getEditText().getText().toString()));
        // The back, owner and own-account photos are taken the same way.
        for (int id : new int[]{R.id.back_take_photo, R.id.account_owner_take_photo, R.id.self_account_take_photo}) {
            photograph(form, id);
        }
        type(form, R.id.user_contract_phone_number, "13900000007");
        click(form, R.id.person_account_area);
        // The area sheet is walked in order from province to community, one level per pick.
        for (String area : new String[]{"山西省", "太原市", "小店区", "坞城街道", "南内环社区"}) {
            pick(area);
        }
        type(form, R.id.user_address, "南内环街 1 号");
        ((Spinner) form.findViewById(R.id.person_account)).setSelection(1);
        ((Spinner) form.findViewById(R.id.social_group)).setSelection(1);
        // Submitting asks for confirmation; the positive button sends the form and leads to
        // UnLoginPayActivity carrying the name.
        click(form, R.id.submit_new_user_info);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnLoginPayActivity pay = next(form, UnLoginPayActivity.class);
        assertEquals("孙七", pay.getIntent().getStringExtra("userName"));
        // StubServer stores the person under the card's ID with the picked district and community
        // and the card's nationality.
        ObjectNode person = StubServer.person("idNumber", "140105199105051237");
        assertEquals("小店区", person.get("info").get("familRegisterArea").asText());
        assertEquals("南内环社区", person.get("info").get("familCommunity").asText());
        assertEquals("回族", person.get("info").get("national").asText());
    }

    /** Takes a photo as the camera app would: writes a picture where asked and answers OK. */
    static void photograph(Activity form, int button) throws Exception {
        // The button must start a camera intent with EXTRA_OUTPUT. A 640 x 400 JPEG is written to
        // that path and RESULT_OK comes back with null data, so the app must read the file itself.
        click(form, button);
        Intent camera = shadowOf(form).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        // Opaque colour taken from the button id, so pictures from different buttons differ and so
        // do their digests.
        picture.eraseColor(0xff000000 | button);
        try (FileOutputStream stream = new FileOutputStream(out.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Picks an area in the selector sheet once it shows. */
    static void pick(String name) throws Exception {
        // One-slot array because the lambda cannot assign a local; it keeps the view found in the
        // latest dialog.
        View[] item = new View[1];
        waitFor(() -> (item[0] = find(latestDialog().getWindow().getDecorView(), name)) != null);
        item[0].performClick();
    }
}
