/*
 * Tests the update check in DownApkService. home logs in and keeps the service intent that
 * HomeActivity started. check runs that service and waits until the androidInfoUrl request
 * finishes before reading the latest dialog. Tests change the served version name and compare the
 * result with the dialog from before, so an unchanged dialog means no update was offered.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.service.DownApkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private Intent service;

    /** Logs in (on the seed data); keeps the intent with which HomeActivity starts DownApkService. */
    private void home() {
        StubServer.reset();
        service = shadowOf(Ui.home("zhangwei", "Zw123456")).getNextStartedService();
        assertEquals(DownApkService.class.getName(), service.getComponent().getClassName());
    }

    /** Runs the service; returns the latest dialog once androidInfo.do's answer is handled. */
    private AlertDialog check() {
        final boolean[] answered = {false};
        ApplicationVar.getInstance().getRequestQueue().addRequestFinishedListener(
                (RequestQueue.RequestFinishedListener<Object>) r -> answered[0] |= ApiUrls.androidInfoUrl.equals(r.getUrl()));
        // create followed by startCommand with startId 1 runs onStartCommand directly, as if
        // HomeActivity's intent had reached the service.
        Robolectric.buildService(DownApkService.class, service).create().startCommand(0, 1);
        Ui.waitUntil(() -> answered[0]);
        // One more idle runs whatever the response handler posted, such as showing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onlyANewerVersionBringsTheUpdateDialog() {
        home();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The seed version is not newer, and an empty name offers no update either.
        assertSame(before, check());
        StubServer.data().setVersionName("");
        assertSame(before, check());
        StubServer.data().setVersionName("1.0.1");
        AlertDialog update = check();
        // 1.0.1 is newer than the installed 1.0.0 shown in the message, so a new dialog appears.
        assertTrue(update != before && update.isShowing());
        assertEquals("当前版本:1.0.0\n发现新版本:1.0.1, 是否更新?\n新版本增加：\n1. 优化学时查询\n2. 修复已知问题",
                shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
    }

    @Test
    public void aDownloadThatIsNotThisAppsPackageIsRemoved() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        home();
        StubServer.data().setVersionName("2.0.0");
        check().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog(); // shown, so the latest
        // The served file is not this app's package. So the error toast shows, the progress dialog
        // closes, the saved file is deleted and no installer starts.
        Ui.waitUntil(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "itlms-update.apk").exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
