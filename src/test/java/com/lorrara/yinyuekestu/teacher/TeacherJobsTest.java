/*
 * Robolectric tests that drive the app from a logged-in launch through AppHarness: the teacher
 * list and its filter page, the follows list, the teacher page's WebView bridge and its
 * course-time grids. Each test asserts on the views and also on the ApiState that
 * ApiServer.shared() answers from. Tests seed follows, teachers, lectures or filter types by
 * changing that state directly, always inside synchronized(state), and undo the change in a
 * finally block because the state outlives the test. Helpers wait for asynchronous replies with
 * h.until or h.settle. They find rows by scanning and scrolling on-screen children, because a
 * ListView or GridView only has child views for visible positions.
 */
package com.lorrara.yinyuekestu.teacher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.CirclePageIndicator;
import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.CannedReply;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.teachertnfoactivity.TeacherInfoActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.TeacSelectPopupWindow;
import com.lorrara.yinyuekestu.model.result.CourseTimesResult;
import com.lorrara.yinyuekestu.model.result.SubjectAndAgeListResult;
import com.lorrara.yinyuekestu.service.TeacPrizeImgService;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find teachers, filter them, follow them, open a teacher's page and buy course times,
 * from the app's start, logged in as the seeded student, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherJobsTest {

    /**
     * uid of the seeded student the harness logs in as; followId, followInStandIn,
     * unfollowInStandIn and money all key on it.
     */
    private static final int STUDENT = 1001;

    /**
     * JUnit builds a new instance for each test method, so every test gets its own harness while
     * sharing the one ApiState below.
     */
    private final AppHarness h = new AppHarness();
    /**
     * One state object shared by every test in the JVM; anything a test adds or flips here stays
     * for later tests unless its finally block removes it.
     */
    private final ApiState state = ApiServer.shared().state;

    /**
     * Runs before every test, so each one starts from the same tab and touch mode whatever an
     * earlier test left behind.
     */
    @Before
    public void freshStart() {
        // GlobalMap outlives a test in this JVM; a new process starts on the first tab
        GlobalMap.removeValue("current_sub_fragment");
        // a finger on the screen: lists keep no selected row
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Cleared again afterwards so a test class that runs next in the same JVM does not inherit the
     * tab this test ended on.
     */
    @After
    public void leaveTheFirstTab() {
        GlobalMap.removeValue("current_sub_fragment");
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listTeachers_showsRowsPullDownReloadsPullUpLoadsNextPage() {
        startOnList();
        // row() scrolls from the top until the named row is on screen and fails with the list of
        // names if it never appears.
        View row = row("刘佳");
        assertEquals("声乐", text(row, R.id.teacListCourseName));
        assertEquals("90.0", text(row, R.id.teacListCoursePrice));
        assertEquals("3年教龄", text(row, R.id.teacListTeacWAge));
        assertEquals("四川音乐学院", text(row, R.id.teacListTeacSchool));
        // resId reads the drawable resource id that Robolectric recorded when the ImageView's
        // drawable was created, so the sex icon is compared by resource, not by pixels.
        assertEquals(R.drawable.nvxingimg, resId(row, R.id.teacListTeacSexImg));
        assertEquals(R.drawable.nanxingimg, resId(row("陈志远"), R.id.teacListTeacSexImg));
        ImageView avatar = row("刘佳").findViewById(R.id.teacListTeacImg);
        // The avatar loads asynchronously; polls up to 5 s until the drawable is no longer created
        // from the placeholder resource.
        assertTrue(h.until(5000, () -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.laoshi_zhanwei));

        // Adds ten teachers with uids 990000 to 990009, so the list has 4 seeded + 10 = 14
        // teachers. The pull-down reload shows a first page of 10 names, and the pull-up must load
        // the remaining 4, giving 14.
        List<Integer> extra = addTeachers(10);
        try {
            h.settle(2100); // the list's own 2 s guard against repeated pulls
            // pullDown drags from the top of the list downwards to trigger a full reload; the new
            // first page must contain one of the added teachers.
            pullDown();
            assertTrue(h.until(5000, () -> names().size() == 10));
            assertTrue(names().contains("临时老师0"));
            h.settle(2100);
            // pullUp scrolls to the last row first, then drags upward to load the next page.
            pullUp();
            assertTrue(h.until(5000, () -> names().size() == 14));
            assertTrue(names().contains("临时老师9"));
        } finally {
            // Removed in finally so later tests again see exactly the four seeded teachers that
            // startOnList and other assertions expect.
            removeTeachers(extra);
        }
    }

    @Test
    public void filterTeachers_pickedItemsFilterTheList() {
        startOnList();
        openFilter();
        // tagView throws an AssertionError when a tag is missing, so this loop checks that each of
        // the five filter types offers a "不限" tag.
        for (String type : new String[]{"科目", "老师年龄", "性别", "课时价格", "上课时间"}) {
            tagView(type, "不限");
        }
        tag("性别", "男");
        // Picking a concrete item of a type deselects that type's "不限" tag.
        assertFalse(tagView("性别", "不限").isSelected());
        tag("上课时间", "晚上");
        confirmFilter();
        // With both picks applied, exactly one teacher remains; names() is compared to an
        // ArrayList built by strings(), so order and count both matter.
        assertTrue(h.until(5000, () -> names().equals(strings("陈志远"))));
    }

    @Test
    public void followTeacher_fromListThenMyFollowsUnfollowFollowAndOpenPage() throws Exception {
        // Starts with no follow of teacher 2002 so its list icon is enabled; the finally block
        // removes the follow again whatever the outcome.
        unfollowInStandIn(2002);
        try {
            startOnList();
            ImageView care = row("陈志远").findViewById(R.id.teacListAddCare);
            care.performClick();
            assertTrue(h.until(5000, () -> "关注成功".equals(AppHarness.lastToast())));
            // After a successful follow the icon switches to the followed drawable and is
            // disabled, so the row cannot follow twice; followId confirms the server side recorded
            // it.
            assertEquals(R.drawable.yiguanzhu, resId(row("陈志远"), R.id.teacListAddCare));
            assertFalse(row("陈志远").findViewById(R.id.teacListAddCare).isEnabled());
            assertNotNull(followId(2002));

            ListView cares = openMyFollows();
            View careRow = careRow(cares, "陈志远");
            assertEquals("￥220/课时", text(careRow, R.id.careTeacPrice));
            // Each tap toggles the follow: unfollow, follow again, unfollow. The row is looked up
            // again before each tap so the click lands on the view currently on screen, and
            // followId checks the server state after each toast.
            careRow.findViewById(R.id.careTeac).performClick();
            assertTrue(h.until(5000, () -> "取消成功".equals(AppHarness.lastToast())));
            assertNull(followId(2002));
            careRow(cares, "陈志远").findViewById(R.id.careTeac).performClick();
            assertTrue(h.until(5000, () -> "关注成功".equals(AppHarness.lastToast())));
            assertNotNull(followId(2002));
            careRow(cares, "陈志远").findViewById(R.id.careTeac).performClick();
            assertTrue(h.until(5000, () -> "取消成功".equals(AppHarness.lastToast())));
            assertNull(followId(2002));

            // indexOf returns an adapter position, which clickRow turns back into a child index
            // before performing the item click.
            clickRow(cares, indexOf(cares, "陈志远"));
            assertTrue(h.until(5000, () -> h.top() instanceof TeacherInfoActivity));
            Activity page = h.top();
            assertTrue(AppHarness.texts(page).contains("陈志远的个人主页"));
            // Calls the page's bridge method as the page's JavaScript would, switching the page to
            // course selection for teacher 2002.
            bridge(page, "webCourseSelection", "2002");
            assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));
            // freeLectures sorts soonest first, so this is the earliest free lecture; it is chosen
            // before the page renders so the test can tap its cell later.
            ApiState.Lecture slot = freeLectures(2002).get(0);
            tapSlot(page, slot);
            page.findViewById(R.id.teaInfoCourseConfirmPrice).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.two_text_confirm).performClick();
            // The purchase sets taken on the shared Lecture object itself, so the test can poll it
            // directly.
            assertTrue(h.until(5000, () -> slot.taken));
            // A course record must point at the bought lecture and carry the teacher's subject
            // name.
            assertTrue(state.courses.values().stream().anyMatch(c -> c.lectureId == slot.id && "小提琴".equals(c.name)));
        } finally {
            unfollowInStandIn(2002);
        }
    }

    @Test
    public void myFollows_refusedUnfollowStaysAndNoFollowLeftEmptiesTheList() {
        unfollowInStandIn(2002);
        // Seeds a follow with id 990310 before launch, so the follows list loads with that id.
        JSONObject follow = followInStandIn(990310, 2002);
        try {
            h.launchLoggedIn();
            ListView cares = openMyFollows();
            synchronized (state) {
                // Changing the id after the list loaded leaves the app holding 990310 while the
                // server only knows 990311, so the next unfollow request is refused.
                follow.put("id", 990311); // unfollowed and followed again on another phone
            }
            careRow(cares, "陈志远").findViewById(R.id.careTeac).performClick();
            assertTrue(h.until(5000, () -> "取消失败".equals(AppHarness.lastToast())));
            // A refused unfollow leaves the row marked as followed.
            assertEquals(R.drawable.yiguanzhu, resId(careRow(cares, "陈志远"), R.id.careTeac));

            // The current adapter is kept so the wait below can tell that a resume replaced it
            // with a newly loaded one.
            Adapter before = cares.getAdapter();
            // Pause and resume make the follows page load again; with the fresh id 990311 the
            // unfollow then succeeds.
            leaveAndReturn();
            assertTrue(h.until(5000, () -> cares.getAdapter() != before && indexOf(cares, "陈志远") >= 0));
            careRow(cares, "陈志远").findViewById(R.id.careTeac).performClick();
            assertTrue(h.until(5000, () -> "取消成功".equals(AppHarness.lastToast())));
            assertNull(followId(2002));
            leaveAndReturn();
            // With no follow left, a further resume reloads an empty list.
            assertTrue(h.until(5000, () -> cares.getAdapter().getCount() == 0));
        } finally {
            unfollowInStandIn(2002);
        }
    }

    @Test
    public void teacherPage_loadsUrlWithTokenAndItsBridgeWorks() throws Exception {
        startOnList();
        Activity page = openTeacherPage("陈志远");
        assertTrue(AppHarness.texts(page).contains("陈志远的个人主页"));
        WebView web = page.findViewById(R.id.find_teacher_teac_info_content_webview);
        // The expected URL joins the server base URL, the page path, the current access token from
        // GlobalMap and teacherId=2002; getLastLoadedUrl returns the last URL passed to loadUrl.
        assertEquals(ApiServer.shared().baseUrl() + "/assets/tech/tech_info.html?access_token="
                + GlobalMap.getValue("access_token", false) + "&teacherId=2002", shadowOf(web).getLastLoadedUrl());
        // the page has the bridge and the token: it loads no plain-HTTP part into an HTTPS page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        bridge(page, "webShareClick");
        // The share popup is read from the Application shadow's latest popup window, since the
        // bridge call opens it without handing it back.
        PopupWindow share = shadowOf((Application) AppHarness.app()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.popupwindow_share_wechat).performClick();
        assertEquals("分享失败！", AppHarness.lastToast());

        bridge(page, "webContactService");
        // peekNextStartedActivity reads the dial intent without removing it;
        // getNextStartedActivity below removes it so it does not show up in later checks.
        Intent dial = shadowOf(page).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000-000-000", dial.getDataString());
        shadowOf(page).getNextStartedActivity();

        bridge(page, "webCourseSelection", "2002");
        assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));
        // The header back button leaves course selection but stays in the same activity, whose
        // texts return to the personal page title.
        page.findViewById(R.id.HeadLeftView).performClick();
        assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("陈志远的个人主页")));

        bridge(page, "webBackClick");
        // webBackClick finishes the teacher page, leaving the main menu on top.
        assertTrue(page.isFinishing());
        assertTrue(h.top() instanceof MainMenuActicity);
    }

    @Test
    public void buyCourseTimes_paysDebitsAndShowsThemBoughtAndInTheSchedule() throws Exception {
        List<ApiState.Lecture> free = freeLectures(2003);
        // The purchase below needs two distinct free lecture times of teacher 2003; the message
        // names the seed requirement if the state lacks them.
        assertTrue("two free lecture times of 刘佳", free.size() >= 2);
        ApiState.Lecture first = free.get(0), second = free.get(1);
        // Balance and course count are captured before launch so the debit and the new course
        // records can be checked as differences.
        BigDecimal money = money();
        int courses = state.courses.size();
        startOnList();
        Activity page = openTeacherPage("刘佳");
        bridge(page, "webCourseSelection", "2003");
        assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));

        tapSlot(page, first);
        tapSlot(page, second);
        // Two picked cells at a unit price of 90.0 give "90.0 x 2 = ￥" and a total of 180.0, shown
        // in separate views.
        assertEquals("90.0 x 2 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));
        assertEquals("180.0", text(page, R.id.teaInfoCourseAllPrice));
        page.findViewById(R.id.teaInfoCourseConfirmPrice).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("本次选课需支付￥180.0元", text(pay.findViewById(R.id.messageDialogContent)));
        pay.findViewById(R.id.two_text_confirm).performClick();
        assertTrue(h.until(5000, () -> "恭喜，您已成功购买2节课程".equals(AppHarness.lastToast())));

        // A successful purchase resets the pick count to zero.
        assertEquals("90.0 x 0 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));
        assertTrue(first.taken && second.taken);
        assertEquals(courses + 2, state.courses.size()); // "id/1": one week of each time
        // The student's balance drops by exactly the 180 shown in the confirm dialog.
        assertEquals(money.subtract(new BigDecimal("180")), money());
        // A bought cell takes the same text color that buyRejected expects for a slot taken by
        // someone else.
        assertEquals(0xFFDFDFDF, slotCell(page, second).getCurrentTextColor());
        tapSlot(page, second);
        assertEquals("该课程已被购买", AppHarness.lastToast());

        // Back from course selection, then webBackClick to leave the page; the settle pauses let
        // each step finish before the next click.
        page.findViewById(R.id.HeadLeftView).performClick();
        h.settle(300);
        bridge(page, "webBackClick");
        h.settle(500);
        h.top().findViewById(R.id.menu_view_curriculum_schedule).performClick();
        // LocalTime.toString omits zero seconds, so a lecture starting at 10:00 is looked for as
        // "10:00".
        String slot = first.start.toLocalTime().toString();
        assertTrue(h.until(5000, () -> allTexts(h.top().findViewById(R.id.curriculumScheduleList)).contains(slot)));
        // The schedule row labels the course as teacher name with the subject in brackets.
        assertTrue(allTexts(h.top().findViewById(R.id.curriculumScheduleList)).contains("刘佳(声乐)"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void followedTeachers_areMarkedWhenTheListLoads() {
        // Both teachers are unfollowed and only 2003 is followed with id 990300, so exactly one
        // row must be marked when the list loads.
        unfollowInStandIn(2002);
        unfollowInStandIn(2003);
        followInStandIn(990300, 2003);
        try {
            startOnList();
            // startOnList only waits for the names, so the follow mark is polled separately for up
            // to 5 s.
            assertTrue(h.until(5000, () -> resId(row("刘佳"), R.id.teacListAddCare) == R.drawable.yiguanzhu));
            assertFalse(row("刘佳").findViewById(R.id.teacListAddCare).isEnabled());
            assertEquals(R.drawable.weiguanzhuwomen, resId(row("陈志远"), R.id.teacListAddCare));
            assertTrue(row("陈志远").findViewById(R.id.teacListAddCare).isEnabled());
        } finally {
            unfollowInStandIn(2003);
        }
    }

    @Test
    public void emptyResult_showsTipAndClearFooterResetsEveryType() {
        startOnList();
        openFilter();
        // This combination of subject and price matches no seeded teacher, so the search returns
        // an empty result.
        tag("科目", "钢琴");
        tag("课时价格", "200元以上");
        confirmFilter();
        assertTrue(h.until(5000, () -> "暂无老师可选".equals(AppHarness.lastToast())));
        // An empty result shows the toast and the fail tip and leaves the adapter with no rows.
        assertEquals(View.VISIBLE, h.top().findViewById(R.id.teacher_list_fail_tip).getVisibility());
        assertTrue(names().isEmpty());

        openFilter();
        tag("科目", "小提琴");
        tag("性别", "女");
        // Clear all resets every type back to its "不限" tag; the settle lets the tag views redraw
        // before they are read.
        h.top().findViewById(R.id.clearAllTextView).performClick();
        h.settle(200);
        assertTrue(tagView("科目", "不限").isSelected());
        assertFalse(tagView("科目", "小提琴").isSelected());
        assertTrue(tagView("性别", "不限").isSelected());
        tag("科目", "小提琴"); // a pick after the clear still counts
        confirmFilter();
        assertTrue(h.until(5000, () -> names().equals(strings("陈志远"))));
        // A non-empty result hides the fail tip again.
        assertEquals(View.GONE, h.top().findViewById(R.id.teacher_list_fail_tip).getVisibility());
    }

    @Test
    public void noToken_listLogsInAgainWithTheSavedAccountElseTipOrLogin() {
        startOnList();
        // The token from the first login is kept so the next check can prove that a new one was
        // issued.
        String oldToken = (String) GlobalMap.getValue("access_token", false);

        // With the token gone and the student's account still saved, the list logs in again on its
        // own, stores a different token and shows all four teachers.
        reloadWithoutToken();
        assertTrue(h.until(5000, () -> names().size() == 4));
        String token = (String) GlobalMap.getValue("access_token", false);
        assertNotNull(token);
        assertFalse(token.equals(oldToken));

        // An empty saved account means no login is attempted: the list shows the fail tip and no
        // rows.
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", "");
        reloadWithoutToken();
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.teacher_list_fail_tip).getVisibility() == View.VISIBLE));
        assertTrue(names().isEmpty());

        SharedPreferencesUtil.writeSharedPreferences("student_user_account", "13900000001");
        SharedPreferencesUtil.writeSharedPreferences("student_user_password", "teacher123");
        // A teacher's saved credentials do not produce a token; settle gives the attempt 2 s to
        // finish before GlobalMap is checked.
        reloadWithoutToken();
        h.settle(2000);
        assertNull(GlobalMap.getValue("access_token", false)); // a teacher's account is not used
        assertTrue(names().isEmpty());

        SharedPreferencesUtil.writeSharedPreferences("student_user_password", "wrong-password");
        // A wrong saved password sends the user to LoginActivity with the credentials error toast.
        reloadWithoutToken();
        assertTrue(h.until(5000, () -> h.top() instanceof LoginActivity));
        assertEquals("账号或密码错误", AppHarness.lastToast());
    }

    /** A follow list that is an error object leaves the marks; a refresh that is not JSON shows the fail tip. */
    @Test
    public void badReplies_followListErrorAndRefreshNotJsonShowTheFailTipWithoutCrash() throws Exception {
        // The CannedReply answers the follow path with status 200 and an error object;
        // try-with-resources closes it so later requests get normal replies again.
        try (CannedReply follows = new CannedReply("/v1/follow", 200, "{\"error\":\"服务繁忙\",\"error_code\":\"10000\"}", false)) {
            startOnList();
            // hits() counts the requests the canned reply served, proving the list asked for
            // follows before the block ends.
            assertTrue(h.until(5000, () -> follows.hits() > 0));
            h.settle(500); // the error object reaches the list's follow marks
        }
        // Waits out the list's 2 s guard against repeated pulls so the pull-down below is not
        // ignored.
        h.settle(2100);
        // A body that is not JSON must lead to the fail tip rather than an exception escaping the
        // reply handling.
        try (CannedReply search = new CannedReply("/v1/teacherfilter/search", 200, "<html>502 Bad Gateway</html>", false)) {
            pullDown();
            assertTrue(h.until(5000, () -> h.top().findViewById(R.id.teacher_list_fail_tip).getVisibility() == View.VISIBLE));
        }
    }

    /** TeacPrizeImgService (no page builds it today): a refresh replaces the prizes; none shows the tip. */
    @Test
    public void prizes_refreshReplacesTheListAndNoneShowsTheTip() {
        Activity a = h.launchLoggedIn();
        ViewPager pager = new ViewPager(a);
        TextView none = new TextView(a);
        none.setVisibility(View.GONE);
        // Builds the service by hand for teacher 2001 with its own pager, indicator and a hidden
        // tip view, then loads the prizes without a refresh.
        TeacPrizeImgService prizes = new TeacPrizeImgService(a, 2001, pager, new CirclePageIndicator(a), none);
        prizes.setPrizeInfo(false);
        // The seeded account 2001 has two prizes, so the pager adapter reports two pages.
        assertTrue(h.until(5000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        PagerAdapter shown = pager.getAdapter();
        synchronized (state) {
            // One extra prize on account 2001 makes the refresh return three.
            state.accounts.get(2001).prizes.add("临时奖项");
        }
        try {
            prizes.setPrizeInfo(true);
            // Polls until the count differs from 2, then checks that it is exactly 3.
            assertTrue(h.until(5000, () -> pager.getAdapter().getCount() != 2));
            assertEquals(3, pager.getAdapter().getCount());
            assertSame(shown, pager.getAdapter()); // the same pages, not a second adapter
        } finally {
            synchronized (state) {
                // The extra prize is removed in finally so other tests see the seeded two.
                state.accounts.get(2001).prizes.remove("临时奖项");
            }
        }
        new TeacPrizeImgService(a, 2003, new ViewPager(a), new CirclePageIndicator(a), none).setPrizeInfo(false); // "[]"
        // Account 2003 has no prizes, so loading them makes the tip view visible.
        assertTrue(h.until(5000, () -> none.getVisibility() == View.VISIBLE));
    }

    @Test
    public void slotRules_noPickExpiredSlotAndToggle() throws Exception {
        List<ApiState.Lecture> free = freeLectures(2001);
        ApiState.Lecture slot = free.get(0);
        // A lecture starting at midnight today already lies in the past, so it must be refused
        // like a bought one; addLecture gives it an id of 990100 plus the current map size.
        ApiState.Lecture expired = addLecture(2001, LocalDate.now().atStartOfDay());
        try {
            startOnList();
            Activity page = openTeacherPage("王雅琴");
            bridge(page, "webCourseSelection", "2001");
            assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));

            // The weekday grid shows one day at a time: after the Wednesday tap it holds only week
            // 3, while the Saturday and Sunday grids keep weeks 6 and 7.
            page.findViewById(R.id.teaInfoCourseWednBn).performClick();
            assertTrue(h.until(5000, () -> weeks(page, R.id.teaInfoCourseTimeGrid).equals(strings("3"))));
            assertEquals(strings("6"), weeks(page, R.id.teaInfoCourseTimeGridSaturday));
            assertEquals(strings("7"), weeks(page, R.id.teaInfoCourseTimeGridSunday));

            // Confirming with no cell picked only shows a toast; no dialog opens.
            page.findViewById(R.id.teaInfoCourseConfirmPrice).performClick();
            assertEquals("您还没选课噢", AppHarness.lastToast());
            // The expired slot is answered with the same toast as a bought slot and is not
            // counted.
            tapSlot(page, expired);
            assertEquals("该课程已被购买", AppHarness.lastToast());
            assertEquals("150.0 x 0 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));

            // Tapping a free cell once adds it at 150.0 each and changes its text color; tapping
            // it again removes it, so the count goes 1 then back to 0.
            tapSlot(page, slot);
            assertEquals("150.0 x 1 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));
            assertEquals(0xFFFFFFFF, slotCell(page, slot).getCurrentTextColor());
            tapSlot(page, slot);
            assertEquals("150.0 x 0 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));
            page.findViewById(R.id.teaInfoCourseConfirmPrice).performClick();
            assertEquals("您还没选课噢", AppHarness.lastToast());
        } finally {
            // The expired lecture is removed in finally so later calls to freeLectures and the
            // grids do not see it.
            synchronized (state) {
                state.lectures.remove(expired.id);
            }
        }
    }

    @Test
    public void buyRejected_whenTheSlotWasTakenMeanwhile() throws Exception {
        ApiState.Lecture slot = freeLectures(2002).get(0);
        BigDecimal money = money();
        startOnList();
        Activity page = openTeacherPage("陈志远");
        bridge(page, "webCourseSelection", "2002");
        assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));
        tapSlot(page, slot);
        synchronized (state) {
            // Marking the slot taken after it was tapped makes the server refuse the purchase of a
            // cell the app still shows as free.
            slot.taken = true; // another student bought it
        }
        try {
            page.findViewById(R.id.teaInfoCourseConfirmPrice).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.two_text_confirm).performClick();
            // The refusal resets the pick count, redraws the cell as taken and leaves the balance
            // unchanged.
            assertTrue(h.until(5000, () -> "所选课时已被购买，请重新选择".equals(AppHarness.lastToast())));
            assertEquals("220.0 x 0 = ￥", text(page, R.id.teaInfoCourseCalcuPrice));
            assertTrue(h.until(5000, () -> slotCell(page, slot).getCurrentTextColor() == 0xFFDFDFDF));
            assertEquals(money, money());
        } finally {
            synchronized (state) {
                // Restored in finally so the seeded lecture is free for later tests.
                slot.taken = false;
            }
        }
    }

    @Test
    public void filterTypeWithoutItems_isLeftOutAndTheOthersStillFilter() throws Exception {
        // Reads ApiState's private seed field by reflection to reach the filter types the server
        // returns.
        Field seed = ApiState.class.getDeclaredField("seed");
        seed.setAccessible(true);
        JSONArray filters = ((JSONObject) seed.get(state)).getJSONArray("filters");
        // A filter type with an empty items array.
        JSONObject empty = JSONObject.parseObject("{\"type_id\":\"level\",\"type\":\"级别\",\"items\":[]}");
        synchronized (state) {
            filters.add(empty);
        }
        try {
            startOnList();
            openFilter();
            // A type with no items gets no row on the filter page, so its label never appears
            // among the page texts.
            assertFalse(AppHarness.texts(h.top()).contains("级别"));
            tag("科目", "小提琴");
            confirmFilter();
            assertTrue(h.until(5000, () -> names().equals(strings("陈志远"))));
        } finally {
            synchronized (state) {
                // Removed in finally so later filter tests see the seeded types only.
                filters.remove(empty);
            }
        }
    }

    @Test
    public void slotPick_underACommaLocaleAndRightAfterAnotherWeekdayTap() throws Exception {
        // Picks the first free lecture on Monday to Friday (DayOfWeek values 1 to 5), so it
        // appears in the switchable weekday grid.
        ApiState.Lecture slot = freeLectures(2002).stream()
                .filter(l -> l.start.getDayOfWeek().getValue() <= 5).findFirst().get();
        Locale locale = Locale.getDefault();
        // Under Locale.GERMANY the default decimal separator is a comma, while the total is still
        // expected to read "220.0"; the old default is restored in finally.
        Locale.setDefault(Locale.GERMANY);
        try {
            startOnList();
            Activity page = openTeacherPage("陈志远");
            bridge(page, "webCourseSelection", "2002");
            assertTrue(h.until(5000, () -> AppHarness.texts(page).contains("预约时间")));
            // grid() may itself tap the weekday button and wait until the slot shows up.
            GridView grid = grid(page, slot);
            int[] days = {R.id.teaInfoCourseMondayBn, R.id.teaInfoCourseTuesdayBn, R.id.teaInfoCourseWednBn,
                    R.id.teaInfoCourseThursBn, R.id.teaInfoCourseFridayBn};
            // The button array starts at Monday, so DayOfWeek value 1 maps to index 0.
            page.findViewById(days[slot.start.getDayOfWeek().getValue() - 1]).performClick();
            assertEquals(0, grid.getCount()); // no stale cells while the day loads again
            // tapSlot calls grid() again, which waits until the day has reloaded and the slot's
            // cell exists before clicking it.
            tapSlot(page, slot);
            assertEquals("220.0", text(page, R.id.teaInfoCourseAllPrice));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** The subject drop-down (TeacSelectPopupWindow), opened again after a pick was handled: the next pick is sent too. */
    @Test
    public void subjectDropDown_everyPickReachesTheHandler() {
        Activity menu = h.launchLoggedIn();
        List<Object> picks = new ArrayList<>();
        // The handler runs on the main looper and records each message's obj, so every pick the
        // popup sends is kept in order.
        Handler handler = new Handler(Looper.getMainLooper(), m -> picks.add(m.obj));
        SubjectAndAgeListResult piano = new SubjectAndAgeListResult();
        piano.setId("1");
        piano.setName("钢琴");
        // The popup gets a single subject with id "1".
        TeacSelectPopupWindow popup = new TeacSelectPopupWindow(menu, handler, new ArrayList<>(List.of(piano)), 0);
        ListView list = popup.getContentView().findViewById(R.id.teacher_popup_listv);
        // The popup is shown and an item clicked twice; the second pick, made after the first was
        // handled, must reach the handler as well.
        for (int i = 0; i < 2; i++) {
            popup.showPopupWindow(menu.findViewById(R.id.menu_view_find_teacher));
            h.settle(100);
            list.performItemClick(null, 1, 1);
            h.settle(100);
        }
        // Each message carries a list of the subject's id and name, so two picks give two equal
        // entries.
        assertEquals(List.of(List.of("1", "钢琴"), List.of("1", "钢琴")), picks);
    }

    // ------------------------------------------------------------------ helpers: teacher list

    private void startOnList() {
        // Allows 10 s because the first launch includes logging in before the list loads.
        h.launchLoggedIn();
        assertTrue(h.until(10000, () -> names().size() >= 4));
    }

    private ListView list() {
        // The pull-to-refresh view wraps a ListView; the rows, selection and scrolling all live on
        // that inner view.
        PullToRefreshListView ptr = h.top().findViewById(R.id.sm_ptrlistViewId);
        return ptr.getRefreshableView();
    }

    /** The names of the teachers the list holds, as its adapter renders them. */
    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Returns an empty list when the main menu or the list is not on top, so callers polling
        // through h.until get false instead of a null dereference.
        if (!(h.top() instanceof MainMenuActicity) || h.top().findViewById(R.id.sm_ptrlistViewId) == null) {
            return out;
        }
        ListView lv = list();
        Adapter adapter = lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with a null convertView renders every adapter position, including rows
            // scrolled off screen.
            View v = adapter.getView(i, null, lv);
            TextView name = v.findViewById(R.id.teacListTeacName);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /** Scrolls the list until the teacher's row is shown and returns it. */
    private View row(String name) {
        ListView lv = list();
        // Starts from the top on every call; it then scans the visible children and scrolls 100 px
        // at a time, up to 20 times.
        lv.setSelection(0);
        h.settle(100);
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < lv.getChildCount(); i++) {
                TextView t = lv.getChildAt(i).findViewById(R.id.teacListTeacName);
                if (t != null && name.equals(t.getText().toString())) {
                    return lv.getChildAt(i);
                }
            }
            lv.scrollListBy(100);
            h.settle(100);
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    private void pullDown() {
        PullToRefreshListView ptr = h.top().findViewById(R.id.sm_ptrlistViewId);
        // The pull-down only counts when the list sits at its first row, so it is scrolled there
        // and allowed to settle first.
        list().setSelection(0);
        h.settle(200);
        // Drags from y=50 down to 10 px above the bottom edge.
        drag(ptr, 50, ptr.getHeight() - 10);
    }

    private void pullUp() {
        PullToRefreshListView ptr = h.top().findViewById(R.id.sm_ptrlistViewId);
        ListView lv = list();
        // Scrolls by 200 px until the last row is visible, at most 40 times, before dragging
        // upward from near the bottom.
        for (int i = 0; i < 40 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            lv.scrollListBy(200);
            h.settle(100);
        }
        drag(ptr, ptr.getHeight() - 10, 50);
    }

    private static void drag(View v, float fromY, float toY) {
        // All events share one down time; 20 MOVE events move linearly at 10 ms steps. For a drag
        // from 50 to 850 each step moves 40 px, and the UP event comes at 300 ms.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            float y = fromY + (toY - fromY) * i / 20;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private Activity openTeacherPage(String name) {
        ListView lv = list();
        View row = row(name);
        // The row's adapter position, not its child index, is what performItemClick expects.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, lv.getItemIdAtPosition(position));
        assertTrue(h.until(5000, () -> h.top() instanceof TeacherInfoActivity));
        return h.top();
    }

    /** Calls the bridge object the page gave its WebView, as the page's JavaScript would. */
    private void bridge(Activity page, String method, Object... args) throws Exception {
        WebView web = page.findViewById(R.id.find_teacher_teac_info_content_webview);
        // Takes the object the page registered under the interface name "Native".
        Object bridge = shadowOf(web).getJavascriptInterface("Native");
        // Every argument is typed as String so getMethod finds the bridge signature; calls with no
        // arguments look up a no-argument method.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = String.class;
        }
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, args);
        // Idles the main looper so any work the bridge method posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each added teacher gets a uid from 990000 upwards, role 1 and a price of 100; they are put
     * into the account map under the state lock.
     */
    private List<Integer> addTeachers(int n) {
        List<Integer> uids = new ArrayList<>();
        synchronized (state) {
            for (int i = 0; i < n; i++) {
                ApiState.Account t = new ApiState.Account();
                t.uid = 990000 + i;
                t.role = 1;
                t.name = "临时老师" + i;
                t.gender = "1";
                t.subject = "4";
                t.subjectName = "吉他";
                t.price = new BigDecimal("100");
                state.accounts.put(t.uid, t);
                uids.add(t.uid);
            }
        }
        return uids;
    }

    private void removeTeachers(List<Integer> uids) {
        synchronized (state) {
            for (Integer uid : uids) {
                state.accounts.remove(uid);
            }
        }
    }

    /** Leaves the list for the filter page and comes back to a new list, without a token. */
    private void reloadWithoutToken() {
        // The first header tap opens the filter page. The token is removed while that page is
        // shown, and the second tap confirms the filter, so the list that comes back loads without
        // a token.
        h.top().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.clearAllTextView) != null));
        GlobalMap.removeValue("access_token");
        h.top().findViewById(R.id.HeadRightView).performClick();
        h.settle(300);
    }

    // ------------------------------------------------------------------ helpers: filter

    private void openFilter() {
        h.top().findViewById(R.id.HeadRightView).performClick();
        // Waits for both the clear-all view and the "不限" tags, so the filter types have been
        // loaded and drawn.
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.clearAllTextView) != null
                && AppHarness.texts(h.top()).contains("不限")));
    }

    /** Taps the tag with the text in the row of the filter type. */
    private void tag(String type, String item) {
        View tag = tagView(type, item);
        tag.performClick();
        // Fails at once if the click did not select the tag.
        assertTrue(tag.isSelected());
    }

    /** The tag with the text in the row of the filter type, scrolling the filter list to it. */
    private View tagView(String type, String item) {
        ListView filters = h.top().findViewById(R.id.filterList);
        // Scrolls down by 150 px for the first five tries and up for the last five, so a type
        // above the starting position is also reached. Each tag child is cast to TextView.
        for (int tries = 0; tries < 10; tries++) {
            for (int i = 0; i < filters.getChildCount(); i++) {
                View row = filters.getChildAt(i);
                TextView typeView = row.findViewById(R.id.filter_list_textview);
                if (typeView != null && type.equals(typeView.getText().toString())) {
                    ViewGroup tags = row.findViewById(R.id.filter_list_flowtaglayout);
                    for (int j = 0; j < tags.getChildCount(); j++) {
                        if (item.equals(((TextView) tags.getChildAt(j)).getText().toString())) {
                            return tags.getChildAt(j);
                        }
                    }
                }
            }
            filters.scrollListBy(tries < 5 ? 150 : -150);
            h.settle(100);
        }
        throw new AssertionError("no tag " + type + "/" + item);
    }

    private void confirmFilter() {
        h.top().findViewById(R.id.HeadRightView).performClick();
        // Confirming returns to the list; the settle gives the filtered search time to start.
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.sm_ptrlistViewId) != null));
        h.settle(500);
    }

    // ------------------------------------------------------------------ helpers: follows

    private String followId(int tuid) {
        synchronized (state) {
            for (JSONObject f : state.follows) {
                // getIntValue reads follow_uid whether it is stored as a number or, as
                // followInStandIn stores it, as a string. Returns the follow's id as a string, or
                // null when there is none.
                if (f.getIntValue("uid") == STUDENT && f.getIntValue("follow_uid") == tuid) {
                    return f.getString("id");
                }
            }
        }
        return null;
    }

    private JSONObject followInStandIn(int id, int tuid) {
        JSONObject follow = new JSONObject();
        follow.put("id", id);
        follow.put("uid", STUDENT);
        // follow_uid is stored as a string while uid stays an int.
        follow.put("follow_uid", String.valueOf(tuid));
        synchronized (state) {
            state.follows.add(follow);
        }
        return follow;
    }

    private void unfollowInStandIn(int tuid) {
        synchronized (state) {
            // Removes every follow of the student for that teacher, duplicates included.
            state.follows.removeIf(f -> f.getIntValue("uid") == STUDENT && f.getIntValue("follow_uid") == tuid);
        }
    }

    private ListView openMyFollows() {
        h.top().findViewById(R.id.menuViewPersonal).performClick();
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.personalCenterCareLay) != null));
        h.top().findViewById(R.id.personalCenterCareLay).performClick();
        // Waits until the follows list has an adapter and a visible row for the teacher with id
        // 2002, so callers must have that follow in place before calling.
        assertTrue(h.until(5000, () -> {
            ListView lv = h.top().findViewById(R.id.careListView);
            return lv != null && lv.getAdapter() != null && indexOf(lv, "陈志远") >= 0;
        }));
        return h.top().findViewById(R.id.careListView);
    }

    /** The user switches to another app and comes back: the page shown resumes. */
    private void leaveAndReturn() {
        // A plain Instrumentation calls onPause then onResume on the top activity, the same path a
        // return from another app takes.
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(h.top());
        instrumentation.callActivityOnResume(h.top());
        h.settle(300);
    }

    private int indexOf(ListView lv, String name) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(text(lv.getChildAt(i), R.id.careTeacName))) {
                // Converts a visible child index into an adapter position; -1 means the row is not
                // on screen.
                return lv.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private View careRow(ListView lv, String name) {
        h.settle(100);
        // Turns the adapter position back into a child index after a short settle, so it returns
        // the row view currently drawn.
        return lv.getChildAt(indexOf(lv, name) - lv.getFirstVisiblePosition());
    }

    private static void clickRow(ListView lv, int position) {
        // position must be on screen, since only visible positions have a child view.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
    }

    // ------------------------------------------------------------------ helpers: course times

    /** The teacher's lecture times that are free and start later than in a minute, soonest first. */
    private List<ApiState.Lecture> freeLectures(int tuid) {
        List<ApiState.Lecture> out = new ArrayList<>();
        synchronized (state) {
            for (ApiState.Lecture l : state.lectures.values()) {
                // Keeps lectures of the teacher that are free and start more than a minute from
                // now, and reads the state afresh on every call.
                if (l.tuid == tuid && !l.taken && l.start.isAfter(LocalDateTime.now().plusMinutes(1))) {
                    out.add(l);
                }
            }
        }
        out.sort((a, b) -> a.start.compareTo(b.start));
        return out;
    }

    private ApiState.Lecture addLecture(int tuid, LocalDateTime start) {
        ApiState.Lecture l = new ApiState.Lecture();
        synchronized (state) {
            // Ids start at 990100 and grow with the map size; each lecture lasts 45 minutes and is
            // not marked taken.
            l.id = 990100 + state.lectures.size();
            l.tuid = tuid;
            l.start = start;
            l.end = start.plusMinutes(45);
            state.lectures.put(l.id, l);
        }
        return l;
    }

    private BigDecimal money() {
        synchronized (state) {
            // Reads the seeded student's current balance under the state lock.
            return state.accounts.get(STUDENT).money;
        }
    }

    /** The grid that shows the lecture time, after choosing its weekday when it is Monday to Friday. */
    private GridView grid(Activity page, ApiState.Lecture l) {
        int week = l.start.getDayOfWeek().getValue();
        // Saturday (6) and Sunday (7) have grids of their own; the shared weekday grid shows one
        // day at a time.
        if (week == 6) {
            return page.findViewById(R.id.teaInfoCourseTimeGridSaturday);
        }
        if (week == 7) {
            return page.findViewById(R.id.teaInfoCourseTimeGridSunday);
        }
        GridView grid = page.findViewById(R.id.teaInfoCourseTimeGrid);
        // If the lecture is not in the weekday grid, taps the button for its day (index week - 1)
        // and waits until the cell appears.
        if (position(grid, l) < 0) {
            int[] buttons = {R.id.teaInfoCourseMondayBn, R.id.teaInfoCourseTuesdayBn, R.id.teaInfoCourseWednBn,
                    R.id.teaInfoCourseThursBn, R.id.teaInfoCourseFridayBn};
            page.findViewById(buttons[week - 1]).performClick();
            assertTrue(h.until(5000, () -> position(grid, l) >= 0));
        }
        return grid;
    }

    private static int position(AdapterView<?> grid, ApiState.Lecture l) {
        Adapter adapter = grid.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Matches the CourseTimesResult id with the lecture id; returns -1 when the grid has
            // no adapter or no such item.
            if (((CourseTimesResult) adapter.getItem(i)).getId() == l.id) {
                return i;
            }
        }
        return -1;
    }

    /** The weekdays of the lecture times a grid shows, one entry per weekday. */
    private static List<String> weeks(Activity page, int gridId) {
        Adapter adapter = ((GridView) page.findViewById(gridId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Keeps each weekday once, in the order it first appears.
            String week = String.valueOf(((CourseTimesResult) adapter.getItem(i)).getWeek());
            if (!out.contains(week)) {
                out.add(week);
            }
        }
        return out;
    }

    private void tapSlot(Activity page, ApiState.Lecture l) {
        GridView grid = grid(page, l);
        int p = position(grid, l);
        h.settle(100);
        // Converts the adapter position into a child index; the cell must be on screen.
        grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, grid.getItemIdAtPosition(p));
        h.settle(100);
    }

    private TextView slotCell(Activity page, ApiState.Lecture l) {
        GridView grid = grid(page, l);
        h.settle(100);
        // The cell's text view carries the color that tracks picked and taken states.
        View cell = grid.getChildAt(position(grid, l) - grid.getFirstVisiblePosition());
        return cell.findViewById(R.id.teacherInfoItem);
    }

    // ------------------------------------------------------------------ helpers: views

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static String text(View v) {
        // Casts without checking, so the id must name a TextView or a subclass.
        return ((TextView) v).getText().toString();
    }

    private static int resId(View parent, int id) {
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of every row of the list, as its adapter renders them. */
    private static List<String> allTexts(ListView lv) {
        List<String> out = new ArrayList<>();
        // A null list or adapter yields an empty list.
        Adapter adapter = lv == null ? null : lv.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            collect(adapter.getView(i, null, lv), out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Collects TextView subclasses too and descends into every ViewGroup, so nested labels are
        // included.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static List<String> strings(String... items) {
        // Builds an ArrayList so equals compares it element by element with names() or weeks().
        List<String> out = new ArrayList<>();
        for (String s : items) {
            out.add(s);
        }
        return out;
    }
}
