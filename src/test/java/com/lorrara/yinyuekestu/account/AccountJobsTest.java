/*
 * Drives the student app through Robolectric from its first screen while the shared API server
 * answers every request, then checks the screens, toasts and saved preferences the app leaves, as
 * well as the server's own ApiState. Each test starts with GlobalMap and CacheObject cleared,
 * launches through the harness and steers the UI only through the click, type and wait helpers at
 * the bottom. The click helper clears recorded toasts first, so a later toast check sees only what
 * that click caused. Tests that need an account of their own create one in ApiState instead of
 * changing the seeded student. Tests that publish a newer version have it reset afterwards,
 * because the server state outlives each test.
 */
package com.lorrara.yinyuekestu.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.CannedReply;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.Sms;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalSetupHomeActivity;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.RegisterFragment;
import com.lorrara.yinyuekestu.service.UpdateAPKLoadingService;
import com.lorrara.yinyuekestu.util.FileUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Random;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs from the app's start (LoginActivity) against the API stand-in: start, log in with a password
 * or an SMS code, register, reset a forgotten password, the update check, network change and log out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The seeded student whose uid the server reports as "1001" in the assertions below.
     */
    private static final String STUDENT = AppHarness.STUDENT_MOBILE;
    private static final String STUDENT_PW = AppHarness.STUDENT_PASSWORD;
    /**
     * Shared by freshMobile and newStudent; collisions with existing accounts are resolved by
     * their loops, not by the seed.
     */
    private static final Random RANDOM = new Random();

    private final AppHarness h = new AppHarness();
    /**
     * The server's live state, read and changed under its own lock because the server answers on
     * other threads.
     */
    private ApiState state;

    @Before
    public void freshProcess() {
        state = ApiServer.shared().state;
        // GlobalMap and CacheObject are process-wide; each test starts the app as a new process does.
        for (String key : new String[]{"begin_fragment", "exit_login", "success_login", "access_token", "student_uid",
                "reset_password_token", "reset_pw_mobile"}) {
            GlobalMap.removeValue(key);
        }
        // Both flags are static and would otherwise carry over: a dialog already shown in one test
        // would hide the update offer in the next, and a download left running would block a new
        // one.
        CacheObject.isShowUpdateNote = false;
        CacheObject.isDownLoading = false;
    }

    /**
     * Puts the published version back to codeVer 1, not forced, so a test that called
     * publishVersion(2) does not make the next test's main menu offer an update.
     */
    @After
    public void unpublishVersion() {
        synchronized (state) {
            state.version.put("codeVer", 1);
            state.version.put("force", 0);
        }
    }

    // ------------------------------------------------------------------ 1. start

    @Test
    public void startWithoutSavedLoginShowsEntryChooserLeadingToLoginAndRegister() {
        h.launch();
        // The chooser only shows once the start's work is done, so the test waits for it instead
        // of settling for a fixed time.
        assertTrue("entry chooser", h.until(20000, () -> h.top().findViewById(R.id.appLoginBn) != null));
        assertEquals("注册", text(R.id.appRegisterBn));
        assertEquals("登录", text(R.id.appLoginBn));

        click(R.id.appLoginBn);
        assertEquals("登录", text(R.id.MiddleText));
        // Back returns from the login page to the chooser, so the register button can be reached
        // on the same activity.
        h.top().onBackPressed();
        h.settle(300);
        click(R.id.appRegisterBn);
        assertEquals("注册", text(R.id.MiddleText));
        // Login and register are pages inside LoginActivity; only the header text changes, the
        // activity does not.
        assertTrue(h.top() instanceof LoginActivity);
    }

    @Test
    public void startWithSavedLoginLogsInSilentlyAndOpensMainMenu() {
        // launchLoggedIn starts with the seeded student's credentials saved, so no UI is touched
        // before the main menu appears.
        Activity main = h.launchLoggedIn();
        assertTrue(main instanceof MainMenuActicity);
        assertNotNull(GlobalMap.getValue("access_token", false));
        assertEquals("1001", GlobalMap.getValue("student_uid", false));
        // success_login holds 1 while logged in; networkLossWarnsAndRegainLogsInAgain shows it
        // drops to -1 when the network is lost.
        assertEquals(1, GlobalMap.getValue("success_login", false));
        assertEquals("1001", SharedPreferencesUtil.readSharedPreferences("student_uid"));
    }

    @Test
    public void startWithRejectedSavedPasswordForgetsItAndShowsEntryChooser() {
        // A saved account with a password the server rejects, so the silent login at start fails.
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", STUDENT);
        SharedPreferencesUtil.writeSharedPreferences("student_user_password", "oldpass99");
        h.launch();
        assertTrue("entry chooser", h.until(20000, () -> h.top().findViewById(R.id.appLoginBn) != null));
        assertTrue(h.top() instanceof LoginActivity);
        // Only the password is dropped; the account stays, so the login page can still offer it.
        assertNull(SharedPreferencesUtil.readSharedPreferences("student_user_password"));
        assertEquals(STUDENT, SharedPreferencesUtil.readSharedPreferences("student_user_account"));
    }

    // ------------------------------------------------------------------ 2. log in with a password

    @Test
    public void loginWithPasswordOpensMainMenu() {
        atLoginPage();
        type(R.id.loginAccount, STUDENT);
        type(R.id.loginPassW, STUDENT_PW);
        click(R.id.loginBn);
        assertTrue(h.until(10000, () -> h.top() instanceof MainMenuActicity));
        // lastToast is read right after the wait; the click helper cleared toasts, so this is the
        // login's own toast.
        assertEquals("登陆成功", AppHarness.lastToast());
        assertNotNull(GlobalMap.getValue("access_token", false));
        assertEquals("1001", GlobalMap.getValue("student_uid", false));
        assertEquals(STUDENT, SharedPreferencesUtil.readSharedPreferences("student_user_account"));
        assertEquals(STUDENT_PW, SharedPreferencesUtil.readSharedPreferences("student_user_password"));
        assertEquals("1001", SharedPreferencesUtil.readSharedPreferences("student_uid"));
    }

    @Test
    public void loginInputChecksStopBeforeAnyRequest() {
        atLoginPage();
        // Each row is account, password and the toast expected; every row fails a check the app
        // makes before sending, e.g. "1380000" is too short for a mobile and "stu12" has five
        // characters, under the six required.
        String[][] cases = {
                {"1380000", STUDENT_PW, "账号错误！"},
                {STUDENT, "", "密码不能为空"},
                {STUDENT, "stu12", "密码长度不能小于6"},
                {STUDENT, "学生密码123", "密码不能包含汉字"},
        };
        for (String[] c : cases) {
            type(R.id.loginAccount, c[0]);
            type(R.id.loginPassW, c[1]);
            click(R.id.loginBn);
            // The message names the failing row, as in "1380000/…", since all four rows share one
            // assertion.
            assertEquals(c[0] + "/" + c[1], c[2], AppHarness.lastToast());
        }
        h.settle(500);
        assertTrue(h.top() instanceof LoginActivity);
        // No token means none of the four rows reached the server.
        assertNull(GlobalMap.getValue("access_token", false));
    }

    @Test
    public void loginRefusedForWrongPasswordAndTeacherAccount() {
        atLoginPage();
        type(R.id.loginAccount, STUDENT);
        type(R.id.loginPassW, "wrongpass1");
        click(R.id.loginBn);
        waitToast("账号或密码错误");

        // A mobile the server knows as a teacher; the app refuses it with its own message even
        // though the password matches.
        type(R.id.loginAccount, "13900000001");
        type(R.id.loginPassW, "teacher123");
        click(R.id.loginBn);
        waitToast("该账户已在教师端注册!");
        h.settle(300);
        assertTrue(h.top() instanceof LoginActivity);
        assertNull(GlobalMap.getValue("access_token", false));
        // A failed login saves nothing, so the account preference is still absent from this fresh
        // start.
        assertNull(SharedPreferencesUtil.readSharedPreferences("student_user_account"));
    }

    // ------------------------------------------------------------------ 3. log in with an SMS code

    @Test
    public void loginWithSmsCodeOpensMainMenuAndMyPageKnowsTheStudent() {
        atLoginPage();
        click(R.id.loginByMsg);
        type(R.id.msgLoginAccount, STUDENT);
        click(R.id.msgLoginGetCode);
        // The code is read from the server's ApiState as the user would read the message; the app
        // never receives it in the reply.
        assertTrue(h.until(5000, () -> Sms.lastCode(STUDENT, "quick_login") != null));
        // the 60 s countdown runs and the button waits for it
        assertEquals(View.VISIBLE, h.top().findViewById(R.id.msgLoginTimetask).getVisibility());
        // The countdown starts at 60 and has ticked during the wait, so its text is already below
        // 60.
        assertTrue(Integer.parseInt(text(R.id.msgLoginTimetask)) < 60);
        assertEquals("s后重新获取", text(R.id.msgLoginGetCode));
        // While the countdown runs the button cannot be pressed, so no second code can be asked
        // for.
        assertFalse(h.top().findViewById(R.id.msgLoginGetCode).isClickable());

        type(R.id.msgLoginCode, Sms.lastCode(STUDENT, "quick_login"));
        click(R.id.msgLoginLoginBn);
        assertTrue(h.until(10000, () -> h.top() instanceof MainMenuActicity));
        assertEquals("登陆成功", AppHarness.lastToast());
        assertEquals("1001", GlobalMap.getValue("student_uid", false));
        assertEquals("1001", SharedPreferencesUtil.readSharedPreferences("student_uid"));

        click(R.id.menuViewPersonal);
        // The personal page fetches the student with the fresh token; the name appearing proves
        // the SMS login left a usable session.
        assertTrue(h.until(5000, () -> AppHarness.texts(h.top()).contains("李小明")));
        assertFalse(ShadowToast.showedToast("获取学生信息失败，请重新登录"));
    }

    @Test
    public void smsLoginRefusesBadMobileAndWrongCode() {
        atLoginPage();
        click(R.id.loginByMsg);
        type(R.id.msgLoginAccount, "1380000");
        click(R.id.msgLoginGetCode);
        // Asking for a code and logging in check the mobile separately and give different toasts
        // for the same bad number.
        assertEquals("账号错误！", AppHarness.lastToast());
        click(R.id.msgLoginLoginBn);
        assertEquals("手机号错误", AppHarness.lastToast());

        type(R.id.msgLoginAccount, STUDENT);
        click(R.id.msgLoginGetCode);
        assertTrue(h.until(5000, () -> Sms.lastCode(STUDENT, "quick_login") != null));
        // Lets the code request's reply finish before the code is read and the next step taken.
        h.settle(500);
        String code = Sms.lastCode(STUDENT, "quick_login");
        // A wrong code picked so it can never equal the issued one: if the server issued 000000
        // the test types 000001, otherwise 000000.
        type(R.id.msgLoginCode, code.equals("000000") ? "000001" : "000000");
        click(R.id.msgLoginLoginBn);
        waitToast("登陆失败");      // the server refuses the code; the app never had it
        h.settle(500);
        assertTrue(h.top() instanceof LoginActivity);
        assertNull(GlobalMap.getValue("access_token", false));
    }

    // ------------------------------------------------------------------ 4. register

    @Test
    public void registerWithSmsAndInvitationCodeLogsTheNewUserIn() {
        atLoginPage();
        // The header's right button on the login page leads to the register page.
        click(R.id.HeadRightView);
        String mobile = freshMobile();
        type(R.id.registerAccount, mobile);
        click(R.id.registerGetCode);
        assertTrue(h.until(5000, () -> Sms.lastCode(mobile, "register") != null));
        h.settle(300);
        type(R.id.registerCode, Sms.lastCode(mobile, "register"));
        // An invitation code the server accepts; registerFormChecksAndBadInvitationCode uses one
        // it refuses.
        type(R.id.registerYaoqingma, "YYK2024");
        click(R.id.registerBn);
        waitToast("注册成功！");
        assertTrue(h.until(10000, () -> h.top() instanceof MainMenuActicity));
        assertEquals("登陆成功", AppHarness.lastToast());

        // The new account exists only in the server's state; its uid is what the app must now
        // hold.
        ApiState.Account account = account(mobile);
        assertNotNull(account);
        assertEquals(String.valueOf(account.uid), GlobalMap.getValue("student_uid", false));
        // the RSA-encrypted initial password, decoded by the server, is what logged in and was saved
        assertEquals(account.password, SharedPreferencesUtil.readSharedPreferences("student_user_password"));
        // The mobile just registered replaces any saved account, so the next start logs in as the
        // new user.
        assertEquals(mobile, SharedPreferencesUtil.readSharedPreferences("student_user_account"));
    }

    @Test
    public void registerCodeRequestRefusesBadMobileAndExistingUser() {
        atLoginPage();
        click(R.id.HeadRightView);
        type(R.id.registerAccount, "1380000");
        click(R.id.registerGetCode);
        assertEquals("账号错误！", AppHarness.lastToast());
        click(R.id.registerBn);
        assertEquals("手机号错误", AppHarness.lastToast());

        type(R.id.registerAccount, STUDENT);
        click(R.id.registerGetCode);
        waitToast("用户已存在");
        // The server refused before issuing, so no register code exists for the seeded mobile.
        assertNull(Sms.lastCode(STUDENT, "register"));
    }

    @Test
    public void registerFormChecksAndBadInvitationCode() {
        atLoginPage();
        click(R.id.HeadRightView);
        String mobile = freshMobile();
        type(R.id.registerAccount, mobile);
        click(R.id.registerGetCode);
        assertTrue(h.until(5000, () -> Sms.lastCode(mobile, "register") != null));
        h.settle(300);
        String code = Sms.lastCode(mobile, "register");

        // First the server's refusal of a wrong code, chosen as in the SMS login test; the order
        // below moves from server checks to local ones and back.
        type(R.id.registerCode, code.equals("000000") ? "000001" : "000000");
        type(R.id.registerYaoqingma, "YYK2024");
        click(R.id.registerBn);
        waitToast("验证码校验失败");

        type(R.id.registerCode, code);
        type(R.id.registerYaoqingma, "");
        click(R.id.registerBn);
        // The empty invitation code is caught on the page, without a request.
        assertEquals("邀请码不能为空", AppHarness.lastToast());

        type(R.id.registerYaoqingma, "YYKUSED");
        // The protocol image toggles; one click unticks it, so the page starts with the protocol
        // accepted.
        click(R.id.registerProtocolImg);
        click(R.id.registerBn);
        assertEquals("您需要先同意服务协议才能注册！", AppHarness.lastToast());

        // Ticked again, the form passes every local check and the server judges the invitation
        // code.
        click(R.id.registerProtocolImg);
        click(R.id.registerBn);
        waitToast("邀请码错误！");
        // No check along the way created the account, and the app stays on the register page.
        assertNull(account(mobile));
        assertTrue(h.top() instanceof LoginActivity);
    }

    @Test
    public void registerCodeStaysOffTheReplyAndTheServerChecksIt() {
        atLoginPage();
        click(R.id.HeadRightView);
        String mobile = freshMobile();
        type(R.id.registerAccount, mobile);
        click(R.id.registerGetCode);
        // Waits for the code reply by its log line, because the page shows nothing when it
        // arrives.
        awaitRegisterCodeReply();
        type(R.id.registerYaoqingma, "YYK2024");
        // A made-up code: the server rejects it, then accepts the issued one below, so the check
        // happens on the server and not against anything in the reply.
        type(R.id.registerCode, "12345");
        click(R.id.registerBn);
        waitToast("验证码校验失败");
        type(R.id.registerCode, Sms.lastCode(mobile, "register"));
        click(R.id.registerBn);
        waitToast("注册成功！");
    }

    @Test
    public void quickRegisterPageSaysSoWhenTheServerRefuses() {
        // Puts the register page straight into the login activity's container, bypassing the
        // header button.
        atLoginPage();
        ((FragmentActivity) h.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.loginContain, new RegisterFragment()).commit();
        h.settle(300);
        String mobile = freshMobile();
        type(R.id.registerAccount, mobile);
        click(R.id.registerGetCode);
        awaitRegisterCodeReply();
        // the number is registered from another phone meanwhile
        ApiState.Account other = newStudent("firstpw1");
        // The account map is read by server threads, so the mobile is changed under the state's
        // lock.
        synchronized (state) {
            other.mobile = mobile;
        }
        // The issued code is correct, so the refusal can only come from the mobile now belonging
        // to another account.
        type(R.id.registerCode, Sms.lastCode(mobile, "register"));
        click(R.id.registerBn);
        waitToast("注册失败！");
        assertTrue(h.top() instanceof LoginActivity);
        h.top().finish();   // its countdown stops with the page, not ticking into the next test
        h.settle(300);
    }

    // ------------------------------------------------------------------ 5. reset a forgotten password

    @Test
    public void resetFromLoginPageLogsInTheAccountJustReset() {
        // A separate account, so the seeded student's password stays as every other test expects
        // it.
        ApiState.Account a = newStudent("firstpw1");
        // another account was saved on this phone before
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", STUDENT);
        atLoginPage();
        click(R.id.findLoginPW);
        assertEquals("找回密码", text(R.id.MiddleText));
        resetPassword(a.mobile, "secondpw2");

        // The toast text starts with a space, and showedToast matches it exactly.
        waitToast(" 设置密码成功");
        assertTrue(h.until(10000, () -> h.top() instanceof MainMenuActicity));
        assertEquals("登陆成功", AppHarness.lastToast());
        // The server changed the password on this same Account object held in its map, so the test
        // reads it directly.
        assertEquals("secondpw2", a.password);
        assertEquals(String.valueOf(a.uid), GlobalMap.getValue("student_uid", false));
        // The reset account replaces the one saved earlier on this phone.
        assertEquals(a.mobile, SharedPreferencesUtil.readSharedPreferences("student_user_account"));
        assertEquals("secondpw2", SharedPreferencesUtil.readSharedPreferences("student_user_password"));
    }

    @Test
    public void resetFromSettingsForgotOldPasswordWorksInSettingsPage() {
        ApiState.Account a = newStudent("firstpw1");
        // Logs in with the new account's first password before going to settings.
        launchAs(a.mobile, "firstpw1");
        openSettings();
        click(R.id.setupGoModifyPwLay);
        assertEquals("修改密码", text(R.id.MiddleText));
        // The forgotten-old-password link on the change page leads to the same reset page as the
        // login page's link.
        click(R.id.modifyPwGetOld);
        assertEquals("找回密码", text(R.id.MiddleText));
        resetPassword(a.mobile, "secondpw2");

        waitToast(" 设置密码成功");
        assertTrue(h.until(10000, () -> h.top() instanceof MainMenuActicity));
        assertEquals("登陆成功", AppHarness.lastToast());
        assertEquals("secondpw2", a.password);
        assertEquals("secondpw2", SharedPreferencesUtil.readSharedPreferences("student_user_password"));
    }

    @Test
    public void resetRefusesWrongCodeEmptyAndMismatchedPasswords() {
        ApiState.Account a = newStudent("firstpw1");
        atLoginPage();
        click(R.id.findLoginPW);
        type(R.id.loginResetPassWordMobile, a.mobile);
        click(R.id.loginResetPWGetCode);
        assertTrue(h.until(5000, () -> Sms.lastCode(a.mobile, "resetpassword") != null));
        h.settle(300);
        String code = Sms.lastCode(a.mobile, "resetpassword");
        type(R.id.loginResetPassWordCode, code.equals("000000") ? "000001" : "000000");
        click(R.id.loginResetPWNext);
        // The toast carries the server's refusal text after the app's own prefix.
        waitToast("验证失败：eeror:验证码错误");
        // A wrong code keeps the user on the code page; the next button is still there.
        assertNotNull(h.top().findViewById(R.id.loginResetPWNext));

        type(R.id.loginResetPassWordCode, code);
        click(R.id.loginResetPWNext);
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.seNewPWPutNewCommit) != null));
        click(R.id.seNewPWPutNewCommit);
        // Empty and mismatched passwords are shown in the page's error line, not as toasts.
        assertEquals("*输入不能为空", text(R.id.seNewPWErrorTip));
        type(R.id.seNewPWPutNew, "secondpw2");
        type(R.id.seNewPWPutNewConfirm, "secondpw3");
        click(R.id.seNewPWPutNewCommit);
        assertEquals("*两次密码输入不一致", text(R.id.seNewPWErrorTip));
        h.settle(500);
        // Neither attempt reached the server, so the account keeps its first password.
        assertEquals("firstpw1", a.password);
        assertTrue(h.top() instanceof LoginActivity);
    }

    // ------------------------------------------------------------------ 6. update check

    @Test
    public void newerVersionOnMainMenuResumeOffersUpdateAndDownloadsIt() throws Exception {
        // Version 2 is above the 1 that the @After restores, so the main menu's check finds an
        // update.
        publishVersion(2);
        // External storage is marked mounted before the update runs, as the downloaded APK is read
        // back through FileUtils.getTargetFile.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        h.launchLoggedIn();
        assertTrue("update dialog", h.until(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本", dialogText(dialog, R.id.dialog_update_textview_title));
        assertEquals(state.version.getString("updateDescription"), dialogText(dialog, R.id.dialog_update_textview_title_note));

        // The service must be ready for binding before the button is pressed, since the press
        // binds to it.
        UpdateAPKLoadingService service = bindableDownloadService();
        dialog.findViewById(R.id.dialog_update_textview_right).performClick();
        assertTrue(h.until(15000, () -> "下载完成".equals(AppHarness.lastToast())));
        // The download is also started as a service; the first started intent must name the
        // download service.
        Intent started = shadowOf((Application) AppHarness.app()).getNextStartedService();
        assertEquals(UpdateAPKLoadingService.class.getName(), started.getComponent().getClassName());
        File apk = FileUtils.getTargetFile("yinyuekestu.apk");
        // 128 KiB, i.e. 131072 bytes, the full APK the server serves for this path.
        assertEquals(128 * 1024, apk.length());
        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification with id 0 ends showing 100% once every byte has arrived.
        Notification progress = shadowOf(nm).getNotification(0);
        assertEquals("100%", ((TextView) progress.contentView.apply(AppHarness.app(), null)
                .findViewById(R.id.content_view_text1)).getText().toString());
        // A finished download stops its own service and clears isDownLoading, so a later download
        // can start.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(CacheObject.isDownLoading);
    }

    /** A download that fails ends the service, so the update can be had again; one without a length still installs. */
    @Test
    public void failedDownloadCanBeRetriedAndOneWithoutLengthInstalls() throws Exception {
        publishVersion(2);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        h.launchLoggedIn();
        assertTrue("update dialog", h.until(5000, () -> ShadowDialog.getLatestDialog() != null));
        UpdateAPKLoadingService service = bindableDownloadService();
        // Only the APK path is answered with a 404; every other request still goes to the server,
        // and closing restores the former proxy selector.
        try (CannedReply missing = new CannedReply("/download/yinyuekestu.apk", 404, "{\"error\":\"not_found\"}", false)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_textview_right).performClick();
            // A failed download must stop the service as well, or the retry below could not start.
            assertTrue(h.until(10000, () -> shadowOf(service).isStoppedBySelf()));
            assertFalse(CacheObject.isDownLoading);
        }

        openSettings();
        // The reply has no Content-Length, so the app cannot know the size ahead of time.
        try (CannedReply chunked = new CannedReply("/download/yinyuekestu.apk", 200, "stand-in APK sent without a length", true)) {
            click(R.id.setupGoCheckUpdateCheckUpdate);
            // The earlier dialog is still the latest one until the new one appears, so the wait is
            // on isShowing rather than on non-null.
            assertTrue("update dialog", h.until(5000, () -> ShadowDialog.getLatestDialog().isShowing()));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_update_textview_right).performClick();
            waitToast("下载完成");
        }
        // The body is 34 ASCII characters, so its length in chars equals the 34 bytes the file
        // must hold.
        assertEquals("stand-in APK sent without a length".length(), FileUtils.getTargetFile("yinyuekestu.apk").length());
        assertFalse(CacheObject.isDownLoading);
    }

    @Test
    public void updateCheckByHandInSettings() {
        h.launchLoggedIn();
        openSettings();
        click(R.id.setupGoCheckUpdateCheckUpdate);
        // At version 1 the check by hand answers with a toast and opens no dialog.
        waitToast("当前已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());

        // the automatic check has run its once-per-process dialog; by hand it still offers the update
        CacheObject.isShowUpdateNote = true;
        publishVersion(2);
        click(R.id.setupGoCheckUpdateCheckUpdate);
        assertTrue("update dialog", h.until(5000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本", dialogText(dialog, R.id.dialog_update_textview_title));
        // The left button declines: the dialog closes and no download service is started.
        dialog.findViewById(R.id.dialog_update_textview_left).performClick();
        h.settle(300);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf((Application) AppHarness.app()).getNextStartedService());
    }

    // ------------------------------------------------------------------ 7. network change

    @Test
    public void networkLossWarnsAndRegainLogsInAgain() {
        h.launchLoggedIn();
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadowCm = shadowOf(cm);
        // The mobile NetworkInfo is kept so the network can be given back after the loss.
        NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Object firstToken = GlobalMap.getValue("access_token", false);

        // Removing both mobile and Wi-Fi leaves no network at all when the broadcast arrives.
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        broadcastConnectivity();
        assertEquals("网络连接断开，请检查网络", AppHarness.lastToast());
        // Losing the network marks the session as not logged in, which the next connection then
        // repairs.
        assertEquals(-1, GlobalMap.getValue("success_login", false));

        // Only mobile data comes back; that is enough for the app to log in again.
        shadowCm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileNet);
        broadcastConnectivity();
        waitToast("登陆成功");
        assertEquals(1, GlobalMap.getValue("success_login", false));
        Object secondToken = GlobalMap.getValue("access_token", false);
        // The new login gets a new token from the server, proving a real request was made.
        assertNotEquals(firstToken, secondToken);

        // already logged in: another "connected" broadcast does not log in again
        broadcastConnectivity();
        h.settle(1000);
        assertEquals(secondToken, GlobalMap.getValue("access_token", false));
        // broadcastConnectivity cleared toasts, so a null toast means this broadcast caused none.
        assertNull(AppHarness.lastToast());
        assertTrue(h.top() instanceof MainMenuActicity);
    }

    // ------------------------------------------------------------------ 8. log out

    @Test
    public void logOutReturnsToLoginAndBackThenExits() {
        // Kept so the test can check that exiting finishes the main menu too.
        Activity main = h.launchLoggedIn();
        openSettings();
        click(R.id.setupExit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确定退出？", dialogText(confirm, R.id.commonMesaageContent));
        confirm.findViewById(R.id.commonMesaageConfirm).performClick();
        assertTrue(h.until(3000, () -> h.top() instanceof LoginActivity));
        // Logging out drops the saved password but keeps the account, as a failed silent login
        // does.
        assertNull(SharedPreferencesUtil.readSharedPreferences("student_user_password"));
        assertEquals(STUDENT, SharedPreferencesUtil.readSharedPreferences("student_user_account"));

        Activity login = h.top();
        // Back on the login page after log out exits the whole process.
        pressBackExpectingExit(login);
        assertTrue(login.isFinishing());
        // Both activities are already finishing when System.exit is reached.
        assertTrue(main.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private void atLoginPage() {
        // begin_fragment set to 1 makes the start open the login page directly instead of the
        // chooser.
        GlobalMap.putValue("begin_fragment", 1);
        h.launch();
        h.settle(300);
        assertNotNull("login page", h.top().findViewById(R.id.loginBn));
    }

    /** As AppHarness.launchLoggedIn, for another account. */
    private void launchAs(String mobile, String password) {
        // Saved credentials make the start log in silently, as for the seeded student.
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", mobile);
        SharedPreferencesUtil.writeSharedPreferences("student_user_password", password);
        h.launch();
        assertTrue(h.until(20000, () -> h.top() instanceof MainMenuActicity));
    }

    private void openSettings() {
        // Settings are reached from the personal page, whose setup row appears only after that
        // page has loaded.
        click(R.id.menuViewPersonal);
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.personalCenterSetUpLay) != null));
        click(R.id.personalCenterSetUpLay);
        assertTrue(h.until(3000, () -> h.top() instanceof PersonalSetupHomeActivity));
        h.settle(300);
    }

    /** On the reset page: gets the code, goes on, and sets the new password twice. */
    private void resetPassword(String mobile, String newPassword) {
        type(R.id.loginResetPassWordMobile, mobile);
        click(R.id.loginResetPWGetCode);
        // The code is issued under the type "resetpassword", read from the server's state.
        assertTrue(h.until(5000, () -> Sms.lastCode(mobile, "resetpassword") != null));
        h.settle(300);
        type(R.id.loginResetPassWordCode, Sms.lastCode(mobile, "resetpassword"));
        click(R.id.loginResetPWNext);
        assertTrue(h.until(5000, () -> h.top().findViewById(R.id.seNewPWPutNewCommit) != null));
        type(R.id.seNewPWPutNew, newPassword);
        type(R.id.seNewPWPutNewConfirm, newPassword);
        click(R.id.seNewPWPutNewCommit);
    }

    /** The register page shows nothing when the code's id arrives; its log line says so. */
    private void awaitRegisterCodeReply() {
        // The register page writes its reply to the log under this tag; a message starting with
        // "连接成功" marks the reply as handled.
        assertTrue(h.until(5000, () -> ShadowLog.getLogsForTag("获取注册验证码：").stream()
                .anyMatch(l -> l.msg.startsWith("连接成功"))));
    }

    private void click(int id) {
        View v = h.top().findViewById(id);
        // A missing view fails with its resource name instead of a NullPointerException in
        // performClick.
        assertNotNull("view " + AppHarness.app().getResources().getResourceEntryName(id), v);
        // Clearing toasts before each click makes lastToast and showedToast refer only to what
        // this click caused.
        ShadowToast.reset();
        v.performClick();
        h.settle(200);
    }

    /**
     * Sets the text directly, with no key events, so any text watcher sees one change.
     */
    private void type(int id, String text) {
        ((EditText) h.top().findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) h.top().findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits until the toast has shown since the last click. */
    private void waitToast(String text) {
        // The failure message includes the last toast, which usually shows what the app said
        // instead.
        assertTrue("toast " + text + ", last: " + AppHarness.lastToast(),
                h.until(10000, () -> ShadowToast.showedToast(text)));
    }

    private void broadcastConnectivity() {
        // Cleared here as in click, so the network test can tell which broadcast caused which
        // toast.
        ShadowToast.reset();
        AppHarness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        h.settle(200);
    }

    private void publishVersion(int codeVer) {
        // The version map is read by the server while answering the app's check, so it is changed
        // under the lock.
        synchronized (state) {
            state.version.put("codeVer", codeVer);
        }
    }

    /**
     * Robolectric does not create a service for bindService: the download service is created here and
     * handed to the binding the app makes (new Intent(context, UpdateAPKLoadingService.class)).
     */
    private static UpdateAPKLoadingService bindableDownloadService() {
        // An intent with this service's component, the same form the app uses, so the registered
        // binder matches the app's bind call.
        Intent intent = new Intent(AppHarness.app(), UpdateAPKLoadingService.class);
        // Builds and creates the real service so its onBind returns the binder the app will talk
        // to.
        UpdateAPKLoadingService service = Robolectric.buildService(UpdateAPKLoadingService.class, intent).create().get();
        shadowOf((Application) AppHarness.app())
                .setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        return service;
    }

    /** LorraRaSApplication.exit() ends with System.exit(0): a security manager turns that into an exception. */
    private static void pressBackExpectingExit(Activity activity) {
        // Saved so the finally block can put it back, whatever the back press does.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Both permission checks allow everything, so only exit is stopped and setting the
            // previous manager back still works.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            activity.onBackPressed();
            // Reached only if back returned normally, which means the app did not call
            // System.exit.
            fail("back did not exit");
        } catch (SecurityException e) {
            // The status is part of the exception message, so exit code 0 is checked exactly.
            assertEquals("System.exit(0)", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private String freshMobile() {
        while (true) {
            // "137" followed by eight zero-padded digits gives an 11-digit mobile; nextInt
            // returning 42 gives "13700000042".
            String mobile = String.format("137%08d", RANDOM.nextInt(100000000));
            // Loops until no account has the mobile, so a register test never hits an existing
            // user.
            if (account(mobile) == null) {
                return mobile;
            }
        }
    }

    private ApiState.Account account(String mobile) {
        // A linear scan of every account under the lock; null when no account has the mobile.
        synchronized (state) {
            for (ApiState.Account a : state.accounts.values()) {
                if (mobile.equals(a.mobile)) {
                    return a;
                }
            }
            return null;
        }
    }

    /** A student of its own in the stand-in, so a password can be reset without touching the seeded one. */
    private ApiState.Account newStudent(String password) {
        synchronized (state) {
            ApiState.Account a = new ApiState.Account();
            // A uid from 800000 to 899999; if it is taken, the next free number above it is used,
            // e.g. 812345 taken gives 812346.
            a.uid = 800000 + RANDOM.nextInt(100000);
            while (state.accounts.containsKey(a.uid)) {
                a.uid++;
            }
            a.role = 0;
            // Called inside the lock; account() locks the same state again, which Java's reentrant
            // monitors allow.
            a.mobile = freshMobile();
            // The username is set to the mobile itself.
            a.username = a.mobile;
            a.password = password;
            // Once in the map the server accepts the account for login and reset, and the test
            // keeps the same object to read its password later.
            state.accounts.put(a.uid, a);
            return a;
        }
    }
}
