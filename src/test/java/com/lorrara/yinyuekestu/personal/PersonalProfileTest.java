/*
 * Checks the profile page opened from the 我的 tab: that it shows the account record held by the API
 * server, and that edits to name, gender, birthday, mobile and email are saved. Each test reaches
 * the page through openProfile, which waits until the server data has filled it. An edit page is
 * opened by tapping a row, filled with type, and saved with HeadRightView. Each step is checked by
 * its toast, then by the value back on the profile page and in student(). Every test is bracketed
 * by an ApiStateGuard whose restore runs in finally. endProcess after each test clears the app
 * statics this JVM keeps between tests.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.Sms;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalBasicInfoHomeActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoChangeEmailFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoChangeMobileFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoChangeNameFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoShowMobileFragment;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.student;
import static com.lorrara.yinyuekestu.personal.PersonalSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The profile ("修改资料", PersonalBasicInfoHomeActivity with PersonalInfoHomeFragment) and its edits. */
@RunWith(RobolectricTestRunner.class)
public class PersonalProfileTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    /**
     * Kept from openProfile so the email test can tell the main menu from a relaunch apart from
     * this one.
     */
    private Activity main;

    private PersonalInfoHomeFragment openProfile(PersonalSteps s) {
        main = s.openMine();
        main.findViewById(R.id.leftInfo).performClick();
        assertTrue(s.h.until(5000, () -> s.h.top() instanceof PersonalBasicInfoHomeActivity));
        PersonalInfoHomeFragment home = s.await(PersonalInfoHomeFragment.class);
        // The profile fields fill in after a server load, so the wait is on the mobile text
        // matching the record, not just on the fragment being present.
        assertTrue(s.h.until(10000, () -> student().mobile.equals(text(home, R.id.personal_user_mobile))));
        return home;
    }

    private static String text(android.support.v4.app.Fragment f, int id) {
        return ((TextView) PersonalSteps.view(f, id)).getText().toString();
    }

    /** The profile page once it is back on top with the value shown. */
    private PersonalInfoHomeFragment backOnProfile(PersonalSteps s, int id, String value) {
        PersonalInfoHomeFragment home = s.await(PersonalInfoHomeFragment.class);
        // The profile refreshes asynchronously after an edit, so this polls up to 10 s for the new
        // value instead of reading it once.
        assertTrue(value + " shown", s.h.until(10000, () -> value.equals(text(home, id))));
        return home;
    }

    @Test
    public void profileShowsAccountAndSavesNameSexAndBirthday() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            PersonalSteps s = new PersonalSteps();
            PersonalInfoHomeFragment home = openProfile(s);
            assertEquals(student().email, text(home, R.id.personal_user_email));
            assertEquals(student().realname, text(home, R.id.personal_user_name));
            assertEquals(student().gender, text(home, R.id.personal_user_sex));
            // The record stores the birthday as year-month-day with dashes: "2011-03-04" must read
            // 2011年03月04日, which assumes exactly three parts.
            String[] ymd = student().birthday.split("-");
            assertEquals(ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日", text(home, R.id.personal_user_birthday));

            s.click(home, R.id.nameLay);
            PersonalInfoChangeNameFragment name = s.await(PersonalInfoChangeNameFragment.class);
            // Saving with the name field empty is refused with a toast before anything is sent.
            s.click(name, R.id.HeadRightView);
            s.toast("输入不能为空");
            type(name, R.id.changeName, "王小明");
            s.click(name, R.id.HeadRightView);
            s.toast("修改成功");
            // home is reassigned because the profile found after an edit may be a different
            // fragment instance from the one opened first.
            home = backOnProfile(s, R.id.personal_user_name, "王小明");
            assertEquals("王小明", student().realname);

            s.click(home, R.id.genderLay);
            // The gender row opens a popup; tapping this option in it sets gender "2" on the
            // server and on the page.
            PersonalSteps.popup().getContentView().findViewById(R.id.persinalInfoChangePhotoSelect).performClick();
            // A copy of home that the lambda below can capture: home itself is reassigned, so it
            // is not effectively final.
            PersonalInfoHomeFragment page = home;
            assertTrue(s.h.until(10000, () -> "2".equals(text(page, R.id.personal_user_sex))));
            assertEquals("2", student().gender);

            s.click(home, R.id.birthdayLay);
            View birthday = PersonalSteps.popup().getContentView();
            ((DatePicker) birthday.findViewById(R.id.birthdayPopupDatePicker)).updateDate(2011, 2, 4);
            birthday.findViewById(R.id.birthdayPopupConfirm).performClick();
            // Waits for the server record first, then for the page text, since the page is updated
            // after the save answers.
            assertTrue(s.h.until(10000, () -> "2011-03-04".equals(student().birthday)));
            assertTrue(s.h.until(5000, () -> "2011年03月04日".equals(text(page, R.id.personal_user_birthday))));
        } finally {
            guard.restore();
        }
    }

    /** With the token but no uid in the app's cache, a name change asks to log in again and sends nothing. */
    @Test
    public void nameChangeWithoutTheUidAsksToLogInAgain() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // Captured before the attempt so the test can show the name on the server did not
            // change.
            String before = student().realname;
            PersonalSteps s = new PersonalSteps();
            PersonalInfoHomeFragment home = openProfile(s);
            // Drops only the cached uid after the profile has loaded, leaving the access token in
            // place.
            GlobalMap.removeValue("student_uid");
            s.click(home, R.id.nameLay);
            PersonalInfoChangeNameFragment name = s.await(PersonalInfoChangeNameFragment.class);
            type(name, R.id.changeName, "王小明");
            s.click(name, R.id.HeadRightView);
            s.toast("获取授权失败，请重新登陆");
            assertEquals(before, student().realname);
        } finally {
            guard.restore();
        }
    }

    @Test
    public void mobileChangeChecksNumberAndCodeThenReplacesLoginAccount() throws Exception {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // Builds an 11-digit number: "137" plus the low 8 digits of nanoTime, zero-padded. For
            // example, a nanoTime ending 023456789 gives "13723456789". The number differs between
            // runs.
            String newMobile = "137" + String.format("%08d", System.nanoTime() % 100000000L);
            PersonalSteps s = new PersonalSteps();
            s.click(openProfile(s), R.id.mobileLay);
            PersonalInfoShowMobileFragment show = s.await(PersonalInfoShowMobileFragment.class);
            assertEquals(student().mobile, text(show, R.id.personalInfoChangeMobileCurrMobile));
            s.click(show, R.id.personalInfoChangeMobileChangeBn);
            PersonalInfoChangeMobileFragment change = s.await(PersonalInfoChangeMobileFragment.class);

            s.click(change, R.id.HeadRightView);
            s.toast("手机号不能为空");
            type(change, R.id.changeMobilePutNewNum, newMobile);
            s.click(change, R.id.HeadRightView);
            // A number with no code requested yet fails on the code check, before any format
            // check.
            s.toast("验证码错误！");       // no code asked for yet
            // "1380000" has only seven digits, so asking for a code is refused with the
            // account-error toast.
            type(change, R.id.changeMobilePutNewNum, "1380000");
            s.click(change, R.id.changeMobileGetCode);
            s.toast("账号错误！");

            type(change, R.id.changeMobilePutNewNum, newMobile);
            s.click(change, R.id.changeMobileGetCode);
            // Polls up to 10 s until a code has been sent to this number; the next line reads that
            // code.
            assertTrue(s.h.until(10000, () -> Sms.lastCode(newMobile, null) != null));
            String code = Sms.lastCode(newMobile, null);
            s.click(change, R.id.HeadRightView);
            // The code field is still empty, so the save is refused locally before it reaches the
            // server.
            s.toast("验证码错误");        // code field empty
            // Picks a code that is surely wrong: "111111" if the real one happens to be "000000",
            // otherwise "000000". The server rejects it.
            type(change, R.id.changeMobilePutCode, code.equals("000000") ? "111111" : "000000");
            s.click(change, R.id.HeadRightView);
            s.toast("验证码校验失败：eeror:验证码错误");
            // Swaps the leading 1 for a 2, so "13723456789" becomes "23723456789". The correct
            // code is entered, but the number is refused for its format.
            type(change, R.id.changeMobilePutNewNum, "2" + newMobile.substring(1));
            type(change, R.id.changeMobilePutCode, code);
            s.click(change, R.id.HeadRightView);
            s.toast("手机号格式错误");

            // The right number plus the code still in its field finally passes.
            type(change, R.id.changeMobilePutNewNum, newMobile);
            s.click(change, R.id.HeadRightView);
            s.toast("修改成功");
            backOnProfile(s, R.id.personal_user_mobile, newMobile);
            assertEquals(newMobile, student().mobile);
            // A mobile change also replaces the login account stored in shared preferences.
            assertEquals(newMobile, SharedPreferencesUtil.readSharedPreferences("student_user_account"));
        } finally {
            guard.restore();
        }
    }

    @Test
    public void emailChangeChecksFormatAndCodeAndKeepsLoginAccount() throws Exception {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // The nanoTime part makes the address differ between runs.
            String newEmail = "stu" + System.nanoTime() + "@lessonapp.example";
            PersonalSteps s = new PersonalSteps();
            s.click(openProfile(s), R.id.emailLay);
            PersonalInfoChangeEmailFragment change = s.await(PersonalInfoChangeEmailFragment.class);
            // An address without @ is refused before a code is sent.
            type(change, R.id.personalInfoChangeEmaiEdit, "student.lessonapp");
            s.click(change, R.id.personalInfoChangeEmaiGetCode);
            s.toast("账号错误！");

            type(change, R.id.personalInfoChangeEmaiEdit, newEmail);
            s.click(change, R.id.personalInfoChangeEmaiGetCode);
            assertTrue(s.h.until(10000, () -> Sms.lastCode(newEmail, null) != null));
            // The code was sent for newEmail, but the field is switched back to a malformed
            // address before saving, so the save fails on format even with a valid code.
            type(change, R.id.personalInfoChangeEmaiEdit, "student.lessonapp");
            type(change, R.id.personalInfoChangeEmaiPutCode, Sms.lastCode(newEmail, null));
            s.click(change, R.id.HeadRightView);
            s.toast("邮箱格式错误");

            type(change, R.id.personalInfoChangeEmaiEdit, newEmail);
            s.click(change, R.id.HeadRightView);
            s.toast("修改成功");
            backOnProfile(s, R.id.personal_user_email, newEmail);
            assertEquals(newEmail, student().email);
            // An email change leaves the stored login account as the student's mobile number.
            assertEquals(PersonalSteps.state().accounts.get(PersonalSteps.UID).mobile,
                    SharedPreferencesUtil.readSharedPreferences("student_user_account"));

            // the next start logs in with the saved account
            s.h.launch();
            // The relaunch should log in by itself with the saved account; the new menu must
            // differ from main.
            assertTrue("logged in again", s.h.until(20000,
                    () -> s.h.top() instanceof MainMenuActicity && s.h.top() != main));
        } finally {
            guard.restore();
        }
    }
}
