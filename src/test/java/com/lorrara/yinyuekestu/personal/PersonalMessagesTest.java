/*
 * Drives PersonalMsgHomeFragment against the message list in PersonalSteps.state(). Tests seed
 * messages for UID, open the page from 我的 and read the RecyclerView's rows. They check the
 * newest-first order, red text for unread and black for read, that 查看 expands a message and marks
 * it read in the list, and that the expanded state follows its message through row recycling. They
 * also check the clear dialog and its empty case, and that an HTML reply fails the request and
 * stops the spinner. Tests that change messages restore them with ApiStateGuard.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.CannedReply;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.fragment.personal.PersonalMsgHomeFragment;

import java.util.ArrayList;
import java.util.List;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.UID;
import static com.lorrara.yinyuekestu.personal.PersonalSteps.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The messages page ("消息") through MessageService. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMessagesTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    /**
     * The true flag keeps the JSONObject's keys in insertion order; status "0" marks unread and
     * "1" read, which the colour checks below rely on.
     */
    private static JSONObject message(int id, String subject, String status, String createdAt) {
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("uid", UID);
        m.put("subject", subject);
        m.put("message", subject + "的内容");
        m.put("status", status);
        m.put("created_at", createdAt);
        return m;
    }

    private PersonalMsgHomeFragment openMessages(PersonalSteps s) {
        Activity main = s.openMine();
        main.findViewById(R.id.personalCenterMessageLay).performClick();
        return s.await(PersonalMsgHomeFragment.class);
    }

    /**
     * The RecyclerView's id is ownerMsgRefresh, while the SwipeRefreshLayout around it is
     * ownerMsgRefreshLayout.
     */
    private static RecyclerView list(PersonalMsgHomeFragment f) {
        return (RecyclerView) PersonalSteps.view(f, R.id.ownerMsgRefresh);
    }

    /**
     * Reads only the rows laid out now, so messages scrolled off screen are not included.
     */
    private static List<String> subjects(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.msgtype)).getText().toString());
        }
        return out;
    }

    @Test
    public void listsNewestFirstUnreadRedAndViewMarksRead() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // only these two: the newer, unread one stored first, so the stand-in's order (latest stored first) is
            // the wrong one and the app's own sort must put it on top
            state().messages.removeIf(m -> m.getIntValue("uid") == UID);
            // Kept as a reference because the mark-read check later reads this same object, which
            // must change in place.
            JSONObject unread = message(990001, "课程提醒", "0", "2024-03-05 09:30:00");
            state().messages.add(unread);
            state().messages.add(message(990002, "充值通知", "1", "2024-03-01 18:00:00"));

            PersonalSteps s = new PersonalSteps();
            PersonalMsgHomeFragment f = openMessages(s);
            RecyclerView list = list(f);
            assertTrue(s.h.until(10000, () -> list.getChildCount() == 2));
            assertEquals(List.of("课程提醒", "充值通知"), subjects(list));
            View first = list.getChildAt(0);
            TextView content = first.findViewById(R.id.msgCOntent);
            // Colours are read from resources, so the checks follow the theme's values rather than
            // fixed ARGB numbers.
            int red = f.getResources().getColor(R.color.theme_red);
            int black = f.getResources().getColor(R.color.theme_black);
            assertEquals(red, content.getCurrentTextColor());
            assertEquals(black, ((TextView) list.getChildAt(1).findViewById(R.id.msgCOntent)).getCurrentTextColor());
            // A created_at of 2024-03-05 09:30:00 shows as its date part only.
            assertEquals("2024-03-05", ((TextView) first.findViewById(R.id.personal_info_msg_date)).getText().toString());

            TextView view = first.findViewById(R.id.msgControll);
            assertEquals("查看", view.getText().toString());
            view.performClick();
            assertEquals("收起", view.getText().toString());
            // The label flips at once on the click, while the read status and the black colour
            // come after the request, so those are polled.
            assertTrue("marked read", s.h.until(10000, () -> "1".equals(unread.getString("status"))
                    && ((TextView) list.getChildAt(0).findViewById(R.id.msgCOntent)).getCurrentTextColor() == black));
        } finally {
            guard.restore();
        }
    }

    @Test
    public void expandedStateStaysWithItsMessageWhileScrolling() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            state().messages.removeIf(m -> m.getIntValue("uid") == UID);
            // Sixteen messages, 通知10 to 通知25, one per day, so scrolling recycles rows; starting at
            // day 10 keeps every date two digits.
            for (int day = 10; day <= 25; day++) {
                state().messages.add(message(990100 + day, "通知" + day, "1", "2024-03-" + day + " 09:00:00"));
            }
            PersonalSteps s = new PersonalSteps();
            RecyclerView list = list(openMessages(s));
            assertTrue(s.h.until(10000, () -> list.getChildCount() > 0));
            list.getChildAt(0).findViewById(R.id.msgControll).performClick(); // 通知25, the newest
            // down to the end and back: rows are recycled, only 通知25's row reads 收起 and shows every line
            for (int dy : new int[]{80, -80}) {
                for (int i = 0; i < 25; i++) {
                    list.scrollBy(0, dy);
                    s.h.settle(20);
                    for (int c = 0; c < list.getChildCount(); c++) {
                        View row = list.getChildAt(c);
                        boolean open = "通知25".equals(((TextView) row.findViewById(R.id.msgtype)).getText().toString());
                        assertEquals(open ? "收起" : "查看", ((TextView) row.findViewById(R.id.msgControll)).getText().toString());
                        // An open row's content has no line limit (Integer.MAX_VALUE), while a
                        // closed one is cut to 1 line.
                        assertEquals(open ? Integer.MAX_VALUE : 1, ((TextView) row.findViewById(R.id.msgCOntent)).getMaxLines());
                    }
                }
            }
        } finally {
            guard.restore();
        }
    }

    @Test
    public void clearAfterDialogEmptiesListThenNothingToClear() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // Added without removing the student's other messages, so the list is never empty when
            // the clear runs.
            state().messages.add(message(990003, "系统通知", "0", "2024-02-01 08:00:00"));
            PersonalSteps s = new PersonalSteps();
            PersonalMsgHomeFragment f = openMessages(s);
            RecyclerView list = list(f);
            assertTrue(s.h.until(10000, () -> list.getChildCount() > 0));

            s.click(f, R.id.HeadRightView);
            // The latest dialog is the confirm dialog that the clear control just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("您确认要清空所有消息吗？",
                    ((TextView) dialog.findViewById(R.id.commonMesaageContent)).getText().toString());
            dialog.findViewById(R.id.commonMesaageConfirm).performClick();
            s.toast("清空成功");
            assertTrue("list emptied", s.h.until(10000, () -> list.getAdapter().getItemCount() == 0
                    && list.getChildCount() == 0));
            // The clear must remove every message for UID from the stored list, not just the rows
            // on screen.
            assertTrue(state().messages.stream().noneMatch(m -> m.getIntValue("uid") == UID));

            // With nothing left, the same control now only toasts 没有消息，无需清空!.
            s.click(f, R.id.HeadRightView);
            s.toast("没有消息，无需清空!");
        } finally {
            guard.restore();
        }
    }

    @Test
    public void signInPageInPlaceOfTheListFailsTheRequestAndStopsTheSpinner() throws Exception {
        PersonalSteps s = new PersonalSteps();
        Activity main = s.openMine();
        // The CannedReply answers with a 200 HTML sign-in page instead of JSON, and
        // try-with-resources closes it when the block ends.
        try (CannedReply signIn = new CannedReply(null, 200, "<html><body>请先登录WLAN</body></html>", false)) {
            main.findViewById(R.id.personalCenterMessageLay).performClick();
            PersonalMsgHomeFragment f = s.await(PersonalMsgHomeFragment.class);
            s.toast("数据请求失败");
            SwipeRefreshLayout spinner = (SwipeRefreshLayout) PersonalSteps.view(f, R.id.ownerMsgRefreshLayout);
            // A reply that cannot be parsed must still end the refresh; otherwise the spinner
            // would keep turning.
            assertTrue(s.h.until(5000, () -> !spinner.isRefreshing()));
        }
    }
}
