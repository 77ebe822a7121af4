/*
 * Tests the wallet page and its 明细 account-flow list. Each test seeds the API server's flow
 * records and opens the list from the 我的 tab through HeadRightView. It then reads rows back
 * through the list adapter. Paging and refresh are driven by synthetic drag gestures on the
 * pull-to-refresh list. A later pull inside 2 s of the last one is ignored, hence the 2100 ms
 * settles. Every test is bracketed by an ApiStateGuard whose restore runs in finally, and
 * endProcess clears the app statics afterwards.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.CannedReply;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalWalletHomeActivity;
import com.lorrara.yinyuekestu.fragment.personal.PersonalRechargeHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalWalletFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalWalletHisFragment;
import com.lorrara.yinyuekestu.model.result.PayHisResult;

import java.util.ArrayList;
import java.util.List;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.UID;
import static com.lorrara.yinyuekestu.personal.PersonalSteps.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet ("钱包", and PersonalWalletHomeActivity) and its account flow ("明细"). */
@RunWith(RobolectricTestRunner.class)
public class PersonalWalletTest {

    @After
    public void endProcess() {
        PersonalSteps.endProcess();
    }

    private static JSONObject flow(int id, String name, String money, int type, String time) {
        // An ordered fastjson object (true keeps insertion order) holding one flow record for the
        // student.
        JSONObject f = new JSONObject(true);
        f.put("id", id);
        f.put("uid", UID);
        f.put("name", name);
        f.put("money", money);
        f.put("change_type", type);
        f.put("change_time", time);
        return f;
    }

    /** "sign money name" of each flow row the list holds. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == null) {
                continue; // the pull-to-refresh header and footer
            }
            View row = adapter.getView(i, null, list);
            // Joins sign and amount with no space, then the name: for example "+￥12.00 流水12".
            out.add(text(row, R.id.payHisAddDelete) + text(row, R.id.payHisPayNum) + " " + text(row, R.id.payHisName));
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A finger drags from the list's bottom edge to its top. */
    private static void drag(PersonalSteps s, View v) {
        long t = SystemClock.uptimeMillis();
        // Starts 10 px above the bottom edge.
        float x = v.getWidth() / 2f, y = v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each of the 10 moves climbs (y - 10) / 10. With a height of 800, y is 790 and each
            // step is 78 px, so step 10 reaches y = 10.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * (y - 10) / 10, 0));
        }
        // Lifts at y = 10, the top end of the drag, 1.1 s after the touch began.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 10, 0));
        s.h.settle(300);
    }

    /** Scrolls to the end of the list, then pulls up for more. */
    private static void pullUp(PersonalSteps s, PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Up to 5 drags bring the last row into view; the extra drag after the loop pulls past the
        // end to ask for the next page.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(s, ptr);
        }
        drag(s, ptr);
    }

    @Test
    public void walletBalanceAndFlowWithSignsPullsUpForMore() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // 12 flows: the newest page of 10 first, 2 more on the next page
            state().flows.removeIf(f -> f.getIntValue("uid") == UID);
            for (int i = 1; i <= 12; i++) {
                // Cycles types by i % 3: remainder 1 gives type 1, 2 gives type 2, 0 gives type 3.
                // So 10, 11 and 12 are types 1, 2 and 3.
                int type = i % 3 == 0 ? 3 : (i % 3 == 1 ? 1 : 2);
                // Day i of January, so flow 12 is the newest and lists first.
                state().flows.add(flow(980000 + i, "流水" + i, i + ".00", type, String.format("2024-01-%02d 10:00:00", i)));
            }
            PersonalSteps s = new PersonalSteps();
            Activity main = s.openMine();
            main.findViewById(R.id.personalCenterWalletLay).performClick();
            PersonalWalletFragment wallet = s.await(PersonalWalletFragment.class);
            // setScale(2) turns a balance of 100 into "100.00"; with no rounding mode it throws if
            // the balance has more than two decimals.
            assertEquals(PersonalSteps.student().money.setScale(2).toPlainString(),
                    ((TextView) PersonalSteps.view(wallet, R.id.walletBalance)).getText().toString());

            s.click(wallet, R.id.HeadRightView);
            PersonalWalletHisFragment his = s.await(PersonalWalletHisFragment.class);
            PullToRefreshListView ptr = (PullToRefreshListView) PersonalSteps.view(his, R.id.walletHisRefreshListView);
            ListView list = ptr.getRefreshableView();
            // The first page holds 10 rows, the newest flows 12 down to 3.
            assertTrue(s.h.until(10000, () -> rows(list).size() == 10));
            List<String> rows = rows(list);
            assertEquals("+￥12.00 流水12", rows.get(0)); // type 3 (refund)
            assertEquals("-￥11.00 流水11", rows.get(1)); // type 2 (course bought)
            assertEquals("+￥10.00 流水10", rows.get(2)); // type 1 (recharge)

            pullUp(s, ptr);
            assertTrue("next page", s.h.until(10000, () -> rows(list).size() == 12));
            // The second page appends the 2 oldest, so flow 1 ends the list.
            assertEquals("+￥1.00 流水1", rows(list).get(11));

            s.h.settle(2100); // pulls within 2 s of the last one are ignored
            pullUp(s, ptr);
            // With all 12 shown, another pull-up finds nothing new, and the list is unchanged.
            s.toast("没有更多记录");
            assertEquals(12, rows(list).size());
        } finally {
            guard.restore();
        }
    }

    /** A load that is not JSON shows the fail tip (no crash); a later pull down that finds records hides it. */
    @Test
    public void failTipOfABadLoadGoesWhenAPullFindsRecords() throws Exception {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            // Added on top of the existing flows, so a good reply surely has this row.
            state().flows.add(flow(980100, "充值", "50.00", 1, "2024-02-01 10:00:00"));
            PersonalSteps s = new PersonalSteps();
            s.openMine().findViewById(R.id.personalCenterWalletLay).performClick();
            PersonalWalletHisFragment his;
            // While open, this replaces the /v1/accountflow reply with HTML. Closing it at the end
            // of the block lets the later pull reach the real records.
            try (CannedReply bad = new CannedReply("/v1/accountflow", 200, "<html>502 Bad Gateway</html>", false)) {
                s.click(s.await(PersonalWalletFragment.class), R.id.HeadRightView);
                his = s.await(PersonalWalletHisFragment.class);
                // Waits until the bad reply was actually served, then settles so the app can
                // handle it.
                assertTrue(s.h.until(10000, () -> bad.hits() > 0));
                s.h.settle(500);
            }
            View tip = PersonalSteps.view(his, R.id.walletHisFailTip);
            assertEquals(View.VISIBLE, tip.getVisibility());
            PullToRefreshListView ptr = (PullToRefreshListView) PersonalSteps.view(his, R.id.walletHisRefreshListView);
            s.h.settle(2100); // pulls within 2 s of the last one are ignored
            long t = SystemClock.uptimeMillis();
            float x = ptr.getWidth() / 2f;
            // A pull down by hand: the touch starts 10 px from the top and moves in 10 steps to 10
            // px above the bottom.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int i = 1; i <= 10; i++) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, 10 + i * (ptr.getHeight() - 20) / 10f, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, ptr.getHeight() - 10, 0));
            // The real reply brings the seeded row back, and the fail tip is hidden.
            assertTrue(s.h.until(10000, () -> rows(ptr.getRefreshableView()).contains("+￥50.00 充值")));
            assertEquals(View.GONE, tip.getVisibility());
        } finally {
            guard.restore();
        }
    }

    @Test
    public void flowRowAfterAnEntryWithoutTimeStillDraws() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            state().flows.removeIf(f -> f.getIntValue("uid") == UID);
            state().flows.add(flow(980101, "流水A", "1.00", 1, "2024-01-02 10:00:00"));
            state().flows.add(flow(980102, "流水B", "2.00", 2, "2024-01-01 10:00:00"));
            PersonalSteps s = new PersonalSteps();
            s.openMine().findViewById(R.id.personalCenterWalletLay).performClick();
            s.click(s.await(PersonalWalletFragment.class), R.id.HeadRightView);
            ListView list = ((PullToRefreshListView) PersonalSteps.view(s.await(PersonalWalletHisFragment.class),
                    R.id.walletHisRefreshListView)).getRefreshableView();
            assertTrue(s.h.until(10000, () -> rows(list).size() == 2));
            // the first entry as a reply without its change time: the next row still draws, under its month
            ListAdapter flows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            ((PayHisResult) flows.getItem(0)).setChange_time(null);
            View next = flows.getView(1, null, list);
            assertEquals("2024-01-01", text(next, R.id.payHisDate));
            // Row 1 still shows its date, and its month header stays visible.
            assertEquals(View.VISIBLE, next.findViewById(R.id.payHisMonthLay).getVisibility());
        } finally {
            guard.restore();
        }
    }

    @Test
    public void walletActivityShowsBalanceAndEmptyFlowSaysNoRecord() {
        ApiStateGuard guard = new ApiStateGuard();
        try {
            state().flows.removeIf(f -> f.getIntValue("uid") == UID);
            PersonalSteps s = new PersonalSteps();
            Activity main = s.openMine();
            main.findViewById(R.id.personalCenterWalletLay).performClick();
            s.click(s.await(PersonalWalletFragment.class), R.id.HeadRightView);
            PersonalWalletHisFragment his = s.await(PersonalWalletHisFragment.class);
            // An empty flow list shows a toast and leaves the fail tip visible.
            s.toast("暂未发现记录");
            assertEquals(View.VISIBLE, PersonalSteps.view(his, R.id.walletHisFailTip).getVisibility());

            // the wallet's own activity hosts the same page
            Activity walletHome = s.h.start(new Intent(main, PersonalWalletHomeActivity.class));
            // Waits up to 5 s for the wallet fragment to be added in the separately started
            // activity.
            assertTrue(s.h.until(5000, () -> PersonalSteps.fragment(walletHome, PersonalWalletFragment.class) != null));
            assertTrue(AppHarness.texts(walletHome).toString(), AppHarness.texts(walletHome).containsAll(List.of(
                    "钱包", "明细", PersonalSteps.student().money.setScale(2).toPlainString())));
            // its 明细 and 充值 open in its own container
            s.click(PersonalSteps.fragment(walletHome, PersonalWalletFragment.class), R.id.HeadRightView);
            // Going back from 明细 returns to the wallet fragment in the same activity.
            s.click(s.await(PersonalWalletHisFragment.class), R.id.HeadLeftView);
            s.click(s.await(PersonalWalletFragment.class), R.id.walletRechageBn);
            // 充值 opens the recharge page from this activity too.
            s.await(PersonalRechargeHomeFragment.class);
        } finally {
            guard.restore();
        }
    }
}
