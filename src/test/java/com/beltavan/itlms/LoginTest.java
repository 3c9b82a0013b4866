/*
 * Covers login, the side menu that login fills, logout, and the login screen's checks. After
 * login, each saved preference key must be non-empty. The menu must show the user's name, school,
 * the current year's hours and the major and elective hours, and its items start the profile and
 * password screens. Logging out finishes Home and sets the first-launch flag. It reopens the login
 * screen with both fields filled, and each field's clear icon empties it. An empty field gives a
 * toast and sends nothing. A wrong password shows the server's message and leaves the flag unset.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.LoginActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginShowsUserInSideMenuAndLogoutReturnsToFilledLogin() {
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        ApplicationVar app = ApplicationVar.getInstance();
        for (String key : new String[] {AppConstants.encryptedPasswordKey, AppConstants.avatarKey, AppConstants.personNumberKey,
                AppConstants.deptIdKey, AppConstants.countiesKey, AppConstants.cityKey, AppConstants.provinceKey,
                AppConstants.deptTypeKey, AppConstants.deptLevelKey}) {
            // Passing the key as the message names which preference was left empty.
            assertFalse(key, app.getStringPref(key, "").isEmpty());
        }
        home.findViewById(R.id.rl_my_info).performClick();
        assertTrue(home.resideMenu.isMenuShowing());
        // The year comes from Calendar, so the expected text matches whatever year the test runs
        // in.
        assertEquals("张伟 天河区示范中学 " + Calendar.getInstance().get(Calendar.YEAR) + "年度继教学时 36 8", // seed: 36.0, 8.0
                text(home, R.id.tv_menu_name) + " " + text(home, R.id.tv_menu_school) + " " + text(home, R.id.tv_menu_year_hour)
                        + " " + text(home, R.id.tv_menu_major_hour) + " " + text(home, R.id.tv_menu_elective_hour));
        // Back while the menu is open must close the menu and must not finish Home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.resideMenu.isMenuShowing() || home.isFinishing());
        home.findViewById(R.id.rl_mine_info).performClick();
        assertEquals(".activity.MineInfoActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());
        home.findViewById(R.id.ll_modify_password).performClick();
        assertEquals(".activity.ModifyPwdActivity", shadowOf(home).getNextStartedActivity().getComponent().getShortClassName());

        home.findViewById(R.id.ll_exit_login).performClick();
        // After logout the first-launch flag is true.
        assertTrue(home.isFinishing() && app.getBooleanPref(AppConstants.firstLaunchKey, false));
        Intent next = shadowOf(home).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText user = login.findViewById(R.id.et_login_username), password = login.findViewById(R.id.et_login_password);
        // The login screen after logout comes back with both the user name and the password filled
        // in.
        assertEquals("zhangwei Zw123456", user.getText() + " " + password.getText());
        // A field's clear icon must be visible while that field has focus, and clicking it empties
        // that field.
        user.requestFocus();
        assertEquals(View.VISIBLE, login.findViewById(R.id.image_clear_username).getVisibility());
        login.findViewById(R.id.image_clear_username).performClick();
        password.requestFocus();
        assertEquals(View.VISIBLE, login.findViewById(R.id.image_clear_password).getVisibility());
        login.findViewById(R.id.image_clear_password).performClick();
        assertEquals(" ", user.getText() + " " + password.getText());
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordShowsServerMessage() {
        Ui.typeLogin("zhangwei", "");
        assertEquals("用户名密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no 正在登录, no request
        final LoginActivity wrong = Ui.typeLogin("zhangwei", "wrong-password");
        Ui.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        // The default is true, so this passes whether the flag is true or was never written. A
        // failed login must not have stored false.
        assertTrue(ApplicationVar.getInstance().getBooleanPref(AppConstants.firstLaunchKey, true));
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
