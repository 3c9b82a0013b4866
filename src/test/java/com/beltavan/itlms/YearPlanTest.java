/*
 * Tests the year-plan list. openYearPlan logs in, opens rb_year_plan and waits for page 1; text
 * and checkMark build rows through the adapter; pull drags the PullToRefreshListView with
 * synthetic touches. Adapter counts include the list's header and footer, so 12 means 10 plans, 16
 * means 14, 5 means 3 and 2 means none.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class YearPlanTest {
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private View root;
    private ListView plans;

    /** Logs in (on the seed data), opens 年度计划 and waits for page 1 (10 rows, plus the list's header and footer). */
    private void openYearPlan() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        home.findViewById(R.id.rb_year_plan).performClick();
        // Commits the fragment switch so that currentFragment has a view to read.
        shadowOf(Looper.getMainLooper()).idle();
        root = home.currentFragment.getView();
        plans = ((PullToRefreshListView) root.findViewById(R.id.list_year_plan)).getRefreshableView();
        Ui.waitUntil(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 12);
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so the text reflects its current
        // data rather than what the screen drew. Position 0 is the header.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static int checkMark(ListView years, int position) {
        return years.getAdapter().getView(position, null, years).findViewById(R.id.image_choose_year).getVisibility();
    }

    private static void chooseYear(ListView years, int position) {
        years.performItemClick(years.getAdapter().getView(position, null, years), position, position);
    }

    @Test
    public void plansShowTypeNamesAndAnotherYearCanBeChosen() {
        openYearPlan();
        // Type names can arrive after the rows, so the test waits for row 1's type before reading
        // it.
        Ui.waitUntil(() -> !text(plans, 1, R.id.tv_proj_type).isEmpty());
        assertEquals("国培计划—初中数学骨干教师培训", text(plans, 1, R.id.tv_proj_name));
        assertEquals("国培计划", text(plans, 1, R.id.tv_proj_type));
        assertEquals("24学时", text(plans, 1, R.id.tv_course_hour_course));

        root.findViewById(R.id.ll_show_year_choose).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_choose_year).getVisibility());
        ListView years = root.findViewById(R.id.list_year_plan_choose);
        // The picker shows YEAR - 4 + position: 0 is four years back, 3 is last year, 4 is this
        // year (checked by default) and 5 is next year.
        assertEquals((YEAR + 1) + "年", text(years, 5, R.id.tv_year_item));
        assertEquals(View.VISIBLE, checkMark(years, 4));

        chooseYear(years, 3);
        assertEquals((YEAR - 1) + "年", ((TextView) root.findViewById(R.id.show_year_choose)).getText().toString());
        assertEquals(View.VISIBLE, checkMark(years, 3));
        assertEquals(View.GONE, checkMark(years, 4));
        // Choosing a year reloads the plans; a count of 5 means three rows, the third at position
        // 3.
        Ui.waitUntil(() -> plans.getAdapter().getCount() == 5);
        assertEquals("县级培训", text(plans, 3, R.id.tv_proj_type));

        chooseYear(years, 0);
        // Four years back has no plans, so only the header and footer remain and the empty-data
        // layout shows.
        Ui.waitUntil(() -> plans.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_year_plan_data).getVisibility());
    }

    /** Drags the list by {@code dy} px in small steps (pull, then release-to-refresh) and lets go. */
    private static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Eight even steps let the list pass its pull stage before release. With dy of -320 the
        // finger moves up 40 px per step, which pulls from the bottom end.
        for (int i = 1; i <= 8; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy * i / 8, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** A tall screen, so that every row shows and the list can be pulled at both ends. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void pullUpLoadsTheNextPageWhilePagesComeFullAndPullDownReloads() {
        openYearPlan();
        PullToRefreshListView list = root.findViewById(R.id.list_year_plan);
        pull(list, -320);
        // Page 2 adds 4 plans, fewer than page 1's 10, so it is the last page.
        Ui.waitUntil(() -> plans.getAdapter().getCount() == 16);
        // After a short page, a pull-up starts no refresh.
        pull(list, -320);
        assertFalse(list.isRefreshing());
        // Pulling down reloads page 1 alone and drops the second page's rows.
        pull(list, 320);
        Ui.waitUntil(() -> plans.getAdapter().getCount() == 12);
    }

    /** After a pull-up, the fragment's view is made again (detached and attached): it lists page 1 afresh. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aRecreatedViewListsPageOneAgain() {
        openYearPlan();
        pull(root.findViewById(R.id.list_year_plan), -320);
        Ui.waitUntil(() -> plans.getAdapter().getCount() == 16);
        HomeActivity home = (HomeActivity) root.getContext();
        // Detach and attach rebuild the fragment's view; the fresh list must show page 1, not the
        // 14 rows it held before.
        home.getSupportFragmentManager().beginTransaction().detach(home.currentFragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(home.currentFragment).commitNow();
        ListView again = ((PullToRefreshListView) home.currentFragment.getView().findViewById(R.id.list_year_plan)).getRefreshableView();
        Ui.waitUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 12);
    }

    /** A pull-down answered with a failure code ends the refresh and keeps the rows. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void aRefusedPullDownEndsTheRefresh() {
        openYearPlan();
        PullToRefreshListView list = root.findViewById(R.id.list_year_plan);
        AtomicBoolean answered = new AtomicBoolean();
        // compareAndSet from false sets the flag only when the trainPlanUrl request finishes, and
        // a later event never clears it.
        ApplicationVar.getInstance().getRequestQueue().addRequestEventListener((request, event) -> answered.compareAndSet(false,
                event == RequestEvent.REQUEST_FINISHED && request.getUrl().equals(ApiUrls.trainPlanUrl)));
        StubServer.data().plans = null; // the server answers with a failure code
        try {
            pull(list, 320);
            Ui.waitUntil(answered::get);
        } finally {
            // Runs in finally, so the plans come back even if the wait times out.
            StubServer.reset();
        }
        // The failure reply still ends the pull-down's refresh and leaves page 1's 10 rows in
        // place.
        assertFalse(list.isRefreshing());
        assertEquals(12, plans.getAdapter().getCount());
    }
}
