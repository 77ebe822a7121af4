/*
 * Drives the remote-control screen through the realtime database client, writing device-side
 * values with new Wilddog references and checking what the screen shows in answer. The first test
 * reaches the remote from the personal tab by way of course choice; the second seeds the device's
 * room nodes and opens the remote directly. Both then pause and stop the remote, write again, and
 * check that nothing on screen changes. Each run builds its serial and device token from
 * System.nanoTime, so its database paths are its own. The course the first test adds to the shared
 * ApiServer state is removed again under the state's lock.
 */
package com.lorrara.yinyuekestu.parts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wilddog.client.Wilddog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ChoiceCourseActivity;
import com.lorrara.yinyuekestu.activity.RemoteControlActivity;
import com.lorrara.yinyuekestu.device.DeviceSide;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The realtime-database client as the app uses it for the classroom device. The personal
 * centre, the course choice and the remote control each build their references with another
 * placeholder host; the test plays the device side with yet another.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeDbTest {

    private final AppHarness app = new AppHarness();

    @Test
    public void remoteControlHearsTheDeviceUntilItStops() {
        // A fresh serial per run gives this test its own hardware node, so values left by earlier
        // runs are not read back.
        String serial = "SN-parts-" + System.nanoTime();
        String dToken = "dt" + System.nanoTime();
        String device = "https://your-app-id.wilddogio.com/hardware/" + serial;
        // The course goes into the shared state before the app launches and is taken out again in
        // the finally block.
        ApiState.Course course = addCourseStartingSoon();
        // Stays null until the join button has started the remote, so the finally block destroys
        // only a controller that was built.
        ActivityController<RemoteControlActivity> remote = null;
        try {
            Activity menu = app.launchLoggedIn();
            SharedPreferencesUtil.writeSharedPreferences("serial_number", serial);
            // Every value written to the device nodes below is prefixed with this token, as in
            // "dt…_connected".
            SharedPreferencesUtil.writeSharedPreferences("d_token", dToken);

            // a new device has no room/room_id: the single read answers null, so course choice opens
            PartsUi.tab(menu, 2);
            PartsUi.await(app, menu, 5000, () -> PartsUi.shows(menu, "遥控器"));
            menu.findViewById(R.id.rightRemote).performClick();
            PartsUi.await(app, menu, 5000, () -> app.top() instanceof ChoiceCourseActivity);
            Activity choice = app.top();

            // The course list row reads teacher, then course name in parentheses, e.g.
            // "陈志远(小提琴900000)".
            String row = "陈志远(" + course.name + ")";
            PartsUi.await(app, choice, 15000, () -> PartsUi.shows(choice, row));
            PartsUi.clickText(choice, row);
            choice.findViewById(R.id.choice_course_activity_textview_join).performClick();
            // The test builds the started remote itself from this intent, keeping the controller
            // so that it can pause and stop the screen later.
            Intent next = shadowOf(choice).getNextStartedActivity();
            assertEquals(RemoteControlActivity.class.getName(), next.getComponent().getClassName());
            remote = Robolectric.buildActivity(RemoteControlActivity.class, next).setup();
            app.settle(300);
            RemoteControlActivity rc = remote.get();
            TextView classState = rc.findViewById(R.id.remote_cntrol_activity_textview_get_class);
            TextView classTime = rc.findViewById(R.id.remote_cntrol_activity_textview_time);

            // the device comes online: the remote hears it and reads what the course choice wrote
            new Wilddog(device + "/state/network").setValue(dToken + "_connected");
            // The course info must end with two spaces and the start in month-day hour:minute
            // form; the next assert requires more text before it.
            String date = course.start.format(DateTimeFormatter.ofPattern("MM-dd HH:mm"));
            PartsUi.await(app, rc, 3000, () -> text(rc, R.id.remote_control_activity_textview_course_info).endsWith("  " + date));
            assertTrue(text(rc, R.id.remote_control_activity_textview_course_info).length() > date.length() + 2);

            // the classroom (the room id the course choice wrote) starts the class
            Wilddog connected = new Wilddog("https://app-hardware.example/classroom/" + course.roomId + "/common/connectedtime");
            // The connected time is in epoch seconds, 600 before now, so the class has run ten
            // minutes.
            connected.setValue(String.valueOf(System.currentTimeMillis() / 1000 - 600));
            PartsUi.await(app, rc, 3000, () -> "正在上课".equals(classState.getText().toString()));
            assertEquals(View.VISIBLE, classTime.getVisibility());
            // Only "00:10:0" is required, because a few seconds may pass before the timer text is
            // read.
            assertTrue(classTime.getText().toString().startsWith("00:10:0"));

            // leaving the screen removes its listeners: the device going off and the class ending are not heard
            Dialog dialogBefore = ShadowDialog.getLatestDialog();
            remote.pause().stop();
            new Wilddog(device + "/state/network").setValue(dToken + "_disconnected");
            // A null value removes the connected time.
            connected.setValue(null);
            app.settle(500);
            assertSame(dialogBefore, ShadowDialog.getLatestDialog());
            assertEquals("正在上课", classState.getText().toString());
            assertEquals(View.VISIBLE, classTime.getVisibility());
        } finally {
            if (remote != null) {
                remote.destroy();
            }
            // The same lock as in addCourseStartingSoon, since the course map is shared with the
            // server.
            synchronized (ApiServer.shared().state) {
                ApiServer.shared().state.courses.remove(course.cid);
            }
        }
    }

    /** Repeated online and class-time updates leave one listener each, so stopping the remote silences them all. */
    @Test
    public void remoteControlStopsHearingAfterRepeatedUpdates() {
        String serial = "SN-parts-" + System.nanoTime();
        String dToken = "dt" + System.nanoTime();
        String device = "https://your-app-id.wilddogio.com/hardware/" + serial;
        // The classroom path is derived from the serial, matching the room_id written below.
        String room = "https://your-app-id.wilddogio.com/classroom/room-" + serial;
        app.launchLoggedIn();
        SharedPreferencesUtil.writeSharedPreferences("serial_number", serial);
        SharedPreferencesUtil.writeSharedPreferences("d_token", dToken);
        // With room_id already set, the remote has a room from the start and needs no course
        // choice.
        new Wilddog(device + "/room/room_id").setValue("room-" + serial);
        // User 2002 is the user whose classroom node is checked at the end.
        new Wilddog(device + "/room/remote_user").setValue("2002");
        ActivityController<RemoteControlActivity> remote = Robolectric.buildActivity(RemoteControlActivity.class).setup();
        try {
            RemoteControlActivity rc = remote.get();
            app.settle(300);
            // the device comes online, then reports another network; the class starts and its time is sent again
            new Wilddog(device + "/state/network").setValue(dToken + "_connected");
            app.settle(300);
            // A second network report from the same device, so a listener added on each update
            // would show here.
            new Wilddog(device + "/state/network").setValue(dToken + "_wifi");
            app.settle(300);
            Wilddog connected = new Wilddog(room + "/common/connectedtime");
            connected.setValue(String.valueOf(System.currentTimeMillis() / 1000 - 600));
            app.settle(300);
            // One second later than the first value: a repeated class-time update.
            connected.setValue(String.valueOf(System.currentTimeMillis() / 1000 - 599));
            PartsUi.await(app, rc, 3000, () -> "正在上课".equals(text(rc, R.id.remote_cntrol_activity_textview_get_class)));
            SeekBar volume = rc.findViewById(R.id.remote_cntrol_activity_seekbar_volume);
            // Read before stopping; the volume written below is this value plus 5, which a live
            // listener would move the seek bar to.
            int progress = volume.getProgress();

            remote.pause().stop();
            connected.setValue(null);
            new Wilddog(device + "/control/local_scene").setValue(dToken + "_3");
            new Wilddog(device + "/control/volume").setValue(dToken + "_" + (progress + 5));
            app.settle(500);
            assertEquals("正在上课", text(rc, R.id.remote_cntrol_activity_textview_get_class));
            assertEquals(progress, volume.getProgress());
            // The classroom's remote_scene for user 2002 must still be empty after the device's
            // local scene changed to 3.
            assertNull(DeviceSide.read("classroom/room-" + serial + "/users/2002/control/remote_scene"));
        } finally {
            remote.destroy();
        }
    }

    /**
     * Reads a view's text by id; the view must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A course of the seeded student with teacher 2002 that starts in an hour, in its own room. */
    private static ApiState.Course addCourseStartingSoon() {
        ApiState state = ApiServer.shared().state;
        synchronized (state) {
            ApiState.Course c = new ApiState.Course();
            // Takes the first free cid from 900000 upward: if 900000 and 900001 are taken, it is
            // 900002, giving the name "小提琴900002" and the room "room-parts-900002".
            c.cid = 900000;
            while (state.courses.containsKey(c.cid)) {
                c.cid++;
            }
            c.suid = 1001;
            c.tuid = 2002;
            c.name = "小提琴" + c.cid;
            c.roomId = "room-parts-" + c.cid;
            // One hour ahead, with seconds and nanoseconds zeroed, so it matches the
            // minute-precision date the remote shows.
            c.start = LocalDateTime.now().plusHours(1).withSecond(0).withNano(0);
            c.end = c.start.plusMinutes(45);
            c.price = new BigDecimal("220.00");
            state.courses.put(c.cid, c);
            return c;
        }
    }
}
