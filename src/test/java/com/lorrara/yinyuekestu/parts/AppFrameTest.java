package com.lorrara.yinyuekestu.parts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalBasicInfoHomeActivity;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.AppEnterFragment;
import com.lorrara.yinyuekestu.fragment.curriculumschedule.IndexCurriculumScheduleFragment;
import com.lorrara.yinyuekestu.fragment.findteacher.IndexFindTeacherFragment;
import com.lorrara.yinyuekestu.fragment.personal.IndexPersonalFragment;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's frame: the application from the manifest, the launcher, and the main menu's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    private final AppHarness app = new AppHarness();

    /** The manifest's application starts, counts the launch and sets up the image loader. */
    @Test
    public void applicationStartsFromTheManifest() {
        LorraRaSApplication application = (LorraRaSApplication) RuntimeEnvironment.getApplication();
        assertSame(application, LorraRaSApplication.getInstance());
        // The counter is 1 after the runner's own start of the application. Calling onCreate again
        // below must raise it to exactly 2.
        assertEquals(1, SharedPreferencesUtil.readSharedPreferencesInt("run_times"));
        assertTrue(ImageLoader.getInstance().isInited());

        // the loader is a JVM-wide singleton: take it down and start the process again
        ImageLoader.getInstance().destroy();
        // This calls onCreate directly, standing in for a new process. It must set up the loader
        // again after the loader was destroyed.
        application.onCreate();
        assertEquals(2, SharedPreferencesUtil.readSharedPreferencesInt("run_times"));
        assertTrue(ImageLoader.getInstance().isInited());
    }

    /** With no saved login, the launcher's splash gives way to the entry chooser. */
    @Test
    public void launcherReachesTheEntryChooser() {
        Activity login = app.launch();
        assertTrue(login instanceof LoginActivity);
        // The splash takes a while, so the test waits up to 15 s for both entry buttons.
        PartsUi.await(app, login, 15000, () -> PartsUi.shows(login, "注册") && PartsUi.shows(login, "登录"));
        assertTrue(page(login, R.id.loginContain) instanceof AppEnterFragment);
    }

    /**
     * Logged in, each main tab opens its page. A page asked for with a token the
     * server doesn't know is refused (401) and the user is told to log in again.
     */
    @Test
    public void mainTabsOpenAndARefusedTokenAsksForLoginAgain() {
        Activity menu = app.launchLoggedIn();
        assertTrue(menu instanceof MainMenuActicity);
        PartsUi.tab(menu, 0);
        // The list has loaded only when both teachers' names are shown.
        PartsUi.await(app, menu, 15000, () -> PartsUi.shows(menu, "王雅琴") && PartsUi.shows(menu, "陈志远"));
        assertTrue(page(menu, R.id.main_menu_content_sub_container) instanceof IndexFindTeacherFragment);

        PartsUi.tab(menu, 1);
        PartsUi.await(app, menu, 5000, () -> PartsUi.shows(menu, "我的课程"));
        assertTrue(page(menu, R.id.main_menu_content_sub_container) instanceof IndexCurriculumScheduleFragment);

        PartsUi.tab(menu, 2);
        PartsUi.await(app, menu, 5000, () -> PartsUi.shows(menu, "修改资料") && PartsUi.shows(menu, "遥控器"));
        assertTrue(page(menu, R.id.main_menu_content_sub_container) instanceof IndexPersonalFragment);

        // The real token is kept so the finally block can put it back for the rest of the test and
        // for the harness.
        Object token = GlobalMap.getValue("access_token", false);
        // The server does not know this token, so the next page request gets a 401.
        GlobalMap.putValue("access_token", "parts-unknown-token");
        try {
            PartsUi.tab(menu, 0);
            PartsUi.await(app, menu, 15000, () -> PartsUi.toasted("登录已失效，请重新登录"));
            assertTrue(page(menu, R.id.main_menu_content_sub_container) instanceof IndexFindTeacherFragment);
            // The fail tip is shown in place of the list.
            assertEquals(View.VISIBLE, menu.findViewById(R.id.teacher_list_fail_tip).getVisibility());
        } finally {
            GlobalMap.putValue("access_token", token);
        }
    }

    /** Denying the storage and camera permissions does not bring their dialog straight back. */
    @Test
    public void deniedPermissionsAreNotAskedAgainAsTheDialogCloses() {
        app.launchLoggedIn();
        // A second menu is built directly so its lifecycle can be driven one step at a time.
        // Setting it up makes the permission request.
        ActivityController<MainMenuActicity> menu = Robolectric.buildActivity(MainMenuActicity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(menu.get()).getLastRequestedPermission();
        // The result below must be delivered with this same request code.
        assertEquals(50, asked.requestCode);
        // the dialog pauses the screen; the user denies and the screen resumes
        menu.pause();
        // There is one DENIED entry for each requested permission.
        menu.get().onRequestPermissionsResult(50, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        menu.resume();
        // The same request object means no new request was made when the screen resumed.
        assertSame(asked, shadowOf(menu.get()).getLastRequestedPermission());
        // The menu is taken down so it does not linger into later tests.
        menu.pause().stop().destroy();
    }

    /** A top-level fragment is its own root; an activity result reaches each top-level fragment. */
    @Test
    public void topFragmentsAreTheirOwnRootAndEachGetsActivityResults() {
        Activity menu = app.launchLoggedIn();
        // This takes the fragment in the outer container, not the sub-container that the tabs
        // swap.
        BaseFragment main = (BaseFragment) page(menu, R.id.main_menu_content_container);
        assertSame(main, main.getRootFragment());

        FragmentActivity profile = (FragmentActivity) app.start(new Intent(AppHarness.app(), PersonalBasicInfoHomeActivity.class));
        app.settle(300);
        ResultFragment second = new ResultFragment();
        // commitNow adds the fragment at once, with no container, so it is a top-level fragment of
        // the profile activity.
        profile.getSupportFragmentManager().beginTransaction().add(second, "second").commitNow();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Code 7 must come back unchanged to the fragment that asked, not just to the activity.
        second.startActivityForResult(pick, 7);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(7, second.requestCode);
    }

    /** A second top-level fragment that asks for a result. */
    public static class ResultFragment extends BaseFragment {
        /**
         * The field stays -1 until a result arrives, so reading 7 proves that the result was
         * delivered.
         */
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Gives the fragment now in that container, or null.
     */
    private static Fragment page(Activity activity, int containerId) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
    }
}
