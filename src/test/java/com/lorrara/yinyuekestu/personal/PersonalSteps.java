package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.personal.IndexPersonalFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertTrue;

/**
 * Test-only steps shared by the personal-tab tests: the app started logged in on the "我的" tab, fragment and
 * view lookups, taps, and what the stand-in knows (the seeded student, the last code it sent).
 */
class PersonalSteps {

    /**
     * The seeded student's uid. student() looks it up among the server's accounts, and the wallet
     * tests filter flows by it.
     */
    static final int UID = 1001;

    final AppHarness h = new AppHarness();

    PersonalSteps() {
        // A new app process starts without a cached head image id, on a device with its storage mounted.
        CacheObject.stu_fid = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * After a test: the app's statics outlive it in this JVM, so the tab this test left open is forgotten, as a
     * new process would (the next start shows the first tab again).
     */
    static void endProcess() {
        GlobalMap.removeValue("current_sub_fragment");
        // Cleared here as well, because the constructor only clears it when a later test builds a
        // new PersonalSteps.
        CacheObject.stu_fid = null;
    }

    static ApiState state() {
        return ApiServer.shared().state;
    }

    static ApiState.Account student() {
        // Null if the server has no account with this uid, so openMine fails on realname rather
        // than on a missing row.
        return state().accounts.get(UID);
    }

    /** Starts the app logged in and opens the "我的" tab, waiting for the student's data on it. */
    Activity openMine() {
        Activity main = h.launchLoggedIn();
        main.findViewById(R.id.menuViewPersonal).performClick();
        // An attached fragment alone is not enough: the student's realname among the shown texts
        // proves the data reached it.
        assertTrue("personal home loaded", h.until(10000, () -> fragment(main, IndexPersonalFragment.class) != null
                && AppHarness.texts(main).contains(student().realname)));
        return main;
    }

    /** The added fragment of that class in the activity, or null. */
    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // Only a fragment that is attached and has its view counts. A detached one still
            // listed, or one not yet inflated, would make view() fail on getView().
            if (cls.isInstance(f) && f.isAdded() && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Waits for the fragment of that class to show in the top activity and returns it. */
    <T extends Fragment> T await(Class<T> cls) {
        assertTrue(cls.getSimpleName() + " shown", h.until(10000, () -> fragment(h.top(), cls) != null));
        // Looked up again after the wait, on whatever activity is on top by then.
        return fragment(h.top(), cls);
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    void click(Fragment f, int id) {
        view(f, id).performClick();
        h.settle(200);
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /** Toasts already matched by toast(). */
    private int toastsSeen;

    /** Runs until a toast reading text shows (after those matched before); fails otherwise. */
    void toast(String text) {
        List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        assertTrue("toast \"" + text + "\" (last: " + AppHarness.lastToast() + ")", h.until(10000, () -> {
            // Starts after the toasts already matched, so one toast never satisfies two calls. The
            // same text shown twice needs two calls.
            for (int i = toastsSeen; i < shown.size(); i++) {
                if (text.equals(ReflectionHelpers.getField(Shadows.shadowOf(shown.get(i)), "text"))) {
                    // Also skips the non-matching toasts before this one, so a later call cannot
                    // match them.
                    toastsSeen = i + 1;
                    return true;
                }
            }
            return false;
        }));
    }

    static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A finger tap in the middle of the view. */
    void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // The centre in the view's own coordinates: a 200 x 80 view is tapped at (100, 40).
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        // Up 50 ms after down, well under the long-press timeout, so the view sees a plain tap.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        h.settle(600);
    }

    /** Another app (camera, gallery) covers the activity and returns with a result, as Android does it. */
    void returnFromOtherApp(Activity activity, Intent request, int resultCode, Intent data) {
        Instrumentation instrumentation = new Instrumentation();
        // Pause, then the result, then resume: Android delivers onActivityResult just before
        // onResume, so the activity handles the data while it is paused.
        instrumentation.callActivityOnPause(activity);
        h.settle(100);
        Shadows.shadowOf(activity).receiveResult(request, resultCode, data);
        instrumentation.callActivityOnResume(activity);
        h.settle(300);
    }

    /** The stand-in's JSON reply to a GET with the app's current token (what the app reads from it). */
    static JSONObject apiGet(String path) throws Exception {
        String token = (String) GlobalMap.getValue("access_token", false);
        // Adds "&" when the path already has a query: "/v1/x?page=2" becomes
        // "/v1/x?page=2&access_token=…".
        URL url = new URL(ApiServer.shared().baseUrl() + path + (path.contains("?") ? "&" : "?") + "access_token=" + token);
        try (InputStream in = url.openStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
