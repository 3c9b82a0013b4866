/*
 * Drives the password-change screen under Robolectric against the in-process training server. One
 * test changes the password from Home, then checks the stored preferences and which password the
 * login screen accepts afterwards. The other checks when the confirm button is enabled, and which
 * input is refused on the device or by the server. The first test resets server data at both ends
 * because it rewrites the user's password in the shared store.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.LoginActivity;
import com.beltavan.itlms.activity.ModifyPwdActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdTest {

    @Test
    public void changedPasswordLogsInAndOldOneNoLonger() {
        StubServer.reset();
        HomeActivity home = Ui.home("lifang", "Lf123456");
        home.findViewById(R.id.ll_modify_password).performClick();
        // Building from the intent Home started gives the screen whatever extras Home put in it.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        submit(modify, "Lf123456", "Lf654321", "Lf654321");
        // The change goes to the server asynchronously, and the activity finishing is the sign its
        // reply arrived, so the assertions below must wait for it.
        Ui.waitUntil(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        ApplicationVar app = ApplicationVar.getInstance();
        assertEquals("Lf654321", app.getStringPref(AppConstants.passwordKey, ""));
        // The encrypted password kept on the device must equal what the server now holds for the
        // user.
        assertEquals(StubServer.data().userByLoginName("lifang").password, app.getStringPref(AppConstants.encryptedPasswordKey, ""));
        LoginActivity old = Ui.typeLogin("lifang", "Lf123456");
        Ui.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the login screen open rather than finishing it.
        assertFalse(old.isFinishing());
        LoginActivity changed = Ui.typeLogin("lifang", "Lf654321");
        Ui.waitUntil(changed::isFinishing);
        // Puts the seed password back so later tests in the same JVM can log in with the old one.
        StubServer.reset();
    }

    @Test
    public void buttonNeedsAllThreeFieldsAndBadInputIsRefused() {
        LoginActivity login = Ui.typeLogin("lifang", "Lf123456");
        Ui.waitUntil(login::isFinishing);
        // Built with no intent; it relies on the login above having left a logged-in user.
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        View button = modify.findViewById(R.id.button_sure_modify);
        assertFalse(button.isEnabled());
        // "Lf654" has five characters, one under the minimum, and the toast is checked without
        // waiting, so this check happens before any request.
        submit(modify, "Lf123456", "Lf654", "Lf654");
        assertEquals("密码最少6位数", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        // Clearing the old password leaves one of the three fields empty, which disables the
        // button again.
        modify.findViewById(R.id.image_clear_password).performClick();
        assertEquals("", ((EditText) modify.findViewById(R.id.et_old_password)).getText().toString());
        assertFalse(button.isEnabled());
        submit(modify, "Lf123456", "Lf654321", "Lf654322");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        // Passes the length and match checks, so the refusal comes from the server and has to be
        // waited for.
        submit(modify, "not-the-old-one", "Lf654321", "Lf654321");
        Ui.waitUntil(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
    }

    /** Types the three fields and taps 确认修改 (which does nothing while it is disabled). */
    private static void submit(ModifyPwdActivity modify, String old, String password, String confirm) {
        ((EditText) modify.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) modify.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) modify.findViewById(R.id.et_sure_password)).setText(confirm);
        modify.findViewById(R.id.button_sure_modify).performClick();
    }
}
