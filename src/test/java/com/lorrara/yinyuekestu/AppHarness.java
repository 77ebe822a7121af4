package com.lorrara.yinyuekestu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import stubs.api.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would under Robolectric: starts the API stand-in, launches the manifest's
 * launcher activity, follows the activities it starts, and lets the main looper and the clock run.
 */
public class AppHarness {

    static {
        ApiServer.shared();
    }

    public static final String STUDENT_MOBILE = "13800000001";
    public static final String STUDENT_PASSWORD = "student123";

    /**
     * Every controller started, oldest first. Finished ones stay in the list, and top() skips
     * them.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** A new process starts with empty in-memory state; the JVM of a test run keeps it, so it is emptied here. */
    public AppHarness() {
        try {
            // GlobalMap's map is a private static field. Reflection reaches it so that every key
            // is cleared, not only the known ones.
            java.lang.reflect.Field map = GlobalMap.class.getDeclaredField("map");
            map.setAccessible(true);
            ((java.util.Map<?, ?>) map.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // These static flags outlive a test. They are set back to false and null here.
        CacheObject.isShowUpdateNote = false;
        CacheObject.isDownLoading = false;
        CacheObject.stu_fid = null;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the MAIN/LAUNCHER activity that the manifest names. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Saves the seeded student's login, as an earlier login would, then starts the app and waits for the main menu. */
    public Activity launchLoggedIn() {
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", STUDENT_MOBILE);
        SharedPreferencesUtil.writeSharedPreferences("student_user_password", STUDENT_PASSWORD);
        launch();
        // Its result is ignored. If the menu never opens, top() returns whatever is showing and
        // the caller's check fails.
        until(20000, () -> top() instanceof MainMenuActicity);
        return top();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            // The intent must name a component. An implicit intent has a null component and fails
            // here.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so it is on
            // screen when returned.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            stack.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and the clock for up to ms milliseconds, following started activities. */
    public Activity settle(long ms) {
        // The deadline is wall-clock time. Each pass advances the main looper's clock by 50 ms, so
        // delayed posts come due.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Checked after every step, so an activity started mid-wait is created and runs its
            // own work in the next pass.
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps looping until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Runs whatever is already due once more. With ms of 0 the loop is skipped and only this
        // drains the queue.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return top();
    }

    /** Runs until the condition holds or ms milliseconds pass; returns whether it held. */
    public boolean until(long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass lets the app run about 100 ms before the check, so even a condition that
            // already holds costs one pass.
            settle(100);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        // With ms of 0 or less this is the only check.
        return condition.getAsBoolean();
    }

    private void follow() {
        // The index loop tolerates the list growing, and it also visits activities started during
        // this same pass.
        for (int i = 0; i < stack.size(); i++) {
            Intent next = shadowOf(stack.get(i).get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
        }
        // Activities started through the application context are recorded on the application, not
        // on any activity.
        Intent next = shadowOf((android.app.Application) app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        }
    }

    /** The newest activity that is not finishing. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        // When every activity is finishing, the newest is returned anyway. The result is null only
        // before any launch.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The texts of the shown TextViews in the activity's window. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the activity's window into a PNG (the build runs tests in NATIVE graphics mode). */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A fixed 480x800 size, so screenshots do not depend on the emulated display.
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file needs a directory part, because getParentFile() is null for a bare name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Duration ms(long ms) {
        return Duration.ofMillis(ms);
    }
}
