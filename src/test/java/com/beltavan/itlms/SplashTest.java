/*
 * Checks where the splash screen leads after its delay. With no login it opens the login screen,
 * finishes itself and stores a non-zero screen width. After a successful login it opens Home
 * instead.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.LoginActivity;
import com.beltavan.itlms.activity.SplashActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void firstLaunchFadesIntoLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper two seconds so the splash's delayed switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
        assertNotEquals(0, ApplicationVar.getInstance().getIntPref(AppConstants.screenWidthKey, 0));
    }

    @Test
    public void launchAfterLoginFadesIntoHome() {
        // Logging in first leaves saved credentials, and those send the splash to Home.
        final LoginActivity login = Ui.typeLogin("lifang", "Lf123456");
        Ui.waitUntil(login::isFinishing);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
