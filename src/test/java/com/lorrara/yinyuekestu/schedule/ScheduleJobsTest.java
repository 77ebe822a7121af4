/*
 * Runs the app's schedule, history, cancel, course-choice and remote-control screens end to end
 * through AppHarness. Each test first seeds courses into the shared ApiState through addCourse,
 * then clicks through the screens and polls with h.until until the expected text, visibility or
 * DeviceSide value appears. Device tests bind a serial with DeviceSide.bind, open the personal
 * tab, and then read or write paths under "hardware/<serial>/" and "classroom/<room>/" to check
 * what the app writes and how it reacts. The @Before and @After methods bracket every test so that
 * the shared state ends as it started.
 */
package com.lorrara.yinyuekestu.schedule;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.CannedReply;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ChoiceCourseActivity;
import com.lorrara.yinyuekestu.activity.RemoteControlActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.device.DeviceSide;
import com.lorrara.yinyuekestu.fragment.curriculumschedule.CurriculumScheduleHisFragment;
import com.lorrara.yinyuekestu.fragment.curriculumschedule.IndexCurriculumScheduleFragment;
import com.lorrara.yinyuekestu.fragment.findteacher.IndexFindTeacherFragment;
import com.lorrara.yinyuekestu.model.result.OwnerCourseResult;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule tab, course history, cancelling a course, choosing the course for the
 * device and the remote control, run from the app's start against the API and realtime-DB stand-ins.
 * While a test runs, the seeded student's courses are only the ones it adds (the others are put back after).
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * STUDENT is the suid that setAsideStudentCourses filters on and that addCourse stamps on
     * every course. TEACHER is the tuid of every added course and the account whose name and price
     * the helpers read.
     */
    private static final int STUDENT = 1001;
    private static final int TEACHER = 2001;
    /**
     * Static and atomic, so every addCourse in the whole run takes a fresh value. The cid, the
     * course name ("钢琴" + cid) and the room id ("room" + cid) therefore never repeat between
     * tests.
     */
    private static final AtomicInteger NEXT_CID = new AtomicInteger(880000);
    /**
     * Hour:minute text, as the schedule rows and the history rows print a course's start time.
     */
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * JUnit 4 builds a new instance for each test method, so this harness and the two lists below
     * start fresh every time.
     */
    private final AppHarness h = new AppHarness();
    private final List<ApiState.Course> stashed = new ArrayList<>();
    private final List<ApiState.Course> added = new ArrayList<>();

    /**
     * Empties the shared state of the student's courses, so each list the tests check holds only
     * what the test itself adds.
     */
    @Before
    public void setAsideStudentCourses() {
        ApiState s = state();
        // Locks the shared state object, as every read and write of ApiState in this class does.
        synchronized (s) {
            // An explicit iterator is used so that matching courses can be removed while the
            // values are being walked.
            for (Iterator<ApiState.Course> it = s.courses.values().iterator(); it.hasNext(); ) {
                ApiState.Course c = it.next();
                if (c.suid == STUDENT) {
                    stashed.add(c);
                    it.remove();
                }
            }
        }
        // Runs both before and after each test, so device bindings made by one test do not carry
        // into the next.
        DeviceSide.unbindAll();
    }

    @After
    public void putBackStudentCourses() {
        // Order matters here: this test's courses are deleted first, then the stashed ones go back
        // under their own cids.
        ApiState s = state();
        synchronized (s) {
            // Map.remove on a cid that is already gone, such as a course the cancel test deleted,
            // is simply a no-op.
            for (ApiState.Course c : added) {
                s.courses.remove(c.cid);
            }
            for (ApiState.Course c : stashed) {
                s.courses.put(c.cid, c);
            }
        }
        DeviceSide.unbindAll();
    }

    // ------------------------------------------------------------------ upcoming courses

    @Test
    public void upcomingCourseShowsDayTimeTeacherCountdownAndAvatar() {
        // Picks a start time that is still today: two hours ahead when that stays on the same
        // date, otherwise 23:59. At 22:30, for example, two hours later falls on the next day, so
        // 23:59 is used.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = now.plusHours(2).toLocalDate().equals(now.toLocalDate()) ? now.plusHours(2) : now.toLocalDate().atTime(23, 59);
        ApiState.Course c = addCourse(start);

        ListView list = openSchedule();
        View row = courseRow(list, c);
        assertEquals(View.VISIBLE, vis(row, R.id.curriculumScheduleDateMonth));
        assertEquals(start.format(DateTimeFormatter.ofPattern("MM月")), text(row, R.id.curriculumScheduleDateMonth));
        assertEquals("今天", text(row, R.id.curriculumScheduleDateDay));
        assertEquals(View.GONE, vis(row, R.id.curriculumScheduleDateWeek));
        assertEquals(c.start.format(HM), text(row, R.id.curriculumScheduleTimeHourMinute));
        assertEquals(View.VISIBLE, vis(row, R.id.curriculumScheduleTimeLately));
        // Minutes from now to the start, by clock time on the same day. A start at 16:40 read at
        // 14:40 gives 120, which is expected as "距离上课还有2小时0分".
        int gap = c.start.getHour() * 60 + c.start.getMinute() - (now.getHour() * 60 + now.getMinute());
        String countdown = text(row, R.id.curriculumScheduleTimeLately);
        // Either the exact gap or one minute less is accepted, so a minute boundary passing
        // between reading now and drawing the row does not fail the test.
        assertTrue(countdown, countdown.equals(countdown(gap)) || countdown.equals(countdown(gap - 1)));
        // the teacher's head from the stand-in (solid red) replaces the light-blue placeholder
        final ImageView avatar = (ImageView) row.findViewById(R.id.curriculumScheduleTeaImg);
        // The avatar loads after the row is drawn, so the check polls for up to ten seconds.
        assertTrue(h.until(10000, () -> isTeacherRed(avatar.getDrawable())));
    }

    @Test
    public void upcomingRowsGroupByDayAndMonth() {
        // Builds four courses: two on the same day (tomorrow), one two days after that, and one
        // two months out. Together they exercise each of the row's grouping rules.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ApiState.Course first = addCourse(tomorrow.atTime(10, 0));
        ApiState.Course sameDay = addCourse(tomorrow.atTime(11, 30));
        ApiState.Course later = addCourse(tomorrow.plusDays(2).atTime(9, 15));
        ApiState.Course farMonth = addCourse(LocalDate.now().plusMonths(2).atTime(9, 15));

        ListView list = openSchedule();
        View r1 = courseRow(list, first);
        assertEquals("明天", text(r1, R.id.curriculumScheduleDateDay));
        assertEquals(monthText(first.start), text(r1, R.id.curriculumScheduleDateMonth));
        assertEquals(View.VISIBLE, vis(r1, R.id.curriculumScheduleDateMonth));
        // Only a course that starts today shows a countdown; the rows for later days keep the slot
        // INVISIBLE.
        assertEquals(View.INVISIBLE, vis(r1, R.id.curriculumScheduleTimeLately));

        View r2 = courseRow(list, sameDay);
        // A second course on the same day hides its day and month and shows the sub line instead,
        // so it reads as part of the group above it.
        assertEquals(View.GONE, vis(r2, R.id.curriculumScheduleDateDay));
        assertEquals(View.GONE, vis(r2, R.id.curriculumScheduleDateMonth));
        assertEquals(View.VISIBLE, vis(r2, R.id.curriculumScheduleSubLine));
        assertEquals("11:30", text(r2, R.id.curriculumScheduleTimeHourMinute));

        View r3 = courseRow(list, later);
        assertEquals(later.start.format(DateTimeFormatter.ofPattern("dd")), text(r3, R.id.curriculumScheduleDateDay));
        assertEquals(View.VISIBLE, vis(r3, R.id.curriculumScheduleDateWeek));
        // getDayOfWeek().getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1
        // indexes "一二三四五六日". A Sunday gives index 6, which is '日'.
        assertEquals("星期" + "一二三四五六日".charAt(later.start.getDayOfWeek().getValue() - 1), text(r3, R.id.curriculumScheduleDateWeek));
        assertEquals(View.INVISIBLE, vis(r3, R.id.curriculumScheduleTimeLately));
        // The month shows on this row only when its year-month differs from the row above. For
        // example, if tomorrow is the 30th and this course falls on the 2nd, the month label is
        // VISIBLE.
        assertEquals(!later.start.format(YM).equals(sameDay.start.format(YM)),
                vis(r3, R.id.curriculumScheduleDateMonth) == View.VISIBLE);

        View r4 = courseRow(list, farMonth);
        assertEquals(View.VISIBLE, vis(r4, R.id.curriculumScheduleDateMonth));
        // A course two months out is never in the current month, so its month label carries the
        // year.
        assertEquals(farMonth.start.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(r4, R.id.curriculumScheduleDateMonth));
    }

    @Test
    public void noCoursesShowTheTipAndItsChoicesLeadToFindTeacher() {
        // No course has been added, so after the @Before method the list request returns nothing
        // for the student.
        ListView list = openSchedule();
        View tip = schedule().getView().findViewById(R.id.curriculumScheduleFailTip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // history is empty too; its choice returns to the main menu on the find-teacher tab
        schedule().getView().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(8000, () -> shown(CurriculumScheduleHisFragment.class) != null
                && shown(CurriculumScheduleHisFragment.class).getView().findViewById(R.id.hisCourseFailTip).getVisibility() == View.VISIBLE));
        shown(CurriculumScheduleHisFragment.class).getView().findViewById(R.id.hisCourseChoice).performClick();
        assertTrue(h.until(8000, () -> shown(IndexFindTeacherFragment.class) != null));

        // the schedule's own choice goes to the find-teacher tab as well
        openSchedule();
        schedule().getView().findViewById(R.id.curriculumScheduleChoice).performClick();
        assertTrue(h.until(8000, () -> shown(IndexFindTeacherFragment.class) != null && shown(IndexCurriculumScheduleFragment.class) == null));

        // a refused request shows the tip with the failure toast
        GlobalMap.putValue("access_token", "expired-token");
        h.top().findViewById(R.id.menu_view_curriculum_schedule).performClick();
        assertTrue(h.until(10000, () -> "数据请求失败".equals(AppHarness.lastToast())));
        assertEquals(View.VISIBLE, schedule().getView().findViewById(R.id.curriculumScheduleFailTip).getVisibility());
    }

    @Test
    public void signInPageInPlaceOfTheListsShowsTheirTipsAndEndsLoading() throws Exception {
        // One upcoming course and one past course exist on the server, so only the replaced reply
        // can explain empty lists.
        addCourse(LocalDate.now().plusDays(2).atTime(15, 0));
        addCourse(LocalDate.now().minusDays(2).atTime(15, 0));
        h.launchLoggedIn();
        // try-with-resources closes the CannedReply when the block ends, even when an assertion
        // inside fails. The canned reply is a 200 with an HTML body in place of the usual data.
        try (CannedReply signIn = new CannedReply(null, 200, "<html><body>请先登录WLAN</body></html>", false)) {
            h.top().findViewById(R.id.menu_view_curriculum_schedule).performClick();
            assertTrue(h.until(10000, () -> schedule() != null
                    && vis(schedule().getView(), R.id.curriculumScheduleFailTip) == View.VISIBLE));
            // The loading spinner must stop even though the reply could not be read as a course
            // list.
            assertEquals(View.GONE, vis(schedule().getView(), R.id.curriculumScheduleLoadingprogress));
            schedule().getView().findViewById(R.id.HeadRightView).performClick();
            assertTrue(h.until(10000, () -> shown(CurriculumScheduleHisFragment.class) != null
                    && vis(shown(CurriculumScheduleHisFragment.class).getView(), R.id.hisCourseFailTip) == View.VISIBLE));
        }
    }

    // ------------------------------------------------------------------ course history

    @Test
    public void historyListsPastCoursesByMonthAndBackReturns() {
        // Two courses 50 and 55 minutes in the past, one 40 days back and one 400 days back. The
        // last is always in an earlier year or an earlier month of this year.
        LocalDateTime now = LocalDateTime.now();
        ApiState.Course recent = addCourse(now.minusMinutes(50));
        ApiState.Course sameMonth = addCourse(now.minusMinutes(55));
        ApiState.Course older = addCourse(now.minusDays(40));
        ApiState.Course lastYear = addCourse(now.minusDays(400));

        openSchedule();
        schedule().getView().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(10000, () -> shown(CurriculumScheduleHisFragment.class) != null && hisList().getAdapter() != null));
        assertTrue(AppHarness.texts(h.top()).contains("历史课程"));
        ListView list = hisList();
        // Exactly four, because the @Before method left only this test's courses on the server.
        assertEquals(4, list.getAdapter().getCount());

        View r1 = row(list, R.id.hisCourseSubject, "(" + recent.name + ")");
        // The time and the teacher's name are joined by two spaces.
        assertEquals(recent.start.format(HM) + "  " + teacherName(), text(r1, R.id.hisCourseItemName));
        assertEquals(recent.start.toLocalDate().toString(), text(r1, R.id.hisCourseItemTime));
        assertEquals(hisMonth(recent.start), text(r1, R.id.hisCourseItemMonth));
        View r2 = row(list, R.id.hisCourseSubject, "(" + sameMonth.name + ")");
        // Whether the second row opens a new month depends on when the test runs. Run at 00:52 on
        // the first of a month, the recent course is at 00:02 and this one at 23:57 of the
        // previous month, so the month header shows.
        boolean newMonth = !sameMonth.start.format(YM).equals(recent.start.format(YM));
        assertEquals(newMonth ? View.VISIBLE : View.GONE, vis(r2, R.id.hisCourseItemMonthLay));
        assertEquals(newMonth ? View.GONE : View.VISIBLE, vis(r2, R.id.hisCourseItemShortLine));
        View r3 = row(list, R.id.hisCourseSubject, "(" + older.name + ")");
        assertEquals(View.VISIBLE, vis(r3, R.id.hisCourseItemMonthLay));
        assertEquals(hisMonth(older.start), text(r3, R.id.hisCourseItemMonth));
        View r4 = row(list, R.id.hisCourseSubject, "(" + lastYear.name + ")");
        assertEquals(lastYear.start.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(r4, R.id.hisCourseItemMonth));

        // back returns to the schedule tab
        shown(CurriculumScheduleHisFragment.class).getView().findViewById(R.id.HeadLeftView).performClick();
        assertTrue(h.until(8000, () -> shown(IndexCurriculumScheduleFragment.class) != null
                && shown(CurriculumScheduleHisFragment.class) == null));
    }

    @Test
    public void historyRowAfterACourseWithoutStartTimeStillDraws() {
        addCourse(LocalDateTime.now().minusDays(1));
        ApiState.Course second = addCourse(LocalDateTime.now().minusDays(2));

        openSchedule();
        schedule().getView().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(10000, () -> shown(CurriculumScheduleHisFragment.class) != null && hisList().getAdapter() != null));
        ListView list = hisList();
        // the newer course as a reply without its start time: the next row still draws, under its month
        ((OwnerCourseResult) list.getAdapter().getItem(0)).setStart_time("");
        View next = list.getAdapter().getView(1, null, list);
        assertEquals(second.start.toLocalDate().toString(), text(next, R.id.hisCourseItemTime));
        assertEquals(View.VISIBLE, vis(next, R.id.hisCourseItemMonthLay));
        assertEquals(hisMonth(second.start), text(next, R.id.hisCourseItemMonth));
    }

    // ------------------------------------------------------------------ cancel a course

    @Test
    public void cancelCourseAfterConfirmReloadsWithoutIt() {
        // Two courses on different days, so after the cancel exactly one row should remain.
        ApiState.Course gone = addCourse(LocalDate.now().plusDays(2).atTime(15, 0));
        ApiState.Course kept = addCourse(LocalDate.now().plusDays(3).atTime(15, 0));

        ListView list = openSchedule();
        confirmCancel(list, gone);
        assertTrue(h.until(10000, () -> "删除成功".equals(AppHarness.lastToast())));
        // The list reloads after the success toast, so the check polls until the adapter holds one
        // row.
        assertTrue(h.until(10000, () -> list.getAdapter().getCount() == 1));
        assertNotNull(courseRow(list, kept));
        // Checks the server side too: the cancelled cid is gone from the shared state.
        synchronized (state()) {
            assertFalse(state().courses.containsKey(gone.cid));
        }
    }

    @Test
    public void cancelRefusedByTheServerShowsItsReason() {
        // A course only ten minutes away, which the server refuses to cancel, and a second course
        // used for the missing-course reply.
        ApiState.Course soon = addCourse(LocalDateTime.now().plusMinutes(10));
        ApiState.Course removed = addCourse(LocalDate.now().plusDays(2).atTime(16, 0));

        ListView list = openSchedule();
        confirmCancel(list, soon);
        assertTrue(h.until(10000, () -> "课程即将开始，不能删除".equals(AppHarness.lastToast())));
        synchronized (state()) {
            assertTrue(state().courses.containsKey(soon.cid));
            // Deletes the second course on the server only. Its row is still in the list, so
            // cancelling it gets the "not found" reply.
            state().courses.remove(removed.cid);
        }
        confirmCancel(list, removed);
        assertTrue(h.until(10000, () -> "该课程不存在或已删除".equals(AppHarness.lastToast())));
    }

    // ------------------------------------------------------------------ choose the course for the device

    @Test
    public void chooseCourseWritesRoomAndOpensRemoteControl() {
        // Binds a fresh serial to the student's token, with a device token of "dt" + serial,
        // before the app logs in.
        String serial = DeviceSide.newSerial();
        String dToken = "dt" + serial;
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, dToken);
        ApiState.Course other = addCourse(LocalDate.now().plusDays(1).atTime(18, 30));
        ApiState.Course c = addCourse(LocalDate.now().plusDays(2).atTime(18, 30));

        openPersonalWithDevice(serial);
        h.top().findViewById(R.id.rightRemote).performClick();
        assertTrue(h.until(8000, () -> h.top() instanceof ChoiceCourseActivity));
        Activity choice = h.top();
        RecyclerView courses = (RecyclerView) choice.findViewById(R.id.choice_course_activity_recyclerview);
        // The choice list loads after the activity opens, so the test polls until the course's
        // "teacher(name)" label appears.
        assertTrue(h.until(10000, () -> AppHarness.texts(choice).contains(teacherName() + "(" + c.name + ")")));
        assertTrue(AppHarness.texts(choice).contains(teacherName() + "(" + other.name + ")"));

        // Joining with nothing checked shows a toast and keeps the user on the choice screen.
        choice.findViewById(R.id.choice_course_activity_textview_join).performClick();
        assertEquals("请选择课程！", AppHarness.lastToast());
        assertTrue(h.top() instanceof ChoiceCourseActivity);

        // one course is checked at a time
        courses.getChildAt(0).performClick();
        h.settle(300);
        courses.getChildAt(1).performClick();
        h.settle(300);
        assertFalse(checkbox(courses, 0).isChecked());
        assertTrue(checkbox(courses, 1).isChecked());
        choice.findViewById(R.id.choice_course_activity_textview_join).performClick();
        assertTrue(h.until(8000, () -> h.top() instanceof RemoteControlActivity));

        // The room record the app writes for the device: room, cid, both user ids, the token, the
        // names and the start as "MM-dd HH:mm". local_name is the teacher's name and remote_name
        // is the student's realname.
        assertEquals(DeviceSide.map("room_id", c.roomId, "cid", String.valueOf(c.cid), "local_user", String.valueOf(STUDENT),
                "remote_user", String.valueOf(TEACHER), "local_role", "presenter", "access_token", GlobalMap.getValue("access_token", false),
                "course_name", c.name, "local_name", teacherName(), "remote_name", state().accounts.get(STUDENT).realname,
                "course_date", c.start.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))), DeviceSide.read("hardware/" + serial + "/room"));
        // The app also registers the device under the classroom's student entry, keyed by the
        // student's id.
        assertEquals(DeviceSide.map("d_token", dToken, "stu_device_id", serial),
                DeviceSide.read("classroom/" + c.roomId + "/students/" + STUDENT));
    }

    @Test
    public void aFailedRefreshEmptiesTheCourseChoiceSafely() {
        String serial = DeviceSide.newSerial();
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);
        addCourse(LocalDate.now().plusDays(1).atTime(18, 30));
        addCourse(LocalDate.now().plusDays(2).atTime(18, 30));

        openPersonalWithDevice(serial);
        h.top().findViewById(R.id.rightRemote).performClick();
        assertTrue(h.until(8000, () -> h.top() instanceof ChoiceCourseActivity));
        ChoiceCourseActivity choice = (ChoiceCourseActivity) h.top();
        RecyclerView courses = (RecyclerView) choice.findViewById(R.id.choice_course_activity_recyclerview);
        assertTrue(h.until(10000, () -> courses.getChildCount() == 2));

        // the token has expired on the server by the time the list is pulled down again
        Map<String, LocalDateTime> expiry = ReflectionHelpers.getField(state(), "tokenExpiry");
        String token = (String) GlobalMap.getValue("access_token", false);
        // Map.put returns the previous expiry, which the finally block restores so later tests
        // keep a working token.
        LocalDateTime until = expiry.put(token, LocalDateTime.now().minusMinutes(1));
        try {
            choice.onRefresh();
            // The result of this wait is not asserted; the settle, the clicks and the final assert
            // carry the check.
            h.until(3000, () -> courses.getChildCount() == 0);
            h.settle(500);
            // Clicks any rows still laid out, to check that tapping the emptied list raises no
            // error before the count is asserted.
            for (int i = 0; i < courses.getChildCount(); i++) {
                courses.getChildAt(i).performClick();
            }
            assertEquals(0, courses.getChildCount());
        } finally {
            expiry.put(token, until);
        }
    }

    @Test
    public void courseChoiceLabelsTodaysFirstCourseToday() {
        String serial = DeviceSide.newSerial();
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);
        LocalDateTime now = LocalDateTime.now();
        // The same rule as the first test: two hours ahead if that is still today, else 23:59
        // today. The second course is a day later.
        addCourse(now.plusHours(2).toLocalDate().equals(now.toLocalDate()) ? now.plusHours(2) : now.toLocalDate().atTime(23, 59));
        addCourse(now.plusDays(1));

        openPersonalWithDevice(serial);
        h.top().findViewById(R.id.rightRemote).performClick();
        assertTrue(h.until(8000, () -> h.top() instanceof ChoiceCourseActivity));
        RecyclerView courses = (RecyclerView) h.top().findViewById(R.id.choice_course_activity_recyclerview);
        assertTrue(h.until(10000, () -> courses.getChildCount() == 2));
        // The first child, today's course, carries the "今天" label in its item text.
        assertEquals("今天", text(courses.getChildAt(0), R.id.choice_course_activity_recyclerview_item_textview));
    }

    // ------------------------------------------------------------------ remote control

    @Test
    public void remoteControlRunsTheClassOnTheDevice() {
        String serial = DeviceSide.newSerial();
        String dt = "dt" + serial;
        // Every device path for this serial shares this prefix.
        String hw = "hardware/" + serial + "/";
        String room = "room" + serial;
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, dt);
        // The room record is written before the remote control opens. The test then checks that
        // its details stay hidden until the device reports online.
        DeviceSide.write(hw + "room", DeviceSide.map("room_id", room, "remote_user", String.valueOf(TEACHER),
                "remote_name", "李小明", "course_date", "03-07 14:30"));

        RemoteControlActivity rc = openRemoteControl(serial);
        TextView info = (TextView) rc.findViewById(R.id.remote_control_activity_textview_course_info);
        TextView state = (TextView) rc.findViewById(R.id.remote_cntrol_activity_textview_get_class);
        TextView time = (TextView) rc.findViewById(R.id.remote_cntrol_activity_textview_time);
        h.settle(500);
        assertFalse(info.getText().toString().contains("03-07"));

        // the device comes online
        DeviceSide.write(hw + "state/network", dt + "_connected");
        assertTrue(h.until(5000, () -> "李小明  03-07 14:30".equals(info.getText().toString())));
        assertEquals("开始上课", state.getText().toString());
        // The label's text must reach a contrast ratio of at least 3 against its own background
        // colour.
        assertTrue("开始上课 readable", contrast(state) >= 3);

        rc.findViewById(R.id.remote_cntrol_activity_imageview_get_class).performClick();
        // The join value is asserted right after the click, with no wait, so the write happens
        // during the click itself.
        assertEquals(dt + "_join", DeviceSide.read(hw + "state/classstate"));
        assertEquals("正在连接课堂…", state.getText().toString());

        // the classroom connects ten minutes ago: the class runs with a ticking timer
        DeviceSide.write("classroom/" + room + "/common/connectedtime", System.currentTimeMillis() / 1000 - 600);
        assertTrue(h.until(5000, () -> "正在上课".equals(state.getText().toString())));
        assertTrue("正在上课 readable", contrast(state) >= 3);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("00:10:0"));
        String first = time.getText().toString();
        // Proves the timer ticks: within four seconds its text must change.
        assertTrue(h.until(4000, () -> !first.equals(time.getText().toString())));

        // The four scene buttons in order. Button n writes the device token plus "_n" to
        // local_scene.
        int[] scenes = {R.id.remote_cntrol_activity_textview_1, R.id.remote_cntrol_activity_textview_2,
                R.id.remote_cntrol_activity_textview_3, R.id.remote_cntrol_activity_textview_4};
        for (int n = 1; n <= 4; n++) {
            rc.findViewById(scenes[n - 1]).performClick();
            h.settle(100);
            assertEquals(dt + "_" + n, DeviceSide.read(hw + "control/local_scene"));
            // Only scene 3 also writes 3 to the teacher's remote_scene in the classroom.
            if (n == 3) {
                assertEquals(3, DeviceSide.read("classroom/" + room + "/users/" + TEACHER + "/control/remote_scene"));
            }
        }
        rc.findViewById(R.id.remote_cntrol_activity_textview_power).performClick();
        assertEquals(dt + "_off", DeviceSide.read(hw + "control/power"));

        SeekBar volume = (SeekBar) rc.findViewById(R.id.remote_cntrol_activity_seekbar_volume);
        // Taps three quarters of the way along the bar. The resulting progress depends on the
        // bar's max, so it is read back rather than assumed.
        tap(volume, volume.getWidth() * 3 / 4);
        int p = volume.getProgress();
        assertTrue(p > 0);
        assertEquals(dt + "_" + p, DeviceSide.read(hw + "control/volume"));
        h.settle(200);
        rc.findViewById(R.id.remote_cntrol_activity_textview_volume_add).performClick();
        // The plus button raises the written volume by one and the minus button lowers it by one.
        // After one of each, the bar is back at p.
        assertEquals(dt + "_" + (p + 1), DeviceSide.read(hw + "control/volume"));
        h.settle(200);
        rc.findViewById(R.id.remote_cntrol_activity_textview_volume_mimus).performClick();
        assertEquals(dt + "_" + p, DeviceSide.read(hw + "control/volume"));
        assertEquals(p, volume.getProgress());

        // the class ends: the course can be changed again
        DeviceSide.write("classroom/" + room + "/common/connectedtime", "");
        assertTrue(h.until(5000, () -> "开始上课".equals(state.getText().toString())));
        assertEquals(View.GONE, time.getVisibility());
        View modify = rc.findViewById(R.id.remote_control_activity_textview_modify_course);
        assertEquals(View.VISIBLE, modify.getVisibility());
        modify.performClick();
        // Changing the course first writes "_unjoin" for the device, then returns to the choice
        // screen.
        assertEquals(dt + "_unjoin", DeviceSide.read(hw + "state/classstate"));
        assertTrue(h.until(5000, () -> h.top() instanceof ChoiceCourseActivity));
    }

    @Test
    public void remoteControlClosesWhenTheDeviceDisconnects() {
        String serial = DeviceSide.newSerial();
        String dt = "dt" + serial;
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, dt);
        DeviceSide.write("hardware/" + serial + "/room", DeviceSide.map("room_id", "room" + serial, "remote_name", "李小明",
                "course_date", "03-07 14:30"));
        // The device is already marked disconnected before the remote control opens.
        DeviceSide.write("hardware/" + serial + "/state/network", dt + "_disconnected");

        RemoteControlActivity rc = openRemoteControl(serial);
        // The app shows a one-button dialog instead of the course info; pressing its button
        // finishes the activity.
        assertTrue(h.until(5000, () -> DeviceSide.dialogTexts().contains("硬件设备已断开连接，遥控器不可用。")));
        assertFalse(AppHarness.texts(rc).contains("李小明  03-07 14:30"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_one_btn_layout_button).performClick();
        assertTrue(rc.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyy-MM");

    private static ApiState state() {
        return ApiServer.shared().state;
    }

    /**
     * Adds one course for STUDENT with TEACHER and records it in added for clean-up. Seconds and
     * nanos are dropped, so HH:mm text and the dates the tests compare match what rows show. The
     * course lasts 45 minutes and copies the teacher's price.
     */
    private ApiState.Course addCourse(LocalDateTime start) {
        ApiState.Course c = new ApiState.Course();
        c.cid = NEXT_CID.getAndIncrement();
        c.suid = STUDENT;
        c.tuid = TEACHER;
        c.name = "钢琴" + c.cid;
        c.start = start.withSecond(0).withNano(0);
        c.end = c.start.plusMinutes(45);
        c.roomId = "room" + c.cid;
        synchronized (state()) {
            c.price = state().accounts.get(TEACHER).price;
            state().courses.put(c.cid, c);
        }
        added.add(c);
        return c;
    }

    private static String teacherName() {
        synchronized (state()) {
            return state().accounts.get(TEACHER).name;
        }
    }

    /** Logs in, opens the schedule tab and waits for its list to load; returns the list. */
    private ListView openSchedule() {
        // Launches only when the top activity is not a FragmentActivity. A second call within one
        // test, as in the no-courses test, reuses the running main screen.
        if (!(h.top() instanceof FragmentActivity)) {
            h.launchLoggedIn();
        }
        h.top().findViewById(R.id.menu_view_curriculum_schedule).performClick();
        // Waits until the fragment exists, has a view and has hidden its spinner. The short settle
        // then lets the list lay out its rows.
        assertTrue(h.until(10000, () -> schedule() != null && schedule().getView() != null
                && schedule().getView().findViewById(R.id.curriculumScheduleLoadingprogress).getVisibility() == View.GONE));
        h.settle(300);
        return (ListView) schedule().getView().findViewById(R.id.curriculumScheduleList);
    }

    /** Logs in and opens the personal tab once the app has stored the bound device. */
    private void openPersonalWithDevice(String serial) {
        h.launchLoggedIn();
        // The app saves the bound serial in its preferences after logging in; the device screens
        // need it, so the test waits for it.
        assertTrue(h.until(10000, () -> serial.equals(SharedPreferencesUtil.readSharedPreferences("serial_number"))));
        h.top().findViewById(R.id.menuViewPersonal).performClick();
        h.settle(500);
    }

    /** The contrast ratio of the label's text colour on its own background colour. */
    private static double contrast(TextView label) {
        // The ratio of the lighter luminance plus 0.05 to the darker plus 0.05. White on black
        // gives 1.05 / 0.05 = 21, and equal colours give 1. The background must be a
        // ColorDrawable, or the cast throws.
        float text = Color.luminance(label.getCurrentTextColor());
        float back = Color.luminance(((ColorDrawable) label.getBackground()).getColor());
        return (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05);
    }

    /** "遥控器" on the personal home, with the device in a room, opens the remote control. */
    private RemoteControlActivity openRemoteControl(String serial) {
        // The device tests bind and seed the room first; this helper then takes the same path the
        // user does.
        openPersonalWithDevice(serial);
        h.top().findViewById(R.id.rightRemote).performClick();
        assertTrue(h.until(8000, () -> h.top() instanceof RemoteControlActivity));
        return (RemoteControlActivity) h.top();
    }

    /** A row's "更多", the popup's confirm, then the dialog's "确认". */
    private void confirmCancel(ListView list, ApiState.Course c) {
        View row = courseRow(list, c);
        row.findViewById(R.id.curriculumScheduleOther).performClick();
        // The "更多" popup is fetched as the application's most recent popup window.
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.curriculumSchedulPopoConfirm).performClick();
        h.settle(200);
        // The confirmation text must be showing before its confirm button is pressed.
        assertTrue(DeviceSide.dialogTexts().contains("您确认要取消该课程？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.commonMesaageConfirm).performClick();
    }

    private static CheckBox checkbox(RecyclerView list, int position) {
        // position counts laid-out child views, not adapter positions.
        return (CheckBox) list.getChildAt(position).findViewById(R.id.choice_course_activity_recyclerview_item_checkbox);
    }

    private ListView hisList() {
        return (ListView) shown(CurriculumScheduleHisFragment.class).getView().findViewById(R.id.hisCourseListView);
    }

    private IndexCurriculumScheduleFragment schedule() {
        return shown(IndexCurriculumScheduleFragment.class);
    }

    private <T extends Fragment> T shown(Class<T> cls) {
        // The fragment lookup is delegated to DeviceSide.shown against the current top activity.
        return DeviceSide.shown(h.top(), cls);
    }

    private View courseRow(ListView list, ApiState.Course c) {
        // A schedule row is identified by its label, the teacher's name followed by the course
        // name in parentheses.
        return row(list, R.id.curriculumScheduleTeacNameSubject, teacherName() + "(" + c.name + ")");
    }

    private static int vis(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    /** The row of the list whose TextView textId reads text, scrolled into view when needed. */
    private View row(ListView list, int textId, String text) {
        // Checks the laid-out children first, then scrolls to the next adapter position and
        // settles before checking again. After one pass through every position, it throws.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (text.equals(text(child, textId))) {
                    return child;
                }
            }
            list.setSelection(position);
            h.settle(100);
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String countdown(int minutes) {
        // Whole hours and the leftover minutes: 125 gives "距离上课还有2小时5分".
        return "距离上课还有" + minutes / 60 + "小时" + minutes % 60 + "分";
    }

    private static String monthText(LocalDateTime t) {
        // A course in the current year-month shows "MM月"; any other month shows "yyyy年MM月".
        return t.format(YM).equals(LocalDateTime.now().format(YM)) ? t.format(DateTimeFormatter.ofPattern("MM月"))
                : t.format(DateTimeFormatter.ofPattern("yyyy年MM月"));
    }

    /**
     * History month label: "本月" for the current month, "MM月" for another month this year, and the
     * year plus "年" in front for any other year.
     */
    private static String hisMonth(LocalDateTime t) {
        LocalDateTime now = LocalDateTime.now();
        if (t.format(YM).equals(now.format(YM))) {
            return "本月";
        }
        return (t.getYear() == now.getYear() ? "" : t.getYear() + "年") + t.format(DateTimeFormatter.ofPattern("MM月"));
    }

    /** Whether the drawable is a bitmap in the seeded teacher's colour (#E57373). */
    private static boolean isTeacherRed(Drawable d) {
        // Any drawable that is not a bitmap, such as a placeholder, counts as not loaded.
        if (!(d instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Samples only the centre pixel. The seeded colour #E57373 has red 229, above 0xC8 (200),
        // and blue 115, below 0xA0 (160), so it passes the test below.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 0xC8 && Color.blue(c) < 0xA0;
    }

    /** A finger's tap on the view at x. */
    private void tap(View v, float x) {
        // Sends a down and an up at the same x, mid-height, 50 ms apart. The settle then lets the
        // listeners run before the caller reads the result.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        h.settle(100);
    }
}
