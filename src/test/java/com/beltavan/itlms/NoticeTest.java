package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void openedNoticeShowsDetailAndStaysRead() {
        StubServer.reset();
        Store.Notice latest = StubServer.data().notices.get(StubServer.data().notices.size() - 1);
        latest.noticeContent += "<img src=\"/a.png\">";
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        home.findViewById(R.id.imgbt_notice).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, open).setup().get();
        ListView list = rows(notices);
        assertEquals(12, list.getCount()); // 10 a page, between the pull header and footer
        View row = list.getChildAt(1);
        assertEquals(latest.noticeTitle, ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
        assertEquals(latest.startTime, ((TextView) row.findViewById(R.id.tv_notice_time)).getText().toString());
        assertEquals(R.drawable.circle_orange, dot(row));

        list.performItemClick(row, 1, 1);
        NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        String html = shadowOf((WebView) detail.findViewById(R.id.web_notice_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(latest.noticeTitle) && html.contains(latest.startTime));
        assertTrue(html.contains("<img style='max-width:"));

        ListView again = rows(Robolectric.buildActivity(NoticeActivity.class, open).setup().get());
        assertEquals(R.drawable.circle_dot_gray, dot(again.getChildAt(1)));
        assertEquals(R.drawable.circle_orange, dot(again.getChildAt(2)));
        StubServer.reset();
    }

    private static ListView rows(NoticeActivity notices) {
        final ListView list = ((PullToRefreshListView) notices.findViewById(R.id.list_notice)).getRefreshableView();
        Ui.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 2);
        return list;
    }

    private static int dot(View row) {
        return shadowOf(row.findViewById(R.id.tv_dot_read).getBackground()).getCreatedFromResId();
    }
}
