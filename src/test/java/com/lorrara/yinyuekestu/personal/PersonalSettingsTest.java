/*
 * Covers the settings pages reached from the 我的 tab through PersonalSetupHomeActivity. One test
 * submits feedback: an empty submit is refused, a confirmation dialog appears, and the content and
 * uid the server receives are checked. The other visits customer service, about, recommend, help
 * and praise in turn. It goes back with HeadLeftView each time and awaits the home fragment again
 * before the next tap. endProcess after each test clears the app statics the JVM keeps.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalSetupHomeActivity;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupAboutMusicFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupAttentionBack;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupHaopingHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupRecommond;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupUsehelpHomeFragment;

import java.util.List;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings pages (PersonalSetupHomeActivity). */
@RunWith(RobolectricTestRunner.class)
public class PersonalSettingsTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    private static PersonalSetupHomeFragment openSettings(PersonalSteps s) {
        Activity main = s.openMine();
        main.findViewById(R.id.personalCenterSetUpLay).performClick();
        // Waits for the settings activity to be on top before looking for its fragment.
        assertTrue(s.h.until(5000, () -> s.h.top() instanceof PersonalSetupHomeActivity));
        return s.await(PersonalSetupHomeFragment.class);
    }

    @Test
    public void feedbackIsCheckedConfirmedAndSent() {
        PersonalSteps s = new PersonalSteps();
        s.click(openSettings(s), R.id.setupGoSugget);
        PersonalSetupAttentionBack feedback = s.await(PersonalSetupAttentionBack.class);
        // An empty suggestion is refused with a toast.
        s.click(feedback, R.id.HeadRightView);
        s.toast("输入不能为空");

        // The nanoTime suffix makes the text unique, so the last stored feedback can be matched to
        // this test.
        String text = "希望增加晚上的课时 " + System.nanoTime();
        PersonalSteps.type(feedback, R.id.setupPutSuggettion, text);
        s.click(feedback, R.id.HeadRightView);
        // Submitting a non-empty suggestion first asks for confirmation in a dialog; nothing is
        // sent until its confirm button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认提交该内容？", ((TextView) dialog.findViewById(R.id.commonMesaageContent)).getText().toString());
        dialog.findViewById(R.id.commonMesaageConfirm).performClick();
        s.toast("提交成功，感谢您的反馈");
        JSONObject sent = state().feedbacks.get(state().feedbacks.size() - 1);
        assertEquals(text, sent.getString("content"));
        // The feedback is stored with the logged-in student's uid.
        assertEquals(PersonalSteps.UID, sent.getIntValue("uid"));
        // After sending, the page goes back to the settings home.
        s.await(PersonalSetupHomeFragment.class);
    }

    @Test
    public void contactAboutRecommendHelpAndPraisePages() {
        PersonalSteps s = new PersonalSteps();
        PersonalSetupHomeFragment home = openSettings(s);
        s.click(home, R.id.setupGoCustomService);
        s.toast("在线客服暂时无法连接，请稍后再试");

        s.click(home, R.id.setupGoAboutMusicH);
        PersonalSetupAboutMusicFragment about = s.await(PersonalSetupAboutMusicFragment.class);
        // The about page shows its title and the version text.
        assertTrue(AppHarness.texts(s.h.top()).containsAll(List.of("关于音乐客", "当前已是最新版本1.0.0")));
        s.click(about, R.id.setupAboutMusicProvision);
        s.toast("即将上线敬请期待");
        // HeadLeftView goes back, so the home fragment is awaited again before the next tap.
        s.click(about, R.id.HeadLeftView);

        s.click(s.await(PersonalSetupHomeFragment.class), R.id.setupGoCheckUpdateRecFriend);
        PersonalSetupRecommond recommend = s.await(PersonalSetupRecommond.class);
        s.click(recommend, R.id.personalRecommendWeixin);
        // Sharing to WeChat reports failure in this environment.
        s.toast("分享失败！");
        s.click(recommend, R.id.HeadLeftView);

        s.click(s.await(PersonalSetupHomeFragment.class), R.id.setupGoUseHelp);
        PersonalSetupUsehelpHomeFragment help = s.await(PersonalSetupUsehelpHomeFragment.class);
        assertTrue(AppHarness.texts(s.h.top()).containsAll(List.of("使用帮助", "敬请期待")));
        s.click(help, R.id.HeadLeftView);

        s.click(s.await(PersonalSetupHomeFragment.class), R.id.setupGoCheckUpdateGoodSay);
        // The praise page only shows a placeholder, like the help page.
        s.await(PersonalSetupHaopingHomeFragment.class);
        assertTrue(AppHarness.texts(s.h.top()).containsAll(List.of("我的好评", "敬请期待")));
    }
}
