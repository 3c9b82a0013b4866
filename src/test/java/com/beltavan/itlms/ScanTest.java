/*
 * Checks what Home does with a scanned QR code by feeding the real scanner a synthetic camera
 * frame. The scan helper encodes the text, paints it into a preview frame, and passes the frame to
 * the camera that CaptureActivity opened. It then returns the capture result to Home. A code with
 * a Base64 mark gets a confirmation screen whose login is recorded on the server, and a code
 * without the mark is refused. Other URLs are opened in a WebView, and plain text is shown in a
 * TextView.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.OnlyWebViewActivity;
import com.beltavan.itlms.activity.ScanSureActivity;
import com.beltavan.itlms.zxing.client.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/** Scanning a QR code: PC login confirmation, web page or text. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Taps Home's scan button, shows the scanner it starts the text's QR code and hands Home its result. */
    static void scan(HomeActivity home, String shown) throws Exception {
        home.findViewById(R.id.imgbt_scan_code).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Building from the request intent lets Home match the result to its own request later.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        // A 640x480 NV21 preview frame: the code's modules dark, the rest light, chroma neutral.
        BitMatrix code = new QRCodeWriter().encode(shown, BarcodeFormat.QR_CODE, 400, 400,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds 640*480 luma bytes followed by half as many interleaved chroma bytes: 307200
        // + 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma; the luma part is overwritten by the loop below.
        Arrays.fill(frame, (byte) 128);
        for (int i = 0; i < 640 * 480; i++) {
            // The offsets centre the 400x400 code: (640-400)/2 = 120 and (480-400)/2 = 40. For
            // example, i = 40*640 + 120 gives x = 0, y = 0, the code's top-left module.
            int x = i % 640 - 120, y = i / 640 - 40;
            // Dark modules become luma 0; everything else, including the border outside the code,
            // becomes 255.
            frame[i] = (byte) (x >= 0 && x < 400 && y >= 0 && y < 400 && code.get(x, y) ? 0 : 255);
        }
        // The camera is read from the scanner's private field "camera" by reflection, so the frame
        // reaches the camera it actually uses.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The following asserts expect the scanner to have decoded and finished by the time this
        // returns, with no looper idling.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture result is handed back by hand, because Robolectric does not route it to Home
        // on its own.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** Scans a PC-login code and taps the login button on the confirmation screen that Home opens for it. */
    private static ScanSureActivity confirmPcLogin(HomeActivity home, String shown) throws Exception {
        scan(home, shown);
        ScanSureActivity sure = Robolectric.buildActivity(ScanSureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        sure.findViewById(R.id.button_login_for_pc).performClick();
        return sure;
    }

    @Test
    public void scannedPcLoginCodeIsConfirmed() throws Exception {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        // The mark is the Base64 of the host; NO_WRAP keeps a trailing newline out of the URL.
        ScanSureActivity sure = confirmPcLogin(home, "http://manage.training.example/mobileapp/teacher/errorQR.do?qrId=B42&mark="
                + Base64.encodeToString("manage.training.example".getBytes(), Base64.NO_WRAP));
        Ui.waitUntil(sure::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The server's qrLogins entry for code B42 shows the confirmation reached it.
        assertEquals("10001", StubServer.data().qrLogins.get("B42"));
    }

    @Test
    public void pcLoginCodeWithoutMarkIsRefused() throws Exception {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        // The toast is checked with no wait, so the missing mark is caught before any request.
        confirmPcLogin(home, "http://manage.training.example/mobileapp/teacher/errorQR.do?qrId=B42");
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlOpensInWebViewAndTextIsShown() throws Exception {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        scan(home, "https://www.example.org/notice?id=7");
        OnlyWebViewActivity page = Robolectric.buildActivity(OnlyWebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.web_view_only);
        assertEquals("https://www.example.org/notice?id=7", shadowOf(web).getLastLoadedUrl());
        // The same Home scans again; the text is not a URL, so the same activity opens in text
        // mode.
        scan(home, "教师编号 JJ2010");
        OnlyWebViewActivity text = Robolectric.buildActivity(OnlyWebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, text.findViewById(R.id.web_view_only).getVisibility());
        TextView shown = text.findViewById(R.id.text_view_scan_result);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("教师编号 JJ2010", shown.getText().toString());
    }
}
