package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.PromotionActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class HomeMyClassTest {

    /** The shown texts of a view, "[a][b]". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The shown texts of each adapter row, the pull-to-refresh header and footer left out. */
    static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        ListAdapter adapter = view.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 1; adapter != null && i < adapter.getCount() - 1; i++) {
            String row = texts(adapter.getView(i, null, view));
            if (!row.isEmpty()) rows.add(row);
        }
        return rows;
    }

    /** Drags a finger over the list (down for dy > 0, up for dy < 0) and lifts it. */
    static void pull(View list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 15; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy * i / 15f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static void register(String user, String courseId) {
        Store.Registration r = new Store.Registration();
        r.courseId = courseId;
        r.termId = "T1001";
        StubServer.data().user(user).registrations.add(r);
    }

    @Test
    public void showsProjectAndMajorCoursesAfterTheHandshake() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> rows(list).size() == 9);
        assertEquals(List.of("[信息能力提升工程课程]", "[交互式电子白板基础操作][交互式电子白板应用][6学时][核心课]", "[我的专业课]",
                "[学科核心素养导向的课堂教学设计][][24学时]"), rows(list).subList(0, 4));

        list.getRefreshableView().performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C003", next.getStringExtra("intentTag"));
        assertEquals("T1001", next.getStringExtra("tempId"));
    }

    @Test
    public void withoutTermOnlyMajorCoursesAndWithNeitherTheNoDataLayout() {
        StubServer.reset();
        HomeActivity home = Ui.home("wangqiang", "Wq123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> !rows(list).isEmpty());
        assertEquals(List.of("[我的专业课]", "[物理学科大概念教学][][8学时]", "[高中物理实验教学][][18学时]"), rows(list));

        StubServer.data().user("wangqiang").courses.clear();
        pull(list, 300);
        Ui.waitUntil(() -> rows(list).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_class_data).getVisibility());
    }

    @Test
    public void pullDownReloadsBothAndABadCookieKeepsTheList() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> rows(list).size() == 9);
        register("zhangwei", "C004");
        StubServer.data().user("zhangwei").courses.removeIf(s -> s.courseId.equals("M101"));
        pull(list, 300);
        Ui.waitUntil(() -> rows(list).size() == 9 && rows(list).get(2).contains("白板环境下的数学互动教学"));
        assertEquals("[白板环境下的数学互动教学][交互式电子白板应用 / 信息技术与课堂教学融合][12学时][专业发展课]", rows(list).get(2));
        assertEquals("[初中数学单元整体教学][][12学时]", rows(list).get(4));

        StubServer.data().sessions.clear();
        register("zhangwei", "C005");
        AtomicBoolean answered = new AtomicBoolean();
        ApplicationVar.getInstance().getRequestQueue().addRequestEventListener((request, event) -> answered.compareAndSet(false,
                event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().equals(ApiUrls.userCourseUrl)));
        pull(list, 300);
        Ui.waitUntil(() -> answered.get() && !list.isRefreshing());
        assertEquals(9, rows(list).size());
        assertEquals("[白板环境下的数学互动教学][交互式电子白板应用 / 信息技术与课堂教学融合][12学时][专业发展课]", rows(list).get(2));
    }

    @Test
    public void refreshRenewsTheCookieAndClosesItsLoadingDialog() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        String cookie = home.getSharedPreferences(home.getPackageName() + "_preferences", 0).getString("pro_cookie", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1700));
        Ui.waitUntil(() -> !cookie.equals(home.getSharedPreferences(home.getPackageName() + "_preferences", 0).getString("pro_cookie", ""))
                && !ShadowDialog.getLatestDialog().isShowing());
    }
}
