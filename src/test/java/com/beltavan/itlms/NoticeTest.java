/*
 * Covers the notice list and detail screens against the in-process server. The first test opens
 * the newest notice and checks its row, the HTML the detail page loads, and that the row's dot
 * stays grey when the list is built again. The second pulls the list down in three failing
 * situations: a failure reply, an unreachable server, and no network. Each situation must end with
 * the list no longer refreshing.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.NoticeActivity;
import com.beltavan.itlms.activity.NoticeDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void openedNoticeShowsDetailAndStaysRead() {
        StubServer.reset();
        // The last stored notice is expected in the first row; the appended image tag lets the
        // test check that the detail page restyles images.
        Store.Notice latest = StubServer.data().notices.get(StubServer.data().notices.size() - 1);
        latest.noticeContent += "<img src=\"/a.png\">";
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        home.findViewById(R.id.imgbt_notice).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        ListView list = rows(notices);
        // Ten rows from the first page, plus the pull-to-refresh header and footer, make 12.
        assertEquals(12, list.getCount()); // 10 a page, between the pull header and footer
        // Index 0 is the header, so child 1 is the first notice.
        View row = list.getChildAt(1);
        assertEquals(latest.noticeTitle, ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
        assertEquals(latest.startTime, ((TextView) row.findViewById(R.id.tv_notice_time)).getText().toString());
        // An orange dot marks a notice not yet opened.
        assertEquals(R.drawable.circle_orange, dot(row));

        // Position 1 again, because the header takes position 0.
        list.performItemClick(row, 1, 1);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        String html = shadowOf((WebView) detail.findViewById(R.id.web_notice_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(latest.noticeTitle) && html.contains(latest.startTime));
        assertTrue(html.contains("<img style='max-width:"));

        // Reusing the same intent builds a fresh list, so the grey dot shows the read state
        // outlives the activity that set it.
        ListView again = rows(Robolectric.buildActivity(NoticeActivity.class, open).setup().get());
        assertEquals(R.drawable.circle_dot_gray, dot(again.getChildAt(1)));
        // Only the opened notice changes; the next one stays orange.
        assertEquals(R.drawable.circle_orange, dot(again.getChildAt(2)));
        StubServer.reset();
    }

    @Test
    public void pullDownEndsOnAFailureReplyWithTheServerDownAndOffline() throws Exception {
        StubServer.reset();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        rows(notices);
        PullToRefreshListView list = notices.findViewById(R.id.list_notice);
        StubServer.data().notices = null; // the server answers with a failure code
        pullDown(list);
        // Points the proxy at a closed port; the finally block's start() points it back and
        // reset() restores the notices nulled above.
        System.setProperty("http.proxyPort", StubServer.downPort()); // the server down
        try {
            pullDown(list);
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the timeout dialog
        } finally {
            StubServer.start();
            StubServer.reset();
        }
        // Marking both Wi-Fi and mobile disconnected leaves the app with no network.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf((ConnectivityManager) notices.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        HomeCoursesTest.pull(list, 300);
        // Checked right after the pull with no wait, so with no network the refresh ends without a
        // request.
        assertFalse(list.isRefreshing());
    }

    /** Pulls the list down and waits for its refresh to end. */
    private static void pullDown(PullToRefreshListView list) {
        HomeCoursesTest.pull(list, 300);
        // Checking straight after the pull proves the gesture really started a refresh before the
        // wait.
        assertTrue(list.isRefreshing());
        Ui.waitUntil(() -> !list.isRefreshing());
    }

    private static ListView rows(NoticeActivity notices) {
        final ListView list = ((PullToRefreshListView) notices.findViewById(R.id.list_notice)).getRefreshableView();
        // More than two children means at least one notice row has been laid out between the
        // header and the footer.
        Ui.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 2);
        return list;
    }

    private static int dot(View row) {
        // Compares drawable resource ids, not pixels, so a row's state is read from which
        // background it was created from.
        return shadowOf(row.findViewById(R.id.tv_dot_read).getBackground()).getCreatedFromResId();
    }
}
