package com.lorrara.yinyuekestu.parts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;

/** Small view helpers for the parts tests: find shown views and click them as a user would. */
final class PartsUi {

    private PartsUi() {
    }

    /** The shown TextView with exactly this text, or null. */
    static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Views that are not shown, and their subtrees, are skipped. The first match in depth-first
     * order is returned.
     */
    private static TextView find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        // The whole text must match exactly. Partial text does not count.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return text(activity, text) != null;
    }

    /** Clicks the shown text, or the nearest parent that takes the click (a head button, a row). */
    static void clickText(Activity activity, String text) {
        View v = text(activity, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text + " in " + AppHarness.texts(activity));
        }
        // Climbs to the first ancestor that has a click listener. If none has one, the topmost
        // View is clicked, and that may do nothing.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Opens one of the main menu's tabs: 0 找老师, 1 课程表, 2 我的. */
    static void tab(Activity menu, int index) {
        // An index outside 0 to 2 throws an ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.menu_view_find_teacher, R.id.menu_view_curriculum_schedule, R.id.menuViewPersonal};
        menu.findViewById(ids[index]).performClick();
    }

    /** Runs the app until the condition holds; fails with what the screen shows if it doesn't. */
    static void await(AppHarness app, Activity screen, long ms, BooleanSupplier condition) {
        // On timeout the error lists the screen's texts and the last toast, to show where the flow
        // stopped.
        if (!app.until(ms, condition)) {
            throw new AssertionError("timed out on " + screen.getClass().getSimpleName() + " showing "
                    + AppHarness.texts(screen) + ", last toast " + AppHarness.lastToast());
        }
    }

    static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }
}
