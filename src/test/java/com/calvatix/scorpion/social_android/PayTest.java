/*
 * Shared helpers for the pay tests, plus end-to-end flows: paying for another person from the home
 * tab, paying without logging in, listing payment evidence and scanning its QR code, and joining
 * the residents' pension. The helpers read the text an activity shows, fetch the page a WebView
 * was pointed at, tap list rows by their text, deliver a finished activity's result to its caller,
 * and put a generated QR frame in front of the scan screen's camera. PayRulesTest reuses shown,
 * page, pick, returnResult and medicalThirdStep.
 */
package com.calvatix.scorpion.social_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.calvatix.scorpion.social_android.view.activity.CompleteUserInfoActivity;
import com.calvatix.scorpion.social_android.view.activity.NewUserTipActivity;
import com.calvatix.scorpion.social_android.view.activity.PayActivity;
import com.calvatix.scorpion.social_android.view.activity.PayConfirmActivity;
import com.calvatix.scorpion.social_android.view.activity.QCCodeActivity;
import com.calvatix.scorpion.social_android.view.activity.ScanResultsActivity;
import com.calvatix.scorpion.social_android.view.activity.UnLoginPayActivity;
import com.calvatix.scorpion.social_android.view.activity.WebActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChangePayManActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.ChoosePayTypeActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.JoinInsuranceActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayEvidenceActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayPremiumsActivity;
import com.calvatix.scorpion.social_android.view.activity.ui.PayThirdStepActivity;
import com.calvatix.scorpion.social_android.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends AppTest {
    static String shown(Activity a) {
        // Reads every text under the activity's decor view, so a test can look for a string
        // anywhere on screen.
        return texts(a.getWindow().getDecorView());
    }

    /** What the WebView was asked to load, fetched as its browser would. */
    static String page(Activity web, int id) throws Exception {
        // The shadow WebView only records the URL it was given, so the page is fetched with
        // URL.openStream to see what the stub serves for it. A null URL throws here, so callers
        // that may race the load wait for lastUrl first.
        try (InputStream in = new URL(shadowOf((WebView) web.findViewById(id)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the list row showing text, then taps it. */
    static void pick(View root, String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        View row = find(root, text);
        // Climbs from the matched view to the direct child of the RecyclerView, which is the row
        // that takes clicks. The text must lie inside a RecyclerView; otherwise the climb reaches
        // a parent that is not a View and the cast fails.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Hands the result of a finished screen back to the one that started it for a result. */
    static void returnResult(Activity caller, Activity done) {
        // done's own intent identifies the request the caller started for a result, so the
        // caller's result handler receives the code and data that done set.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static String lastUrl(Activity web, int id) {
        return shadowOf((WebView) web.findViewById(id)).getLastLoadedUrl();
    }

    /** 张三 pays the residents' medical premium for another: the step that picks the payer. */
    static PayThirdStepActivity medicalThirdStep() throws Exception {
        session(ZHANG);
        Activity choose = Robolectric.buildActivity(ChoosePayTypeActivity.class).setup().get();
        PayPremiumsActivity premiums = click(choose, R.id.type_help_others, PayPremiumsActivity.class);
        premiums.findViewById(R.id.pay_type_residents_medicine).performClick();
        // When paying for others, leaving the premiums screen goes straight to the third step,
        // where the payer is chosen. For self it goes to the second step.
        return click(premiums, R.id.to_second_step, PayThirdStepActivity.class);
    }

    @Test
    public void payForAnotherFromTheHomeTab() throws Exception {
        PayThirdStepActivity third = medicalThirdStep();
        ChangePayManActivity change = click(third, R.id.change_pay_man, ChangePayManActivity.class);
        pick(change.getWindow().getDecorView(), "王五");
        confirm();
        waitFor(change::isFinishing);
        returnResult(third, change);
        // Once WANG is returned as the payer, the third step reloads and shows WANG's 180.0
        // premium before pay is pressed.
        waitFor(() -> shown(third).contains("180.0元/年"));
        third.findViewById(R.id.action_pay_social).performClick();
        WebActivity web = next(third, WebActivity.class);
        String page = page(web, R.id.pay_web);
        // The page is checked for payer, amount and unpaid status together, and the whole page is
        // the failure message.
        assertTrue(page, page.contains("缴费人：王五") && page.contains("金额：180.0元") && page.contains("状态：未支付"));
    }

    @Test
    public void payWithoutLoggingInAfterCompletingTheUserInfo() throws Exception {
        session(null);
        Activity unLogin = Robolectric.buildActivity(UnLoginPayActivity.class, new Intent(context(), UnLoginPayActivity.class)
                .putExtra("userIdNumber", WANG).putExtra("userName", "王五")).setup().get();
        PayActivity pay = click(unLogin, R.id.cancel_login_pay, PayActivity.class);
        assertTrue(shown(pay).contains("当前缴费人：王五"));
        PayConfirmActivity confirm = click(pay, R.id.action_confirm_charge, PayConfirmActivity.class);
        confirm.findViewById(R.id.confirm_pay).performClick();
        WebActivity web = next(confirm, WebActivity.class);
        // The query string carries the default category 100 as both type and amount, with WANG's
        // ID number as toIdNumber.
        assertTrue(lastUrl(web, R.id.pay_web).endsWith("payType=100&actualMoney=100&insuranceType=0&isDb=1&toIdNumber=" + WANG));
        assertTrue(page(web, R.id.pay_web).contains("状态：未支付"));
    }

    @Test
    public void paymentEvidenceListsWhatTheUserPaid() throws Exception {
        session(LI);
        Activity evidence = Robolectric.buildActivity(PayEvidenceActivity.class).setup().get();
        waitFor(() -> shown(evidence).contains("姓名：王五"));
        assertTrue(shown(evidence).contains("缴费金额：180元"));
    }

    @Test
    public void scanningAnEvidenceQrCodeShowsItsRecord() throws Exception {
        session(LI);
        Activity evidence = Robolectric.buildActivity(PayEvidenceActivity.class).setup().get();
        ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        QCCodeActivity scan = click(evidence, R.id.qr_scan, QCCodeActivity.class);
        // The frame is delivered straight to the preview callback, so decoding starts without a
        // real camera.
        showCode(scan, "P2");
        ScanResultsActivity result = next(scan, ScanResultsActivity.class);
        waitFor(() -> lastUrl(result, R.id.qr_web) != null);
        assertTrue(page(result, R.id.qr_web).contains("缴费订单 P2\n缴费人：王五"));
    }

    /** Puts a QR code of text before the scan screen's camera. */
    static void showCode(QCCodeActivity scan, String text) throws Exception {
        // Calling surfaceCreated with the preview holder makes the screen set up its camera. The
        // private camera field of the CameraManager instance is then read by reflection to get
        // that camera's shadow.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        Field camera = CameraManager.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((android.hardware.Camera) camera.get(CameraManager.getInstance())).invokePreviewCallback(frame(text, 640, 480));
    }

    /** A camera preview frame (NV21) showing a QR code of text. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution,
        // hence width*height*3/2: for 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is neutral chroma. The loop below then overwrites only the luma plane, so the frame
        // is pure grey-scale.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the 300x300 code: for 640x480 the offsets are 170 and 90, so pixel
                // (170,90) reads code cell (0,0). Pixels outside the code stay white and form a
                // quiet border around it.
                int cx = x - (width - 300) / 2, cy = y - (height - 300) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && code.get(cx, cy);
                nv21[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void joiningTheResidentsPensionLeadsToTheUserInfoForm() throws Exception {
        Activity join = Robolectric.buildActivity(JoinInsuranceActivity.class).setup().get();
        NewUserTipActivity tip = click(join, R.id.new_ginseng_residents, NewUserTipActivity.class);
        ((CheckBox) tip.findViewById(R.id.is_read_tips)).setChecked(true);
        tip.findViewById(R.id.confirm_apply).performClick();
        // Ticking the read-tips box is what lets the confirm button start the user info form.
        assertEquals(CompleteUserInfoActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());
    }
}
