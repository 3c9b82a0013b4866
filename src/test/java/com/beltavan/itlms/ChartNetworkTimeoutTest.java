/*
 * Robolectric tests of three behaviours: the chart screen's layout and drawing order, the
 * connectivity receiver's listener callbacks, and the timeout dialog that failed requests raise.
 * The timeout tests make requests fail by setting the http.proxyPort system property to
 * StubServer.downPort(). Each one restarts the stub server in a finally block, so later tests find
 * it running. confirmTimeout is shared by those tests. It waits for the MessageDialog, checks that
 * it is the only dialog still showing, dismisses it and clears ShadowDialog's record.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.LoginActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.dialog.MessageDialog;
import com.beltavan.itlms.network.NetWorkUtil;
import com.beltavan.itlms.network.NetworkStateListener;
import com.beltavan.itlms.network.NetworkStateReceiver;
import com.beltavan.itlms.test.ShareFileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartNetworkTimeoutTest {

    @Test
    public void chartScreenDrawsItsTwoSlicesBehindThePager() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and getTop/getBottom hold real positions.
        ShareFileTest screen = Robolectric.buildActivity(ShareFileTest.class).setup().get();
        View chart = screen.findViewById(R.id.spread_pie_chart);
        ViewGroup frame = (ViewGroup) chart.getParent();
        // The chart's frame must start at or below the bottom edge of the hour tab strip.
        assertTrue(frame.getTop() >= screen.findViewById(R.id.pager_sliding_tab_hour).getBottom());
        // A lower child index draws first, so the pager is drawn over the chart.
        assertTrue(frame.indexOfChild(chart) < frame.indexOfChild(screen.findViewById(R.id.hour_query_viewpager)));
        final List<Object> drawn = new ArrayList<>();
        // The anonymous Canvas records each path fill by paint colour and each text by its string,
        // in call order. The assertion therefore checks both what is drawn and the order: the two
        // slice colours first, then the three labels.
        chart.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) { drawn.add(paint.getColor()); }

            @Override
            public void drawText(String text, float x, float y, Paint paint) { drawn.add(text); }
        });
        assertEquals(List.of(0xFF3FBDC3, 0xFFF85D31, "12.0", "42.0", "64"), drawn);
    }

    @Test
    public void connectivityBroadcastReachesTheManifestReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        NetworkStateReceiver.addListener(new NetworkStateListener() {
            @Override
            public void onConnected(NetWorkUtil.netType type) { heard.add("connected"); }

            @Override
            public void onDisconnected() { heard.add("disconnected"); }
        });
        // No network info has been changed yet, so this first broadcast finds the default
        // connected network. isConnected is true and onConnected fires once.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper. Without idle() it would not have run before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NetworkStateReceiver.isConnected());
        // Both WIFI and MOBILE are marked DISCONNECTED, so neither type can still report a
        // connection on the next broadcast.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NetworkStateReceiver.isConnected());
        // The list must hold exactly one "connected" and then one "disconnected", one event per
        // broadcast in that order.
        assertEquals(List.of("connected", "disconnected"), heard);
    }

    @Test
    public void failedRequestsShowTheTimeoutDialog() throws Exception {
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        // Every request made after this line goes to the down port, so both the fragment's query
        // and the login fail.
        System.setProperty("http.proxyPort", StubServer.downPort()); // the server down
        try {
            home.tabGroup.check(R.id.rb_school_query); // 学时查询: a fragment's request
            confirmTimeout();
            // A fresh LoginActivity's login button sends a second, separate request. It must end
            // in the same dialog.
            Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.button_login).performClick();
            confirmTimeout();
        } finally {
            // This restarts the server even when an assertion fails, because the tests share it.
            StubServer.start();
        }
    }

    @Test
    public void courseLoginLostAfterTheServerTimeShowsTheTimeoutDialog() throws Exception {
        Ui.home("zhangwei", "Zw123456");
        String down = StubServer.downPort();
        // The listener switches the port only when the course-platform login request is queued.
        // Home's earlier requests still succeed, and only that timed login fails.
        RequestQueue.RequestEventListener loseMlogin = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().equals(ApiUrls.mloginUrl)) {
                System.setProperty("http.proxyPort", down);
            }
        };
        // The request queue belongs to the ApplicationVar singleton, so the listener sees every
        // request the app sends.
        ApplicationVar.getInstance().getRequestQueue().addRequestEventListener(loseMlogin);
        try {
            // Moving the main looper clock forward 1700 seconds runs Home's delayed login without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1700)); // Home's timed course-platform login
            confirmTimeout();
        } finally {
            // The listener is removed before the restart, so it cannot redirect requests in later
            // tests that use the same queue.
            ApplicationVar.getInstance().getRequestQueue().removeRequestEventListener(loseMlogin);
            StubServer.start();
        }
    }

    /** Waits for the timeout dialog, finds the loading dialog closed, taps 确定 and finds it closed. */
    private static void confirmTimeout() {
        // The response arrives asynchronously, so the dialog appears only after some polling.
        Ui.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog timeout = ShadowDialog.getLatestDialog();
        // The timeout dialog must still be showing and every other shown dialog, such as the
        // loading one, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertEquals(dialog == timeout, dialog.isShowing());
        assertEquals("网络连接超时，请稍后重试", ((TextView) timeout.findViewById(R.id.dialog_message)).getText().toString());
        timeout.findViewById(R.id.dialog_positivebutton).performClick();
        assertFalse(timeout.isShowing());
        // Clearing ShadowDialog makes a second call wait for a new MessageDialog instead of
        // matching this dismissed one.
        ShadowDialog.reset();
    }
}
