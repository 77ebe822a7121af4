/*
 * Drives the app's network calls, teacher filter, Alipay recharge, head-image clip and SD-card
 * video through the screens that use them. Each test launches the app through AppHarness,
 * navigates by clicks, and lets PartsUi.await run the app until a condition holds. Results are
 * checked both on screen (shown texts, toasts) and in ApiServer's shared state, which the tests
 * read only while holding its lock. Process-wide settings that a test changes, namely the default
 * ProxySelector, touch mode and PayTask's test result, are put back in finally blocks so that
 * later tests see the defaults.
 */
package com.lorrara.yinyuekestu.parts;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalBasicInfoHomeActivity;
import com.lorrara.yinyuekestu.interf.OnConnectionListerner;
import com.lorrara.yinyuekestu.util.HttpUtils;
import com.lorrara.yinyuekestu.service.VideoService;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.view.ClipImageLayout;
import com.lorrara.yinyuekestu.view.flowtag.FlowTagLayout;

import stubs.api.ApiServer;
import stubs.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network library and the middle parts, each through the screen that uses it, against the
 * API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePartsTest {

    private final AppHarness app = new AppHarness();
    /**
     * The server state is shared with the running app's requests, so every read of it below
     * synchronizes on it.
     */
    private final ApiState state = ApiServer.shared().state;

    /**
     * LoginService by ErrorFailCodeService: a 400 from the token endpoint is refused credentials;
     * no answer at all (HttpUtils reports 404) lets the saved account go on offline.
     */
    @Test
    public void loginRefusesOn400AndGoesOnOfflineOn404() throws Exception {
        Activity login = app.launch();
        PartsUi.await(app, login, 15000, () -> PartsUi.shows(login, "登录"));
        // The entry chooser's login button opens the form; the wait ends once the form's login
        // button exists.
        login.findViewById(R.id.appLoginBn).performClick();
        PartsUi.await(app, login, 3000, () -> login.findViewById(R.id.loginBn) != null);
        EditText account = login.findViewById(R.id.loginAccount);
        EditText password = login.findViewById(R.id.loginPassW);

        account.setText(AppHarness.STUDENT_MOBILE);
        // The registered mobile with a wrong password: the server refuses it and the app toasts
        // 账号或密码错误.
        password.setText("wrong9999");
        login.findViewById(R.id.loginBn).performClick();
        PartsUi.await(app, login, 10000, () -> PartsUi.toasted("账号或密码错误"));
        app.settle(500);
        // After settling, the app must not have moved on to the main menu.
        assertFalse(app.top() instanceof MainMenuActicity);

        // the account was saved by an earlier login; now the network is down
        SharedPreferencesUtil.writeSharedPreferences("student_user_account", AppHarness.STUDENT_MOBILE);
        SharedPreferencesUtil.writeSharedPreferences("student_user_password", AppHarness.STUDENT_PASSWORD);
        // Saved so the finally block can restore it; while refusingProxy is installed, every
        // connection fails.
        ProxySelector saved = ProxySelector.getDefault();
        ProxySelector.setDefault(refusingProxy());
        try {
            // The right password with no network: the saved account lets the app reach the main
            // menu, with the network-failure toast.
            password.setText(AppHarness.STUDENT_PASSWORD);
            login.findViewById(R.id.loginBn).performClick();
            PartsUi.await(app, app.top(), 10000, () -> app.top() instanceof MainMenuActicity);
            assertTrue(PartsUi.toasted("网络连接失败，请检查网络"));
        } finally {
            ProxySelector.setDefault(saved);
        }
    }

    /**
     * util.HttpUtils with no listener, which its connection check allows: the answer and the error
     * (a 404) reach nobody, and the app goes on.
     */
    @Test
    public void requestsWithoutAListenerAreAnsweredQuietly() {
        Activity menu = app.launchLoggedIn();
        // One URL answers and one does not, so the counting listener is called once for each: two
        // calls in all.
        String[] urls = {ApiServer.shared().baseUrl() + "/ver_check.php", ApiServer.shared().baseUrl() + "/no-such-page"};
        int[] answered = {0};
        for (String url : urls) {
            // The request with no listener cannot be awaited; waiting for the counted ones and
            // then settling gives it the same time to finish.
            HttpUtils.sendStringRequest(Request.Method.GET, url, null, null, null);
            HttpUtils.sendStringRequest(Request.Method.GET, url, null, null, new OnConnectionListerner() {
                public void onSuccessConnection(String body) { answered[0]++; }
                public void onFailConnection(String msg, int code) { answered[0]++; }
                public void isConnection(boolean connected, String type) { }
            });
        }
        PartsUi.await(app, menu, 10000, () -> answered[0] == 2);
        app.settle(500);
        // The answers that reached no listener must not have closed the menu.
        assertFalse(menu.isFinishing());
    }

    /**
     * FlowTagLayout's single select through the teacher filter: one tag at a time, and the chosen
     * item goes to the search (StuHttpApi.findTec's parameters), whose reply lists only its teachers.
     */
    @Test
    public void filterTagSelectsOneAndTheSearchUsesIt() {
        // a phone's windows are in touch mode (Robolectric's aren't): no list row is kept selected
        Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Set inside the try block and reset in finally, because the setting outlives this test.
        instrumentation.setInTouchMode(true);
        try {
            Activity menu = app.launchLoggedIn();
            PartsUi.tab(menu, 0);
            PartsUi.await(app, menu, 15000, () -> PartsUi.shows(menu, "王雅琴") && PartsUi.shows(menu, "陈志远"));
            PartsUi.clickText(menu, "筛选");
            PartsUi.await(app, menu, 10000, () -> PartsUi.shows(menu, "科目") && PartsUi.shows(menu, "小提琴"));

            // The tag's parent is the FlowTagLayout that holds the subject tags.
            FlowTagLayout subjects = (FlowTagLayout) PartsUi.text(menu, "小提琴").getParent();
            // Before any click, the first tag is the chosen one.
            assertTrue(subjects.getChildAt(0).isSelected());
            PartsUi.clickText(menu, "钢琴");
            PartsUi.clickText(menu, "小提琴");
            for (int i = 0; i < subjects.getChildCount(); i++) {
                // Exactly child 2, the last-clicked 小提琴, must be selected; the default first tag
                // and the earlier 钢琴 choice are both cleared.
                assertEquals(i == 2, subjects.getChildAt(i).isSelected());
            }

            PartsUi.clickText(menu, "确定");
            // After confirming, the list shows only 陈志远, and the filter panel with 科目 is gone.
            PartsUi.await(app, menu, 15000, () -> PartsUi.shows(menu, "陈志远") && !PartsUi.shows(menu, "王雅琴")
                    && !PartsUi.shows(menu, "科目"));
        } finally {
            instrumentation.setInTouchMode(false);
        }
    }

    /**
     * The Alipay recharge: the sign request reaches the stand-in with the amount, and the PayTask
     * answer is read by PayResult: 6001 failed, 8000 pending, 9000 paid (the success page).
     */
    @Test
    public void alipayRechargeAnswersByThePayResultStatus() {
        Activity menu = app.launchLoggedIn();
        PartsUi.tab(menu, 2);
        PartsUi.await(app, menu, 5000, () -> PartsUi.shows(menu, "钱包"));
        menu.findViewById(R.id.personalCenterWalletLay).performClick();
        PartsUi.await(app, menu, 5000, () -> menu.findViewById(R.id.walletRechageBn) != null);
        menu.findViewById(R.id.walletRechageBn).performClick();
        PartsUi.await(app, menu, 5000, () -> menu.findViewById(R.id.rechargeChoiceConfirm) != null);
        int orders;
        synchronized (state) {
            // Counted first, so that the order this recharge adds can be found at index orders.
            orders = state.orders.size();
        }
        try {
            menu.findViewById(R.id.rechargeChoiceConfirm).performClick();
            PartsUi.await(app, menu, 10000, () -> PartsUi.toasted("支付失败"));
            synchronized (state) {
                // One click adds exactly one order: the Alipay channel, 50.00, type "1" and
                // student 1001.
                assertEquals(orders + 1, state.orders.size());
                JSONObject order = state.orders.get(orders);
                assertEquals("alipay", order.getString("channel"));
                assertEquals("50.00", order.getString("total_fee"));
                assertEquals("1", order.getString("type"));
                assertEquals(1001, order.getIntValue("uid"));
            }

            // Each of the next attempts sets the PayTask result first; the earlier attempt ran
            // with none set and ended in 支付失败.
            PayTask.setResultForTest("resultStatus={8000};memo={处理中};result={}");
            menu.findViewById(R.id.rechargeChoiceConfirm).performClick();
            PartsUi.await(app, menu, 10000, () -> PartsUi.toasted("支付结果确认中"));

            PayTask.setResultForTest("resultStatus={9000};memo={};result={partner=\"2088000000000000\"&success=\"true\";sign=\"x\"}");
            menu.findViewById(R.id.rechargeChoiceConfirm).performClick();
            PartsUi.await(app, menu, 10000, () -> PartsUi.toasted("支付成功") && PartsUi.shows(menu, "充值成功"));
            assertTrue(AppHarness.texts(menu).contains("恭喜，您已成功充值50.00元，快去选择自己喜欢的课程吧"));
        } finally {
            // Reset so that other tests get PayTask's default answer.
            PayTask.setResultForTest(null);
        }
    }

    /**
     * The head image picked from the gallery is cut by ClipImageLayout under PersonalClipImageFragment:
     * the upload is the square under the frame (layout's short side less 20dp each side), filled by
     * the picture scaled to cover it.
     */
    @Test
    public void clipGivesTheSquareUnderTheFrame() throws Exception {
        // Marks external storage as mounted for the picking and clipping steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity menu = app.launchLoggedIn();
        File picked = new File(AppHarness.app().getCacheDir(), "picked.png");
        // A 400×200 picture, left half red and right half blue, so the clip's position can be read
        // from its colours.
        writeHalfRedHalfBlue(picked, 400, 200);
        String headBefore;
        // Kept to tell the new upload from the old head image.
        synchronized (state) {
            headBefore = state.accounts.get(1001).headFid;
        }

        PartsUi.tab(menu, 2);
        PartsUi.await(app, menu, 5000, () -> PartsUi.shows(menu, "修改资料"));
        menu.findViewById(R.id.leftInfo).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        ActivityController<PersonalBasicInfoHomeActivity> info =
                Robolectric.buildActivity(PersonalBasicInfoHomeActivity.class, next).setup();
        try {
            Activity activity = info.get();
            app.settle(300);
            activity.findViewById(R.id.imgLay).performClick();
            // The photo choice is a popup, taken from the application's shadow.
            PopupWindow popup = shadowOf((Application) AppHarness.app()).getLatestPopupWindow();
            popup.getContentView().findViewById(R.id.persinalInfoChangePhotoSelect).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // Answers the gallery pick with the written file's URI.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            info.pause().resume();
            PartsUi.await(app, activity, 5000, () -> PartsUi.shows(activity, "剪切"));
            assertFalse("the picked photo was not decoded (图片加载失败)", PartsUi.toasted("图片加载失败"));

            ClipImageLayout layout = activity.findViewById(R.id.id_clipImageLayout);
            // 20dp in pixels; at density 1 that is 20, so a 320×480 layout gives a square of 320 −
            // 40 = 280.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    activity.getResources().getDisplayMetrics());
            int size = Math.min(layout.getWidth(), layout.getHeight()) - 2 * pad;
            assertTrue(size > 0);
            PartsUi.clickText(activity, "确认");
            // Done once the account holds a new head file id that is stored in the server's files.
            PartsUi.await(app, activity, 15000, () -> {
                synchronized (state) {
                    String fid = state.accounts.get(1001).headFid;
                    return fid != null && !fid.equals(headBefore) && state.files.containsKey(fid);
                }
            });
            // the app's own end of the upload: its answer is toasted and the clip page is popped
            PartsUi.await(app, activity, 15000, () -> PartsUi.toasted("上传成功") && !PartsUi.shows(activity, "剪切"));
            byte[] png;
            synchronized (state) {
                png = state.files.get(state.accounts.get(1001).headFid).data;
            }
            // The uploaded PNG is decoded and must be exactly size×size.
            Bitmap clipped = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(size, clipped.getWidth());
            assertEquals(size, clipped.getHeight());
            // The 2:1 picture is scaled to the square's height, so red meets blue at the square's
            // middle; with size 280, x 70 is red and x 210 is blue.
            assertEquals(Color.RED, clipped.getPixel(size / 4, size / 2));
            assertEquals(Color.BLUE, clipped.getPixel(size * 3 / 4, size / 2));
        } finally {
            // Stops and destroys the profile screen even when an assertion fails.
            info.pause().stop().destroy();
        }
    }

    /** VideoService (no page uses it today) opens a video on the SD card by a file: URI, which players match. */
    @Test
    public void sdCardVideoOpensByFileUri() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity login = app.launch();
        new VideoService().playSDVideoByPhone(login, "lesson.mp4");
        Intent play = shadowOf(login).getNextStartedActivity();
        // The file is resolved under the external storage directory and passed as a file: URI,
        // with the MIME type video/mp4.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "lesson.mp4")), play.getData());
        assertEquals("video/mp4", play.getType());
    }

    private static void writeHalfRedHalfBlue(File file, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole picture, then clipping to the left half paints only that half red.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, w / 2, h);
        canvas.drawColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pure red and blue survive for the pixel checks.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Sends every connection to a loopback port nobody listens on: the network is down. */
    private static ProxySelector refusingProxy() throws IOException {
        int port;
        // Binding port 0 gets a free port, and closing the socket straight away leaves nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // An HTTP proxy at that port, so connections through it are refused.
        final Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }
}
