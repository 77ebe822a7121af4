/*
 * Exercises the recharge page reached from 我的 → 钱包 → 充值 in three tests. One covers card choice,
 * the custom amount, and the union, Alipay and WeChat channels. The others check the toasts, the
 * success page, and the orders the API server records. Alipay's outcome is set through
 * PayTask.setResultForTest: alipayPaidShowsSuccessPage sets a paid result, and every other test
 * runs with none. The @After method clears that result and the app statics, so no test inherits
 * the paid result.
 */
package com.lorrara.yinyuekestu.personal;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.fragment.personal.PersonalRechargeHomeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalRechargeSuccessFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalWalletFragment;

import java.util.List;

import static com.lorrara.yinyuekestu.personal.PersonalSteps.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Recharge (PersonalRechargeHomeFragment) through Alipay and WeChat and their billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRechargeTest {

    @After
    public void unpaidAgain() {
        // Clears the paid result so a later test's Alipay payment reports failure again.
        PayTask.setResultForTest(null);
        PersonalSteps.endProcess();
    }

    private static PersonalRechargeHomeFragment openRecharge(PersonalSteps s) {
        Activity main = s.openMine();
        main.findViewById(R.id.personalCenterWalletLay).performClick();
        s.click(s.await(PersonalWalletFragment.class), R.id.walletRechageBn);
        return s.await(PersonalRechargeHomeFragment.class);
    }

    private static void pickCard(PersonalRechargeHomeFragment f, int position) {
        GridView cards = (GridView) PersonalSteps.view(f, R.id.personalRechargeCard);
        // Builds a fresh row view for the position and clicks it, using the position as the item
        // id too.
        cards.performItemClick(cards.getAdapter().getView(position, null, cards), position, position);
    }

    /** Taps 确认 as a user can: only while it is enabled. */
    private static void confirm(PersonalSteps s, PersonalRechargeHomeFragment f) {
        View confirm = PersonalSteps.view(f, R.id.rechargeChoiceConfirm);
        // Fails the test instead of clicking when the button is disabled.
        assertTrue("确认 can be tapped", confirm.isEnabled());
        s.click(f, R.id.rechargeChoiceConfirm);
    }

    private static JSONObject lastOrder() {
        // The newest order is the last in the list; it throws if the list is empty.
        return state().orders.get(state().orders.size() - 1);
    }

    @Test
    public void cardsOtherAmountUnionThenAlipayUnpaidFailsAndPageStays() {
        PersonalSteps s = new PersonalSteps();
        PersonalRechargeHomeFragment f = openRecharge(s);
        int[] values = f.getResources().getIntArray(R.array.recharge_card_values);
        GridView cards = (GridView) PersonalSteps.view(f, R.id.personalRechargeCard);
        // The grid holds one card per value in recharge_card_values.
        assertEquals(values.length, cards.getAdapter().getCount());
        List<String> texts = AppHarness.texts(s.h.top());
        // The last card is the 其他 (other amount) card, so the price check uses the second-to-last
        // value.
        assertTrue(texts.toString(), texts.containsAll(List.of("￥" + values[0], "￥" + values[values.length - 2], "其他")));

        // Picking the last position reveals the custom amount field.
        pickCard(f, values.length - 1);
        assertEquals(View.VISIBLE, PersonalSteps.view(f, R.id.personalRechargeOtherLay).getVisibility());
        confirm(s, f);
        s.toast("请输入金额");
        // "0" is treated like no amount at all.
        PersonalSteps.type(f, R.id.personalRechargeOtherEdit, "0");
        confirm(s, f);
        s.toast("请输入金额");

        s.click(f, R.id.unionLayout);
        s.toast("银联充值即将开通，敬请期待！");
        confirm(s, f);
        // With union still selected, 确认 only suggests switching to Alipay.
        s.toast("亲，试试支付宝");

        s.click(f, R.id.alipayLayout);
        PersonalSteps.type(f, R.id.personalRechargeOtherEdit, "12.345");
        // The field keeps at most two decimals: "12.345" is cut to "12.34", not rounded to 12.35.
        assertEquals("12.34", ((TextView) PersonalSteps.view(f, R.id.personalRechargeOtherEdit)).getText().toString());
        int orders = state().orders.size();
        confirm(s, f);
        s.toast("支付失败");
        // An order is recorded even though the payment did not complete.
        assertEquals(orders + 1, state().orders.size());
        assertEquals("alipay", lastOrder().getString("channel"));
        assertEquals("12.34", lastOrder().getString("total_fee"));
        assertEquals("unpaid", lastOrder().getString("status"));
        assertTrue(PersonalSteps.fragment(s.h.top(), PersonalRechargeHomeFragment.class).isVisible());
        assertNull(PersonalSteps.fragment(s.h.top(), PersonalRechargeSuccessFragment.class));
    }

    @Test
    public void alipayPaidShowsSuccessPage() {
        // A canned Alipay result with resultStatus 9000, which the app treats as paid.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
        PersonalSteps s = new PersonalSteps();
        PersonalRechargeHomeFragment f = openRecharge(s);
        // Card 1 is the 100.00 card, as the success page asserts.
        pickCard(f, 1);
        confirm(s, f);
        s.toast("支付成功");
        s.await(PersonalRechargeSuccessFragment.class);
        assertTrue(AppHarness.texts(s.h.top()).toString(), AppHarness.texts(s.h.top()).containsAll(List.of(
                "充值成功", "100.00", "恭喜，您已成功充值100.00元，快去选择自己喜欢的课程吧")));
    }

    @Test
    public void wechatWithoutSupportingAppSaysUnsupported() {
        PersonalSteps s = new PersonalSteps();
        PersonalRechargeHomeFragment f = openRecharge(s);
        s.click(f, R.id.wechatLayout);
        pickCard(f, 0);
        View confirm = PersonalSteps.view(f, R.id.rechargeChoiceConfirm);
        assertTrue(confirm.isEnabled());
        // Taps directly instead of through s.click, so nothing settles before the next assertion.
        confirm.performClick();
        // the tap does not wait for the order request: its answer is handled later on the main thread
        assertNotEquals("当前版本不支持支付功能", AppHarness.lastToast());
        s.toast("当前版本不支持支付功能");
        assertEquals("wxpay", lastOrder().getString("channel"));
        // Card 0 is 50.00, sent through the wxpay channel.
        assertEquals("50.00", lastOrder().getString("total_fee"));
        s.click(f, R.id.alipayLayout); // the student can switch to Alipay on the page
        confirm(s, f);
        s.toast("支付失败");
    }
}
