/*
 * Shared test steps. waitUntil polls a condition while pumping the main looper. typeLogin starts
 * StubServer and fills in and submits LoginActivity's form. home chains both, builds HomeActivity
 * from the intent the login started, and returns only after shopDic is set.
 */
package com.beltavan.itlms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.LoginActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Shared test steps: waiting for the stand-in's answers, and logging in as a user does. */
public final class Ui {
    private Ui() {}

    /** Runs the main looper (where Volley delivers) until the condition holds; 10 s at most. */
    public static void waitUntil(BooleanSupplier done) {
        // A wall-clock deadline and a real 20 ms sleep give background network threads time to
        // answer, and idle() then runs what they posted. About 500 passes fit in the 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the name and password into LoginActivity and taps 登录; returns the activity after the reply. */
    public static LoginActivity typeLogin(String user, String password) {
        StubServer.start();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // Returns right after the click, before any reply, so callers that need the reply must
        // wait, as home does.
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Logs in and opens HomeActivity with the intent LoginActivity started; waits for its handshake. */
    public static HomeActivity home(String user, String password) {
        final LoginActivity login = typeLogin(user, password);
        waitUntil(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Tests read the activity only after shopDic is set, so its startup data is in place.
        waitUntil(() -> home.shopDic != null);
        return home;
    }
}
