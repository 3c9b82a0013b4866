/*
 * Drives Home's course tabs against the stub server and asserts what the user would see. Helpers
 * turn views into text: texts flattens visible TextViews depth-first, and rows applies it to each
 * adapter row between the pull-to-refresh header and footer. page digs the list out of the shop's
 * view pager, pull fakes a finger drag, tap and tab click choosers and page tabs, and remake
 * destroys and rebuilds the shown fragment's view. Most tests call StubServer.reset() first so
 * data edited by earlier tests does not leak in. They poll with Ui.waitUntil because every list
 * fills only after an asynchronous response.
 */
package com.beltavan.itlms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.beltavan.itlms.activity.HomeActivity;
import com.beltavan.itlms.activity.PromotionActivity;
import com.beltavan.itlms.activity.SplashActivity;
import com.beltavan.itlms.activity.TakeDetailActivity;
import com.beltavan.itlms.base.ApplicationVar;
import com.beltavan.itlms.config.ApiUrls;
import com.beltavan.itlms.fragment.CourseShopLeftFrgt;
import com.beltavan.itlms.fragment.HomeMyClassFrgt;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.Store;

/** Home's course tabs: 我的课程 (the course-platform handshake), and 选课 with its course shop (left), course detail and
 * enrolment, and its elective shop (right). */
@RunWith(RobolectricTestRunner.class)
public class HomeCoursesTest {

    /** The shown texts of a view, as "[a][b]". */
    static String texts(View v) {
        // A view that is not VISIBLE (GONE or INVISIBLE) adds nothing, and neither does anything
        // inside it.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
        // Children are visited in index order after the view itself. A container holding TextViews
        // "a" and "b" gives "[a][b]", and a visible TextView with empty text gives "[]".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The shown texts of the rows the app's adapter draws, the pull-to-refresh header and footer left out. */
    static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        // The wrapped adapter puts the header at 0 and the footer last, so only positions 1 to
        // count-2 are read. An adapter count of 11 gives 9 rows, which is why one test waits for 9
        // rows and another for a count of 11.
        for (int i = 1; view.getAdapter() != null && i < view.getAdapter().getCount() - 1; i++) {
            String row = texts(view.getAdapter().getView(i, null, view));
            // Rows with no visible text, such as hidden placeholders, are left out of the result.
            if (!row.isEmpty()) rows.add(row);
        }
        return rows;
    }

    /** Drags a finger down (dy > 0) or up (dy < 0) over the list and lifts it. */
    static void pull(View list, int dy) {
        // The finger presses at the centre of the view.
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        // This sends 17 events: DOWN at i=0, MOVE for i=1..15 at y+dy*i/15, and UP at i=16.
        // Math.min keeps the UP at the last MOVE position. With dy=300 the finger moves in 20 px
        // steps and lifts 300 px below where it started.
        for (int i = 0; i <= 16; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y + dy * Math.min(i, 15) / 15f, 0));
        }
    }

    /** Logs in and opens the 选课 tab. */
    static HomeActivity shop(String user, String password) {
        HomeActivity home = Ui.home(user, password);
        ((RadioButton) home.findViewById(R.id.rb_course_shop)).setChecked(true);
        return home;
    }

    /** The list of page i of the shown shop page, or null before it is made. */
    static PullToRefreshListView page(HomeActivity home, int i) {
        // currentFragment has no view before its onCreateView has run, so this can be null.
        View shown = home.currentFragment.getView();
        ViewGroup pager = shown == null ? null : shown.findViewById(R.id.course_shop_viewpager);
        // Pager child i is taken as page i. The result is null while the pager is missing or has
        // fewer than i+1 children.
        return pager == null || pager.getChildCount() <= i ? null : pager.getChildAt(i).findViewById(R.id.pull_shop_left_list);
    }

    static List<String> rows(HomeActivity home, int i) {
        // Returns an empty list until the page exists, so waitUntil conditions on size keep
        // polling instead of throwing.
        return page(home, i) == null ? List.of() : rows(page(home, i));
    }

    /** A chooser's items, the selected one marked with "*". */
    static String choices(View chooser) {
        AdapterView<?> list = (AdapterView<?>) chooser;
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item is built again with no convertView, so its selected state comes from the
            // adapter's current data.
            View item = list.getAdapter().getView(i, null, list).findViewById(R.id.hlist_view_text);
            s += texts(item) + (item.isSelected() ? "*" : "");
        }
        return s;
    }

    /**
     * The click passes a null view with both position and id set to the position. Listeners that
     * read the clicked view itself would get null.
     */
    static void tap(View chooser, int position) { ((AdapterView<?>) chooser).performItemClick(null, position, position); }

    /** Taps the shop's page tab i. */
    static void tab(HomeActivity home, int i) {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_sliding_tab_left)).getChildAt(0)).getChildAt(i).performClick();
    }

    /** Detaches and attaches the shown shop page, as a fragment back stack does: its view is made again. */
    static void remake(HomeActivity home) {
        // commitNow runs each transaction at once. Detaching destroys the view, and attaching
        // builds it again from the same fragment instance and its fields.
        home.getSupportFragmentManager().beginTransaction().detach(home.currentFragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(home.currentFragment).commitNow();
    }

    @Test
    public void listsTheTermsProjectCoursesAndTheMajorCourses() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        // 9 rows: a project heading, the project courses, a major heading and the major courses.
        Ui.waitUntil(() -> rows(list).size() == 9);
        assertEquals(List.of("[信息能力提升工程课程]", "[交互式电子白板基础操作][交互式电子白板应用][6学时][核心课]", "[我的专业课]",
                "[学科核心素养导向的课堂教学设计][][24学时]"), rows(list).subList(0, 4));

        // Position 2 of the refreshable view is the first course row, because position 0 is the
        // header and position 1 is the project heading.
        list.getRefreshableView().performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(".activity.PromotionActivity", next.getComponent().getShortClassName());
        // The started intent carries the course id C003 as intentTag and the term id T1001 as
        // tempId.
        assertEquals("C003", next.getStringExtra("intentTag"));
        assertEquals("T1001", next.getStringExtra("tempId"));
    }

    @Test
    public void aMajorRowOnAReusedProjectRowShowsNoProjectTopic() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.list_view_my_class)).getRefreshableView();
        Ui.waitUntil(() -> list.getAdapter().getCount() == 11);
        // The view built for a project row is passed back in as convertView for a major row. The
        // topic text must come out blank ("[]"), not keep the project row's topic.
        View projectRow = list.getAdapter().getView(2, null, list);
        assertEquals("[学科核心素养导向的课堂教学设计][][24学时]", texts(list.getAdapter().getView(4, projectRow, list)));
    }

    @Test
    public void withoutTermOnlyMajorCoursesAndWithNeitherTheNoDataLayout() {
        StubServer.reset();
        // This user has no term, so only the major section is listed.
        HomeActivity home = Ui.home("wangqiang", "Wq123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> !rows(list).isEmpty());
        assertEquals(List.of("[我的专业课]", "[物理学科大概念教学][][8学时]", "[高中物理实验教学][][18学时]"), rows(list));

        // With the user's courses removed on the server, a pull down must reload the list to empty
        // and show the no-data layout.
        StubServer.data().user("wangqiang").courses.clear();
        pull(list, 300);
        Ui.waitUntil(() -> rows(list).isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_class_data).getVisibility());
    }

    @Test
    public void refreshRenewsTheCookieAndPullDownReloadsBothUnlessTheCookieFails() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> rows(list).size() == 9);
        // The course-platform cookie is kept so the timed renewal below can be seen to replace it.
        String cookie = ApplicationVar.getInstance().getStringPref("pro_cookie", "");
        // Moving the clock forward 1700 seconds runs Home's timed renewal. The wait also needs the
        // loading dialog closed before the list is pulled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1700));
        Ui.waitUntil(() -> !cookie.equals(ApplicationVar.getInstance().getStringPref("pro_cookie", ""))
                && !ShadowDialog.getLatestDialog().isShowing());

        // Pointing the first registration at C004 changes the project course. The second row
        // (index 1, after the heading) must show it after a pull.
        StubServer.data().user("zhangwei").registrations.get(0).courseId = "C004";
        pull(list, 300);
        String course = "[白板环境下的数学互动教学][交互式电子白板应用 / 信息技术与课堂教学融合][12学时][核心课]";
        Ui.waitUntil(() -> rows(list).get(1).equals(course));

        // With the sessions cleared the cookie fails. The registrations are cleared too, so any
        // successful reload would change the row.
        StubServer.data().sessions.clear();
        StubServer.data().user("zhangwei").registrations.clear();
        AtomicBoolean answered = new AtomicBoolean();
        // compareAndSet(false, …) sets the flag once the user-course request finishes and never
        // sets it back. Later events cannot clear it.
        ApplicationVar.getInstance().getRequestQueue().addRequestEventListener((request, event) -> answered.compareAndSet(false,
                event == RequestEvent.REQUEST_FINISHED && request.getUrl().equals(ApiUrls.userCourseUrl)));
        pull(list, 300);
        Ui.waitUntil(() -> answered.get() && !list.isRefreshing());
        // The row still shows C004: a pull whose cookie fails keeps the old content.
        assertEquals(course, rows(list).get(1));
    }

    @Test
    public void browsesAPageAndEnrolsInACourse() {
        StubServer.reset();
        HomeActivity home = shop("zhangwei", "Zw123456");
        // Page 0 holds 5 rows, and the second tab's page is built and filled only after its tab is
        // clicked.
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_sliding_tab_left)).getChildAt(0);
        assertEquals("[核心课][专业发展课][技术素养课]", texts(tabs));
        assertEquals("[微课的选题与脚本设计][微课设计与制作][8学时][96人报读]", rows(home, 0).get(1));
        tabs.getChildAt(1).performClick();
        Ui.waitUntil(() -> rows(home, 1).size() == 5);

        // Position 2 of page 0 is the second course row, the one asserted above.
        page(home, 0).getRefreshableView().performItemClick(null, 2, 2);
        Intent detail = shadowOf(home).getNextStartedActivity();
        PromotionActivity course = Robolectric.buildActivity(PromotionActivity.class, detail).setup().get();
        View scroll = course.findViewById(R.id.my_scroll_view);
        // The detail fills after its own request, so the wait is for the lecturer section's text.
        Ui.waitUntil(() -> texts(scroll).contains("刘洋"));
        assertEquals("[微课的选题与脚本设计][培训机构：][市教师发展中心][学时：][8个][参加人数：][96人][适用学科：][语文,数学,英语,物理,信息技术]"
                + "[课程专题][微课设计与制作][讲师介绍][刘洋][微课大赛评委。][课程简介][从选题、脚本到分镜，完成一节微课的设计。]", texts(scroll));
        // The same button is tapped twice. The first tap enrols, and the second gets the server's
        // already-enrolled message.
        for (String toast : List.of("报名成功", "您已报名该课程，请勿重复报名")) {
            course.findViewById(R.id.bt_is_join).performClick();
            Ui.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // After scrolling 300 px down, a MOVE event makes the screen show its title bar text.
        scroll.scrollTo(0, 300);
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(View.VISIBLE, course.findViewById(R.id.tv_pro_title).getVisibility());
        course.findViewById(R.id.ll_pro_back).performClick();
        assertTrue(course.isFinishing());

        // A new screen built from the same intent asks the server again. It finds the enrolment
        // and shows a disabled 已报读.
        TextView join = Robolectric.buildActivity(PromotionActivity.class, detail).setup().get().findViewById(R.id.bt_is_join);
        Ui.waitUntil(() -> "已报读".contentEquals(join.getText()));
        assertFalse(join.isEnabled());
        // The same Intent is changed to course C013, which has no summary, so the empty-summary
        // layout shows.
        detail.putExtra("intentTag", "C013");
        View noSummary = Robolectric.buildActivity(PromotionActivity.class, detail).setup().get().findViewById(R.id.ll_introduce_empty_layout);
        Ui.waitUntil(() -> noSummary.getVisibility() == View.VISIBLE);
    }

    /** Opens 选课 with 22 first-type courses and pulls its first page up to page 2 (17 rows). */
    private static HomeActivity pulledUpShop() {
        StubServer.reset();
        for (int i = 10; i < 22; i++) {
            // Adds courses C210 to C221 (12 of them) of type 01 to term T1001. Gson's lenient
            // parsing accepts the unquoted keys and values.
            StubServer.data().courses.add(new Gson().fromJson("{id:C2" + i + ",termId:T1001,courseType:'01'}", Store.Course.class));
        }
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> rows(home, 0).size() == 10);
        // The 100 ms idle lets pending main-looper work on the list run before scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Twenty scrolls of 200 px (4000 px) bring the list to its end, so the upward drag that
        // follows loads the next page.
        for (int i = 0; i < 20; i++) page(home, 0).getRefreshableView().scrollListBy(200);
        pull(page(home, 0), -300);
        Ui.waitUntil(() -> rows(home, 0).size() == 17);
        return home;
    }

    @Test
    public void pullUpAddsPagesAndEachChoiceQueriesPageOneAgain() {
        HomeActivity home = pulledUpShop();

        // Opening the chooser hides Home's bottom tab group, and bt_sure_choose shows it again.
        home.findViewById(R.id.rl_layout_click_choose).performClick();
        assertEquals(View.GONE, home.tabGroup.getVisibility());
        View recommended = home.findViewById(R.id.hlist_course_type_two), topics = home.findViewById(R.id.hlist_level);
        // Choosing 推荐课程 narrows the topic chooser to two topics and queries page one again, which
        // gives 2 rows instead of 17.
        tap(recommended, 1);
        assertEquals("[全部]*[微课设计与制作][交互式电子白板应用]", choices(topics));
        Ui.waitUntil(() -> rows(home, 0).size() == 2);
        tap(topics, 2);
        Ui.waitUntil(() -> rows(home, 0).size() == 1 && rows(home, 0).get(0).startsWith("[交互式电子白板基础操作]"));
        // Item 5 of the subject chooser, added to the other choices, matches no course.
        tap(home.findViewById(R.id.hlist_subject_cate), 5);
        Ui.waitUntil(() -> rows(home, 0).isEmpty());

        // Reset puts every chooser back on 全部 and restores the full topic list.
        home.findViewById(R.id.bt_reset).performClick();
        assertEquals("[全部]*[推荐课程]", choices(recommended));
        assertTrue(choices(topics).startsWith("[全部]*[信息技术与课堂教学融合]"));
        home.findViewById(R.id.bt_sure_choose).performClick();
        assertEquals(View.VISIBLE, home.tabGroup.getVisibility());
        // After confirming, page one is queried again: 10 rows, not the 17 that pulling up had
        // loaded.
        Ui.waitUntil(() -> rows(home, 0).size() == 10);
    }

    @Test
    public void afterRecommendedAndResetATopicTapFiltersByTheTappedTopic() {
        StubServer.reset();
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        home.findViewById(R.id.rl_layout_click_choose).performClick();
        tap(home.findViewById(R.id.hlist_course_type_two), 1);
        Ui.waitUntil(() -> rows(home, 0).size() == 2);
        home.findViewById(R.id.bt_reset).performClick();
        // The topic is tapped right after a reset, so the filter must use this tapped topic and
        // not an earlier choice.
        tap(home.findViewById(R.id.hlist_level), 4);
        // The first child fragment is page 0, whose topic field holds the tapped topic.
        CourseShopLeftFrgt page = (CourseShopLeftFrgt) home.currentFragment.getChildFragmentManager().getFragments().get(0);
        assertEquals("网络研修与校本研修", page.topic);
        List<String> expected = List.of("[网络研修社区的组织与管理][网络研修与校本研修][8学时][43人报读]",
                "[校本研修的主题设计][网络研修与校本研修][6学时][58人报读]");
        Ui.waitUntil(() -> rows(home, 0).equals(expected));
    }

    @Test
    public void backOnARecommendedPageATopicTapFiltersByTheTappedTopic() {
        StubServer.reset();
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        tap(home.findViewById(R.id.hlist_course_type_two), 1);
        Ui.waitUntil(() -> rows(home, 0).size() == 2);
        // After leaving page 0 and coming back, it lists all 5 rows again before the topic tap.
        tab(home, 1);
        tab(home, 0);
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        tap(home.findViewById(R.id.hlist_level), 4);
        Ui.waitUntil(() -> rows(home, 0).size() == 2 && rows(home, 0).get(0).contains("[网络研修与校本研修]"));
    }

    @Test
    public void aRemadeShopViewKeepsOnePagePerTypeOneAllChoiceAFreshChooserAndItsRows() {
        StubServer.reset();
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        tab(home, 1);
        Ui.waitUntil(() -> rows(home, 1).size() == 5);
        tab(home, 0);
        tap(home.findViewById(R.id.hlist_course_type_two), 1);
        Ui.waitUntil(() -> rows(home, 0).size() == 2);
        // The view is made again from the same fragment. Its tab strip must still hold three tabs,
        // not repeated ones, and the chooser must be back on 全部.
        remake(home);
        assertEquals("[核心课][专业发展课][技术素养课]", texts(home.findViewById(R.id.home_sliding_tab_left)));
        assertEquals("[全部]*[推荐课程]", choices(home.findViewById(R.id.hlist_course_type_two)));
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        tap(home.findViewById(R.id.hlist_level), 4);
        Ui.waitUntil(() -> rows(home, 0).size() == 2 && rows(home, 0).get(0).contains("[网络研修与校本研修]"));
        tab(home, 1);
        // Page 1's rows are already there after the remake, so they are asserted without waiting.
        assertEquals(5, rows(home, 1).size());
    }

    @Test
    public void aRemadeShopViewShowsPageOneAfterPullUp() {
        HomeActivity home = pulledUpShop();
        remake(home);
        // After a remake, page 0 shows only the first page of 10 rows, not the 17 loaded before.
        Ui.waitUntil(() -> rows(home, 0).size() == 10);
    }

    @Test
    public void notEnrolledOrNotSurveyedUsersGetAHintInsteadOfPages() {
        StubServer.reset();
        HomeActivity stranger = shop("wangqiang", "Wq123456");
        // The hint view exists only once the server's answer has replaced the pages.
        Ui.waitUntil(() -> stranger.findViewById(R.id.tv_text_hint) != null);
        assertEquals("[请先报名再选课]", texts(stranger.currentFragment.getView()));

        HomeActivity home = shop("lifang", "Lf123456");
        Ui.waitUntil(() -> home.findViewById(R.id.tv_text_hint) != null);
        TextView survey = home.findViewById(R.id.tv_text_hint);
        assertEquals("请先参加测评再选课", survey.getText().toString());
        assertEquals(home.getResources().getColor(R.color.blue), survey.getCurrentTextColor());
        // The blue hint opens the survey address for this user with ACTION_VIEW.
        survey.performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://survey.example/Self_Testing.html?userid=10002", browser.getDataString());

        // Giving the user a recommended topic and restarting Home sends the query again, so pages
        // replace the hint.
        StubServer.data().user("lifang").term.recommendTopic = List.of("微课设计与制作");
        new Instrumentation().callActivityOnRestart(home);
        Ui.waitUntil(() -> rows(home, 0).size() == 5);
        assertFalse(survey.isShown());
    }

    @Test
    public void aRemadeSurveyHintOpensTheSameAddress() {
        StubServer.reset();
        HomeActivity home = shop("lifang", "Lf123456");
        Ui.waitUntil(() -> home.findViewById(R.id.tv_text_hint) != null);
        remake(home);
        home.findViewById(R.id.tv_text_hint).performClick();
        assertEquals("http://survey.example/Self_Testing.html?userid=10002", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutCourseTypesTheShopShowsNoData() {
        StubServer.reset();
        // A term with an empty courseType list leaves the shop with only its no-data text.
        StubServer.data().term("T1001").courseType = List.of();
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> home.currentFragment.getView() != null);
        assertEquals("[暂无课程数据]", texts(home.currentFragment.getView()));
    }

    @Test
    public void electiveRowOpensItsDetailAndTheChooserResets() {
        StubServer.reset();
        Robolectric.buildActivity(SplashActivity.class).setup(); // measures the screen, as every start does
        HomeActivity home = shop("zhangwei", "Zw123456");
        Ui.waitUntil(() -> page(home, 0) != null);
        ((RadioButton) home.findViewById(R.id.rb_home_shop_right)).setChecked(true);
        // The right-hand shop's first page lists 3 rows.
        Ui.waitUntil(() -> rows(home, 0).size() == 3);
        View right = home.currentFragment.getView();
        assertEquals("[全部][必修课][选修课][公需课]", texts(right.findViewById(R.id.home_sliding_tab_left)));

        right.findViewById(R.id.rl_layout_click_choose).performClick();
        // While the chooser is open the pager is hidden, and clicking rl_layout_click_choose again
        // shows it.
        assertEquals(View.GONE, right.findViewById(R.id.course_shop_viewpager).getVisibility());
        View[] choosers = {right.findViewById(R.id.hlist_take_course_type), right.findViewById(R.id.hlist_take_course_level),
                right.findViewById(R.id.hlist_take_course_species)};
        // Item 2 is chosen in each of the three right-hand choosers.
        for (View chooser : choosers) tap(chooser, 2);
        // Switching to the left shop and back, idling after each switch, must keep the type choice
        // marked.
        for (int side : new int[] {R.id.rb_home_shop_left, R.id.rb_home_shop_right}) {
            ((RadioButton) home.findViewById(side)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[全部][必修课][选修课]*[公需课]", choices(choosers[0]));
        right.findViewById(R.id.bt_reset_right).performClick();
        for (View chooser : choosers) assertTrue(choices(chooser).startsWith("[全部]*"));
        right.findViewById(R.id.rl_layout_click_choose).performClick();
        assertEquals(View.VISIBLE, right.findViewById(R.id.course_shop_viewpager).getVisibility());

        // Position 1 is the first elective row, just after the header.
        page(home, 0).getRefreshableView().performItemClick(null, 1, 1);
        TakeDetailActivity detail = Robolectric.buildActivity(TakeDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView text = detail.findViewById(R.id.tv_text_need_expand), button = detail.findViewById(R.id.tv_text_expand_button);
        // Each click on the expand button toggles the text between 3 lines and unlimited lines.
        // The button label reads 展开内容 while the text is collapsed and 收起内容 while it is expanded.
        for (int maxLines : new int[] {3, Integer.MAX_VALUE, 3}) {
            assertEquals(maxLines, text.getMaxLines());
            assertEquals(maxLines == 3 ? "展开内容" : "收起内容", button.getText().toString());
            button.performClick();
        }
        detail.findViewById(R.id.ll_pro_back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aRemadeElectiveViewKeepsOnePagePerType() {
        StubServer.reset();
        HomeActivity home = shop("zhangwei", "Zw123456");
        ((RadioButton) home.findViewById(R.id.rb_home_shop_right)).setChecked(true);
        // Idling lets the right fragment build its tabs before the remake.
        shadowOf(Looper.getMainLooper()).idle();
        remake(home);
        // After the remake the four tabs appear once each.
        assertEquals("[全部][必修课][选修课][公需课]", texts(home.currentFragment.getView().findViewById(R.id.home_sliding_tab_left)));
    }

    @Test
    public void aSuccessWithoutProjectCoursesListsTheMajorCourses() {
        StubServer.reset();
        HomeActivity home = Ui.home("zhangwei", "Zw123456");
        PullToRefreshListView list = home.findViewById(R.id.list_view_my_class);
        Ui.waitUntil(() -> rows(list).size() == 9);
        ((HomeMyClassFrgt) home.currentFragment).parseProjectCourses("{\"responseCode\":\"00\",\"responseMsg\":\"获取成功\"}");
        assertEquals(List.of("[我的专业课]", "[学科核心素养导向的课堂教学设计][][24学时]"), rows(list).subList(0, 2));
    }
}
