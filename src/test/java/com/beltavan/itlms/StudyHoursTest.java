/*
 * Robolectric tests of the study-hours query screen. openTabs logs in, taps rb_school_query, waits
 * for HomeClassQueryFrgt to fill planYears and returns the year tab strip. page then waits until
 * one tab's child fragment has drawn its year. openTabs stores home and query in the fields that
 * page and the tests read, so it must run first.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.StudyHourDetaiActivity;
import com.beltavan.itlms.fragment.HomeClassQueryFrgt;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StudyHoursTest {
    /**
     * Read from the clock once. The tab labels, the picked year and the PDF title are all checked
     * against it.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private HomeActivity home;
    private HomeClassQueryFrgt query;

    /** Logs in (on the seed data), opens 学时查询 and returns its year tabs. */
    private ViewGroup openTabs(String user, String password) {
        // Reset first, so data that another test changed, such as removed courses, does not carry
        // over.
        StubServer.reset();
        home = Ui.home(user, password);
        home.findViewById(R.id.rb_school_query).performClick();
        query = (HomeClassQueryFrgt) home.currentFragment;
        // planYears fills from an asynchronous answer and the tabs are built from it, so the strip
        // is read only after it has entries.
        Ui.waitUntil(() -> query.getView() != null && query.planYears.size() > 0);
        return (ViewGroup) ((ViewGroup) query.getView().findViewById(R.id.pager_sliding_tab_hour)).getChildAt(0);
    }

    /** The page of tab {@code tab}, once it shows its year (a total above 0 or a notice). */
    private View page(int tab) {
        Ui.waitUntil(() -> {
            // The pager may not have made this page yet; returning false keeps waiting instead of
            // failing on get(tab).
            if (query.getChildFragmentManager().getFragments().size() <= tab) return false;
            View page = query.getChildFragmentManager().getFragments().get(tab).getView();
            // A page starts at "0" with no notice, so a change in either means its year was drawn.
            // A year without data passes on its notice text.
            return !"0".equals(text(page, R.id.tv_hour_count)) || !text(page, R.id.tv_text).isEmpty();
        });
        return query.getChildFragmentManager().getFragments().get(tab).getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void yearTabsShowCountsAndTheShortfallNotice() {
        ViewGroup tabs = openTabs("zhangwei", "Zw123456");
        View current = page(0);
        // Seed data for zhangwei's current year: a total of 44, a major count of 36, tv_take_count
        // in red and a notice naming both shortfalls.
        assertEquals("44", text(current, R.id.tv_hour_count));
        assertEquals("36个", text(current, R.id.tv_major_count));
        assertEquals(Color.RED, ((TextView) current.findViewById(R.id.tv_take_count)).getCurrentTextColor());
        assertEquals("您还差6个学时的专业课和4个学时的选修课才合格", text(current, R.id.tv_text));
        View notice = current.findViewById(R.id.ll_notify_hour_study);
        // idleFor advances the main looper's clock. The bar shows at 5 s and is gone by 10 s, so
        // it hides itself on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, notice.getVisibility());

        tabs.getChildAt(1).performClick();
        View lastYear = page(1);
        assertEquals("60", text(lastYear, R.id.tv_hour_count));
        assertEquals(View.GONE, lastYear.findViewById(R.id.ll_notify_hour_study).getVisibility());
    }

    @Test
    public void currentYearMissingOnServerIsAddedFirstWithoutData() {
        ViewGroup tabs = openTabs("wangqiang", "Wq123456");
        // The server lacks wangqiang's current year, so the fragment puts it first; with two tabs,
        // one year came from the server.
        assertEquals(2, tabs.getChildCount());
        assertEquals(String.valueOf(YEAR), ((TextView) tabs.getChildAt(0)).getText());
        View current = page(0);
        assertEquals(View.VISIBLE, current.findViewById(R.id.ll_no_query_data).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.ll_data).getVisibility());
        current.findViewById(R.id.image_close).performClick();
        assertEquals(View.GONE, current.findViewById(R.id.ll_notify_hour_study).getVisibility());
    }

    @Test
    public void detailDownloadsTheYearsPdfForTheViewer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openTabs("zhangwei", "Zw123456").getChildAt(1).performClick();
        page(1).findViewById(R.id.bt_study_query_detail).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        // Built from the intent the detail button started, so the year extra arrives just as it
        // does in the app.
        StudyHourDetaiActivity download = Robolectric.buildActivity(StudyHourDetaiActivity.class, detail).setup().get();
        Ui.waitUntil(download::isFinishing);
        View screen = download.getWindow().getDecorView();
        assertEquals("下载成功", text(screen, R.id.tv_down_stop));
        assertEquals("100%", text(screen, R.id.tv_down_progress));
        Intent viewer = shadowOf(download).getNextStartedActivity();
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        File pdf = new File(viewer.getData().getPath());
        // Bytes are divided by 1000 with the remainder dropped, so 12,345 bytes reads "12kb".
        assertEquals(pdf.length() / 1000 + "kb", text(screen, R.id.tv_pdf_file_size));
        // The title names the previous year and the user, which shows that tab 1's year reached
        // the request.
        assertEquals("Study hours " + (YEAR - 1) + " zhangwei", new PdfReader(pdf.getPath()).getInfo().get("Title"));
    }

    /** Taps on two tabs within the page's 100 ms let a page draw another year first; its own year then shows afresh. */
    @Test
    public void aPageDrawnForAnotherYearFirstShowsItsOwnYearAfresh() {
        // Done by hand, not through openTabs, because its reset would undo the course removal
        // below.
        StubServer.reset();
        StubServer.data().user("zhangwei").courses.removeIf(course -> course.yearOffset == 0);
        home = Ui.home("zhangwei", "Zw123456");
        home.findViewById(R.id.rb_school_query).performClick();
        query = (HomeClassQueryFrgt) home.currentFragment;
        Ui.waitUntil(() -> query.getView() != null && query.planYears.size() > 0);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) query.getView().findViewById(R.id.pager_sliding_tab_hour)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        // page(1) returns on "0" only once a notice is set, so page 1 has drawn the current year,
        // which now has no courses.
        assertEquals("0", text(page(1), R.id.tv_hour_count));
        // Tapping tab 1 again must replace everything the other year left: the total, the notice,
        // the major count's colour and ll_data's visibility.
        tabs.getChildAt(1).performClick();
        View lastYear = page(1);
        // page(1) already passes on the old notice, so this waits for the total itself.
        Ui.waitUntil(() -> "60".equals(text(lastYear, R.id.tv_hour_count)));
        assertEquals("", text(lastYear, R.id.tv_text));
        assertEquals(home.getResources().getColor(R.color.black), ((TextView) lastYear.findViewById(R.id.tv_major_count)).getCurrentTextColor());
        assertEquals(View.VISIBLE, lastYear.findViewById(R.id.ll_data).getVisibility());
    }

    @Test
    public void aRecreatedViewBuildsOneTabPerYearAgain() {
        openTabs("zhangwei", "Zw123456");
        // Detach and attach destroy and recreate the fragment's view while the fragment object
        // stays.
        home.getSupportFragmentManager().beginTransaction().detach(query).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(query).commitNow();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) query.getView().findViewById(R.id.pager_sliding_tab_hour)).getChildAt(0);
        Ui.waitUntil(() -> tabs.getChildCount() > 0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("44", text(page(0), R.id.tv_hour_count));
    }

    @Test
    public void detailWithoutStorageOrServerSaysSoAndOpensNoPdf() throws Exception {
        Ui.home("zhangwei", "Zw123456");
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), StudyHourDetaiActivity.class)
                .putExtra("intentTag", String.valueOf(YEAR - 1));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("存储卡不可用，请关闭USB存储后重试", failedDownload(detail));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the HTTP proxy port at downPort, so the download request fails and the
        // network-failure message is expected.
        System.setProperty("http.proxyPort", StubServer.downPort()); // the server down
        try {
            assertEquals("网络异常，下载失败", failedDownload(detail));
        } finally {
            // Runs in finally, so the server is back for later tests even if the assertion fails.
            StubServer.start();
        }
    }

    /** Opens the detail, waits for its download to end and returns what it says; no viewer is opened. */
    private static String failedDownload(Intent detail) {
        StudyHourDetaiActivity download = Robolectric.buildActivity(StudyHourDetaiActivity.class, detail).setup().get();
        View screen = download.getWindow().getDecorView();
        Ui.waitUntil(() -> !"正在下载…".equals(text(screen, R.id.tv_down_stop)));
        assertNull(shadowOf(download).getNextStartedActivity());
        return text(screen, R.id.tv_down_stop);
    }
}
