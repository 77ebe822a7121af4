/*
 * Walks a student through changing their password under Robolectric. The test opens settings from
 * the 我的 tab and then the password page. It checks the inline error tip as fields are filled and
 * the checks that run on 确认. It then tries a wrong and a right old password against the API
 * server's account record. Last, it relaunches: the stored old password is refused and a manual
 * login with the new one succeeds. PersonalSteps drives every tap and wait, and endProcess after
 * the test clears the app statics that outlive it in this JVM.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalSetupHomeActivity;
import com.lorrara.yinyuekestu.fragment.AppEnterFragment;
import com.lorrara.yinyuekestu.fragment.LoginFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupModifyPw;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.student;
import static com.lorrara.yinyuekestu.personal.PersonalSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Change password (Settings → 修改密码), then the next login takes the new one. */
@RunWith(RobolectricTestRunner.class)
public class PersonalPasswordTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    private static String tip(PersonalSetupModifyPw f) {
        TextView tip = (TextView) PersonalSteps.view(f, R.id.modifyPwErrorTip);
        // Gives an empty string while the tip is hidden, so assertEquals("", tip(pw)) checks that
        // no tip shows rather than reading leftover text from a hidden view.
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    @Test
    public void tipsAndChecksThenRightOldPasswordSetsNewOneForNextLogin() {
        // Created before anything changes the account, and restore is called in finally so it runs
        // even when an assertion fails midway.
        ApiStateGuard guard = new ApiStateGuard();
        try {
            PersonalSteps s = new PersonalSteps();
            Activity main = s.openMine();
            main.findViewById(R.id.personalCenterSetUpLay).performClick();
            assertTrue(s.h.until(5000, () -> s.h.top() instanceof PersonalSetupHomeActivity));
            s.click(s.await(PersonalSetupHomeFragment.class), R.id.setupGoModifyPwLay);
            PersonalSetupModifyPw pw = s.await(PersonalSetupModifyPw.class);

            // live tips, each shown as the user moves on to the next field
            type(pw, R.id.modifyPwPutNew, "a");
            // Each live tip is about the field left behind: typing into the new-password box with
            // the old one still empty raises the empty-old tip, so the order of these type calls
            // matters.
            assertEquals("*原密码不能为空", tip(pw));
            type(pw, R.id.modifyPwPutOld, "密码student");
            type(pw, R.id.modifyPwPutNew, "ab");
            assertEquals("*原密码不能包含中文", tip(pw));
            type(pw, R.id.modifyPwPutOld, "student12");
            type(pw, R.id.modifyPwPutNew, "abc");
            // "abc" is too short, but no tip shows yet; the length tip only appears once the
            // confirm field is typed into.
            assertEquals("", tip(pw));
            type(pw, R.id.modifyPwConfirmNew, "a");
            assertEquals("*新密码必须为6-16位数字或字母组成", tip(pw));

            // the checks on 确认
            type(pw, R.id.modifyPwPutNew, "newpass88");
            // An empty confirmation is only caught by the 确认 tap, not by a live tip.
            type(pw, R.id.modifyPwConfirmNew, "");
            s.click(pw, R.id.modifyPwConfirmModifyBn);
            assertEquals("*输入不能为空", tip(pw));
            type(pw, R.id.modifyPwConfirmNew, "newpass89");
            s.click(pw, R.id.modifyPwConfirmModifyBn);
            assertEquals("*两次密码输入不一致", tip(pw));

            type(pw, R.id.modifyPwConfirmNew, "newpass88");
            s.click(pw, R.id.modifyPwConfirmModifyBn);
            // The old field still holds "student12", which does not match the account, so the
            // server refuses the change; the next line proves the stored password is unchanged.
            s.toast("验证失败：eeror:密码错误");
            assertEquals(AppHarness.STUDENT_PASSWORD, student().password);

            type(pw, R.id.modifyPwPutOld, AppHarness.STUDENT_PASSWORD);
            s.click(pw, R.id.modifyPwConfirmModifyBn);
            s.toast(" 设置密码成功");
            assertEquals("newpass88", student().password);
            // After success the password page stays open instead of going back.
            assertTrue(PersonalSteps.fragment(s.h.top(), PersonalSetupModifyPw.class).isVisible());

            // next start: the saved old password is refused, the login page takes the new one
            s.h.launch();
            // The relaunch tries the saved old password, which now fails, so the toast appears and
            // the user must log in by hand.
            s.toast("账号或密码错误");
            s.click(s.await(AppEnterFragment.class), R.id.appLoginBn);
            LoginFragment login = s.await(LoginFragment.class);
            type(login, R.id.loginAccount, AppHarness.STUDENT_MOBILE);
            type(login, R.id.loginPassW, "newpass88");
            s.click(login, R.id.loginBn);
            // main is the menu from before the relaunch, so requiring a different MainMenuActicity
            // proves a new login happened, within 20 s.
            assertTrue("logged in", s.h.until(20000, () -> s.h.top() instanceof MainMenuActicity && s.h.top() != main));
        } finally {
            guard.restore();
        }
    }
}
