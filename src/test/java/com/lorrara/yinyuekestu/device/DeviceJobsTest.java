/*
 * Drives the app end to end under Robolectric for everything about a user's device: the My device
 * page, binding through a QR made from the phone's Wi-Fi, binding by scanning the device's own QR,
 * and scan login. Each test moves the app through the shared harness h, by launching, clicking and
 * waiting with until or settle. It uses DeviceSide to act as the hardware: it binds over HTTP,
 * reads and writes database nodes and reads the texts of the latest dialog. A hook around every
 * test unbinds all the seeded student's devices, so no test sees another's binding. The helpers at
 * the end open pages through the menus, answer permission requests, feed synthetic camera frames
 * and decode the QR shown on screen.
 */
package com.lorrara.yinyuekestu.device;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import com.lorrara.yinyuekestu.AppHarness;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ChoiceCourseActivity;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.activity.MipcaActivityCapture;
import com.lorrara.yinyuekestu.activity.RemoteControlActivity;
import com.lorrara.yinyuekestu.activity.ScanLoginActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.personal.IndexPersonalFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalDeviceAddFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalDeviceFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalDeviceSwipeCodeFragment;
import com.lorrara.yinyuekestu.fragment.personal.PersonalManageDeviceFragment;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My device, binding by the phone's Wi-Fi QR, binding by scanning the device's QR and scan
 * login, run from the app's start against the API and realtime-DB stand-ins and Robolectric's Wi-Fi
 * and camera shadows. The test plays the device: it reads what the app hands it and binds over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own harness.
     */
    private final AppHarness h = new AppHarness();

    /**
     * Running before and after means that a test failing halfway leaves no binding behind, and
     * that a binding present when the class starts is removed before the first test.
     */
    @Before
    @After
    public void noBoundDevice() {
        DeviceSide.unbindAll();
    }

    // ------------------------------------------------------------------ my device

    @Test
    public void myDeviceShowsTheBoundDeviceAndItsRemoteOpensCourseChoice() {
        // The app is already on the main menu here, so openMyDevice skips its own launch. The
        // settle lets the start-up requests finish before the bind below.
        h.launchLoggedIn();
        h.settle(1000);
        // bound after the app started, so it is My device's own request that finds and stores it
        String serial = DeviceSide.newSerial();
        // The student's token comes from a fresh OAuth call. The task id and d_token are built
        // from the serial so that later assertions can check the exact values.
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);
        // An empty room id still counts as no room: the remote click at the end opens course
        // choice, not the remote.
        DeviceSide.write("hardware/" + serial + "/room/room_id", "");

        // Nothing is stored yet, so a serial found after the page opens can only come from the
        // page's own request.
        assertNull(SharedPreferencesUtil.readSharedPreferences("serial_number"));
        PersonalManageDeviceFragment page = openMyDevice();
        // The panel turning visible marks that the fetch has finished and the device was found.
        assertTrue(h.until(8000, () -> page.getView().findViewById(R.id.manage_device_activity_linearlayout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, page.getView().findViewById(R.id.manage_device_activity_textview_note).getVisibility());
        assertEquals(serial, SharedPreferencesUtil.readSharedPreferences("serial_number"));
        assertEquals("dt" + serial, SharedPreferencesUtil.readSharedPreferences("d_token"));

        page.getView().findViewById(R.id.manage_device_activity_linearlayout_remote_control).performClick();
        // With the empty room id written above, the remote block leads to course choice.
        assertTrue(h.until(5000, () -> h.top() instanceof ChoiceCourseActivity));
    }

    @Test
    public void remoteBlockOpensTheRemoteOnlyWhenTheDeviceHasARoom() {
        // The bind happens before any launch; openMyDevice launches the app because the top
        // activity is not yet the main menu.
        String serial = DeviceSide.newSerial();
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);

        PersonalManageDeviceFragment page = openMyDevice();
        View block = page.getView().findViewById(R.id.manage_device_activity_linearlayout_remote_control);
        // The block's parent is the container that the page shows once the fetch finds a device,
        // so the test waits on that container and not on the block.
        assertTrue(h.until(8000, () -> ((View) block.getParent()).getVisibility() == View.VISIBLE));
        // no room node at all, as after a fresh bind: course choice opens
        block.performClick();
        assertTrue(h.until(5000, () -> h.top() instanceof ChoiceCourseActivity));
        // Finishing course choice returns to the main menu, so the same block can be clicked
        // again.
        h.top().finish();
        assertTrue(h.until(5000, () -> h.top() instanceof MainMenuActicity));

        // The room id is written without reopening the page, so the room is looked up at click
        // time.
        DeviceSide.write("hardware/" + serial + "/room/room_id", "room" + serial);
        block.performClick();
        // With a non-empty room id, the same click opens the remote instead.
        assertTrue(h.until(5000, () -> h.top() instanceof RemoteControlActivity));
    }

    @Test
    public void withoutABoundDeviceTheStoredOneIsClearedAndRemoteAsksToBind() {
        h.launchLoggedIn();
        h.settle(1000);
        // Stale values are seeded after launch. The page's request, finding no binding, must
        // remove both keys.
        SharedPreferencesUtil.writeSharedPreferences("serial_number", "stale-serial");
        SharedPreferencesUtil.writeSharedPreferences("d_token", "stale-token");

        PersonalManageDeviceFragment page = openMyDevice();
        // The serial key clearing is the signal that the request has finished.
        assertTrue(h.until(8000, () -> SharedPreferencesUtil.readSharedPreferences("serial_number") == null));
        assertNull(SharedPreferencesUtil.readSharedPreferences("d_token"));
        assertEquals(View.GONE, page.getView().findViewById(R.id.manage_device_activity_linearlayout).getVisibility());

        // The header's left view goes back to the personal index.
        page.getView().findViewById(R.id.HeadLeftView).performClick();
        assertTrue(h.until(5000, () -> shown(IndexPersonalFragment.class) != null));
        // The main menu's remote entry reads the stored serial. With none stored, it shows a
        // dialog asking to bind and the main menu stays on top.
        h.top().findViewById(R.id.rightRemote).performClick();
        h.settle(300);
        assertTrue(DeviceSide.dialogTexts().contains("请先绑定设备！"));
        assertTrue(h.top() instanceof MainMenuActicity);
    }

    @Test
    public void myDeviceShowsTheNoteOnceTheDeviceWasUnboundMeanwhile() {
        String serial = DeviceSide.newSerial();
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);
        PersonalManageDeviceFragment page = openMyDevice();
        View panel = page.getView().findViewById(R.id.manage_device_activity_linearlayout);
        assertTrue(h.until(8000, () -> panel.getVisibility() == View.VISIBLE));

        // The device is unbound only on the server; the page keeps showing the panel until it
        // fetches again.
        DeviceSide.unbindAll();
        // the user leaves the app and comes back to My device
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(h.top());
        instrumentation.callActivityOnResume(h.top());
        assertTrue(h.until(8000, () -> panel.getVisibility() == View.GONE));
        // The note replaces the panel once the refetch finds no device.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.manage_device_activity_textview_note).getVisibility());
    }

    @Test
    public void deviceListShowsADeviceBoundAfterItShowedNone() {
        // There is no settle here; the wait below absorbs start-up time.
        h.launchLoggedIn();
        // no menu opens this page today; it is put in the main container as the app's pages are
        ((FragmentActivity) h.top()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_menu_content_container, new PersonalDeviceFragment()).addToBackStack(null).commit();
        // The empty tip being visible shows that the first fetch found no devices.
        assertTrue(h.until(8000, () -> shown(PersonalDeviceFragment.class) != null
                && shown(PersonalDeviceFragment.class).getView().findViewById(R.id.personalDeviceEmpotyTip).getVisibility() == View.VISIBLE));
        // The page's view is kept from now on, so the resume below must refresh this same view
        // rather than swap the fragment.
        View page = shown(PersonalDeviceFragment.class).getView();
        String serial = DeviceSide.newSerial();
        DeviceSide.bind(DeviceSide.studentToken(), "task-" + serial, serial, "dt" + serial);
        // away to another app and back: the page fetches its list again
        new Instrumentation().callActivityOnPause(h.top());
        new Instrumentation().callActivityOnResume(h.top());
        ListView list = page.findViewById(R.id.personalDeviceList);
        // A count of exactly 1 holds because the hook removed every other binding.
        assertTrue(h.until(8000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.personalDeviceEmpotyTip).getVisibility());
    }

    // ------------------------------------------------------------------ bind by the phone's Wi-Fi QR

    @Test
    public void wifiQrBindsTheDeviceAndShowsItOnMyDevice() throws Exception {
        // The phone is connected to HomeNet, so the add page fills that name in.
        onWifi("HomeNet");
        // The signal levels are -80, -45 and -60. Strongest first gives Office (-45), Lab (-60),
        // Cafe (-80), which is the order asserted below.
        shadowOf(wifi()).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[WPA2-PSK-CCMP]", -80, 2412),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:02", "[WPA2-PSK-CCMP]", -45, 2437),
                ShadowScanResult.newInstance("Lab", "00:00:00:00:00:03", "[ESS]", -60, 5180)));

        PersonalManageDeviceFragment page = openMyDevice();
        PersonalDeviceAddFragment add = openAddDevice(page);
        EditText name = (EditText) add.getView().findViewById(R.id.addDeviceWifiTitle);
        assertEquals("HomeNet", name.getText().toString());

        // the list icon shows the scanned networks, strongest first; picking one fills the name
        add.getView().findViewById(R.id.addDeviceTipImg).performClick();
        // The list opens in a popup; the application shadow returns the most recently shown one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView networks = (ListView) popup.getContentView().findViewById(R.id.mayWifiListView);
        assertEquals("Office", ((ScanResult) networks.getAdapter().getItem(0)).SSID);
        assertEquals("Lab", ((ScanResult) networks.getAdapter().getItem(1)).SSID);
        assertEquals("Cafe", ((ScanResult) networks.getAdapter().getItem(2)).SSID);
        // Clicking position 1 picks Lab, which replaces the name and closes the popup.
        networks.performItemClick(networks.getAdapter().getView(1, null, networks), 1, 1);
        assertEquals("Lab", name.getText().toString());
        assertFalse(popup.isShowing());

        ((EditText) add.getView().findViewById(R.id.addDevicePasswordTitle)).setText("pw123456");
        // The header's right view on the add page submits the name and password.
        add.getView().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(5000, () -> shown(PersonalDeviceSwipeCodeFragment.class) != null));
        ImageView qr = (ImageView) shown(PersonalDeviceSwipeCodeFragment.class).getView().findViewById(R.id.addDeviceSwipeCodeImg);
        // The QR is drawn after the page opens, so the wait holds until the image is a bitmap
        // drawable exactly 300 pixels wide, not just any drawable.
        assertTrue(h.until(10000, () -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 300));

        // the device reads the QR on the screen
        JSONObject content = JSON.parseObject(decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        // The QR holds JSON with wifiname, wifipsd, uid, access_token and task_id; the test reads
        // task_id later to bind.
        assertEquals("Lab", content.getString("wifiname"));
        assertEquals("pw123456", content.getString("wifipsd"));
        assertEquals("1001", content.getString("uid"));
        // The token handed to the device is the logged-in app's own token from GlobalMap.
        assertEquals(GlobalMap.getValue("access_token", false), content.getString("access_token"));
        h.settle(2000);
        // Until the device binds, the app must not report success on its own.
        assertFalse(DeviceSide.dialogTexts().contains("绑定成功"));

        String serial = DeviceSide.newSerial();
        // Bind with the token and task id read from the QR, as the device would.
        DeviceSide.bind(content.getString("access_token"), content.getString("task_id"), serial, "dt" + serial);
        // The app notices the new binding within six seconds and stores the serial and d_token.
        assertTrue(h.until(6000, () -> DeviceSide.dialogTexts().contains("绑定成功")));
        assertEquals(serial, SharedPreferencesUtil.readSharedPreferences("serial_number"));
        assertEquals("dt" + serial, SharedPreferencesUtil.readSharedPreferences("d_token"));

        assertTrue(DeviceSide.dialogTexts().contains("前往我的设备"));
        // The dialog's single button leads to My device, which then shows the device's panel.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_one_btn_layout_button).performClick();
        assertTrue(h.until(5000, () -> shown(PersonalManageDeviceFragment.class) != null
                && shown(PersonalManageDeviceFragment.class).getView().findViewById(R.id.manage_device_activity_linearlayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void addDeviceRefusesEmptyNameAndChinesePassword() {
        // With no scan results and no onWifi call, the phone has no network name and no list to
        // show.
        shadowOf(wifi()).setScanResults(new java.util.ArrayList<ScanResult>());
        PersonalDeviceAddFragment add = openAddDevice(openMyDevice());
        EditText name = (EditText) add.getView().findViewById(R.id.addDeviceWifiTitle);
        // not on Wi-Fi: no name is filled in, and with no scan results no list opens
        assertEquals("", name.getText().toString());
        add.getView().findViewById(R.id.addDeviceTipImg).performClick();
        // With no scan results, the list icon shows a toast instead of a popup.
        assertEquals("尝试为您打开WIFI", AppHarness.lastToast());

        add.getView().findViewById(R.id.HeadRightView).performClick();
        // Submitting with an empty name is refused with a toast.
        assertEquals("账号不能为空", AppHarness.lastToast());

        name.setText("HomeNet");
        ((EditText) add.getView().findViewById(R.id.addDevicePasswordTitle)).setText("密码123");
        // A password containing Chinese characters is refused: the add page stays and no QR page
        // is pushed.
        add.getView().findViewById(R.id.HeadRightView).performClick();
        h.settle(300);
        assertEquals("*原密码不能包含中文", AppHarness.lastToast());
        assertNotNull(shown(PersonalDeviceAddFragment.class));
        assertNull(shown(PersonalDeviceSwipeCodeFragment.class));
    }

    // ------------------------------------------------------------------ bind by scanning the device's QR

    @Test
    public void scanningTheDeviceQrHandsItTheUserAndMyDeviceShowsIt() throws Exception {
        // a fixed QR: zxing's reader misses a few sharp synthetic codes, this one it reads
        String serial = "SN2024SCAN01";
        // The d_token follows the same "dt" plus serial pattern as the other tests.
        String dt = "dt" + serial;
        // The serial is fixed, so its node is cleared first; values from an earlier run would
        // otherwise satisfy the wait further down at once.
        DeviceSide.write("hardware/" + serial, null);
        MipcaActivityCapture capture = openScanner();
        Camera camera = camera(capture);

        // A blank frame holds no code, so the scanner keeps running.
        feed(camera, null);
        assertFalse(capture.isFinishing());
        // A frame carrying JSON with d_token and device_id makes the scanner finish.
        feed(camera, "{\"d_token\":\"" + dt + "\",\"device_id\":\"" + serial + "\"}");
        assertTrue(capture.isFinishing());
        // The main menu gets the result and writes the user's data under the device's node.
        returnResult(capture);

        String node = "hardware/" + serial + "/device/";
        // The app writes d_token, access_token and uid under hardware/serial/device/.
        assertTrue(h.until(3000, () -> dt.equals(DeviceSide.read(node + "d_token"))));
        assertEquals(GlobalMap.getValue("access_token", false), DeviceSide.read(node + "access_token"));
        assertEquals("1001", DeviceSide.read(node + "uid"));

        // the device binds itself with what it was handed
        DeviceSide.bind((String) DeviceSide.read(node + "access_token"), "scan-" + serial, serial, dt);
        PersonalManageDeviceFragment page = openMyDevice();
        assertTrue(h.until(8000, () -> page.getView().findViewById(R.id.manage_device_activity_linearlayout).getVisibility() == View.VISIBLE));
        assertEquals(serial, SharedPreferencesUtil.readSharedPreferences("serial_number"));
    }

    @Test
    public void aQrWithoutDeviceTokenWritesNothing() throws Exception {
        MipcaActivityCapture capture = openScanner();
        // A snapshot of the whole hardware node, compared after both scans below to show nothing
        // was written.
        Object before = DeviceSide.read("hardware");
        // This JSON has no d_token, so the main menu only toasts the raw text.
        feed(camera(capture), "{\"device_id\":\"not-a-device\"}");
        returnResult(capture);
        assertEquals("{\"device_id\":\"not-a-device\"}", AppHarness.lastToast());
        assertEquals(before, DeviceSide.read("hardware"));

        // Scan login is given a plain URL instead of JSON, and confirming it must write nothing
        // either.
        Intent intent = new Intent(AppHarness.app(), ScanLoginActivity.class).putExtra("result", "https://example.org/hello");
        ActivityController<ScanLoginActivity> login = Robolectric.buildActivity(ScanLoginActivity.class, intent).setup();
        login.get().findViewById(R.id.activity_scan_login).performClick();
        h.settle(200);
        assertEquals(before, DeviceSide.read("hardware"));
        // The controller is taken through pause, stop and destroy so the activity does not outlive
        // the test.
        login.pause().stop().destroy();
    }

    @Test
    public void firstScanTapWaitsForTheCameraPermissionAnswer() {
        h.launchLoggedIn();
        // The app asks for permissions at start; this test denies them.
        answerPermissions(false); // the start's question, denied
        h.top().findViewById(R.id.menuViewPersonal).performClick();
        assertTrue(h.until(5000, () -> shown(IndexPersonalFragment.class) != null));
        // Tapping scan without the camera permission asks again, and the main menu stays on top
        // until the request is answered.
        h.top().findViewById(R.id.personalCenterScan).performClick();
        h.settle(300);
        assertTrue(h.top() instanceof MainMenuActicity);
        // Allowing opens the scanner, so the tap's action goes on after the grant.
        answerPermissions(true);
        assertTrue(h.until(5000, () -> h.top() instanceof MipcaActivityCapture));
    }

    // ------------------------------------------------------------------ scan login

    @Test
    public void scanLoginHandsTheDeviceTheUserAndStoresItOnceBound() {
        String serial = DeviceSide.newSerial();
        String dt = "dt" + serial;
        h.launchLoggedIn();
        Activity login = scanLogin("{\"d_token\":\"" + dt + "\",\"device_id\":\"" + serial + "\"}");
        // Confirming writes under the device's node. DeviceSide.read idles the main looper, so the
        // reads below need no wait.
        login.findViewById(R.id.activity_scan_login).performClick();

        String node = "hardware/" + serial + "/device/";
        assertEquals(dt, DeviceSide.read(node + "d_token"));
        assertEquals("1001", DeviceSide.read(node + "uid"));
        String token = (String) DeviceSide.read(node + "access_token");
        assertEquals(GlobalMap.getValue("access_token", false), token);
        // Here the task id is stored under "taskid", unlike "task_id" in the Wi-Fi QR's JSON.
        String task = (String) DeviceSide.read(node + "taskid");
        assertNotNull(task);

        // The device binds with the values the app wrote, and the scan login page reports success.
        DeviceSide.bind(token, task, serial, dt);
        assertTrue(h.until(8000, () -> DeviceSide.dialogTexts().contains("绑定设备成功！")));
        assertEquals(serial, SharedPreferencesUtil.readSharedPreferences("serial_number"));
        assertEquals(dt, SharedPreferencesUtil.readSharedPreferences("d_token"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_one_btn_layout_button).performClick();
        // The dialog's button closes the scan login page.
        assertTrue(login.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in (when not yet), then "我的" and "我的设备". */
    private PersonalManageDeviceFragment openMyDevice() {
        // A main menu already on top is reused, so the tests can launch and settle first.
        if (!(h.top() instanceof MainMenuActicity)) {
            h.launchLoggedIn();
        }
        h.top().findViewById(R.id.menuViewPersonal).performClick();
        assertTrue(h.until(5000, () -> shown(IndexPersonalFragment.class) != null));
        h.top().findViewById(R.id.personalCenterDeviceLay).performClick();
        assertTrue(h.until(5000, () -> shown(PersonalManageDeviceFragment.class) != null));
        return shown(PersonalManageDeviceFragment.class);
    }

    /** My device's "添加". */
    private PersonalDeviceAddFragment openAddDevice(PersonalManageDeviceFragment page) {
        // On My device, the header's right view is the add button.
        page.getView().findViewById(R.id.HeadRightView).performClick();
        assertTrue(h.until(5000, () -> shown(PersonalDeviceAddFragment.class) != null));
        return shown(PersonalDeviceAddFragment.class);
    }

    /** "我的" then its scan entry, which starts the scanner for request 49. */
    private MipcaActivityCapture openScanner() {
        h.launchLoggedIn();
        // Start-up's permission request must be answered first, or the scan entry would only ask
        // again.
        answerPermissions(true); // the start asks for the camera and files
        h.top().findViewById(R.id.menuViewPersonal).performClick();
        assertTrue(h.until(5000, () -> shown(IndexPersonalFragment.class) != null));
        h.top().findViewById(R.id.personalCenterScan).performClick();
        assertTrue(h.until(5000, () -> h.top() instanceof MipcaActivityCapture));
        return (MipcaActivityCapture) h.top();
    }

    /** The user answers the permission dialog shown last, allowing or denying all it asks. */
    private void answerPermissions(boolean allow) {
        // The caller must already have caused a permission request. If none is queued, asked
        // becomes null and the loop stops with an exception.
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(h.top()).getNextStartedActivityForResult();
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction()));
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // New int arrays hold 0, which is PERMISSION_GRANTED, so allowing leaves the results as
        // they are and denying fills them with PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            // Granting on the application shadow makes later permission checks pass, not only this
            // one answer.
            shadowOf((Application) AppHarness.app()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // The answer is sent back as the system's permission request would send it, with the names
        // and a result for each.
        shadowOf(h.top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        h.settle(300);
    }

    private Activity scanLogin(String result) {
        Intent intent = new Intent(AppHarness.app(), ScanLoginActivity.class);
        intent.putExtra("result", result);
        return h.start(intent);
    }

    /** Hands the scanner's result back to the main menu, as Android does when it finishes. */
    private void returnResult(MipcaActivityCapture capture) {
        // The scanner was started from the main menu, so its result has to arrive there.
        Activity main = h.top();
        assertTrue(main instanceof MainMenuActicity);
        // The capture's own intent, result code and result intent are passed on as they are.
        shadowOf(main).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        h.settle(300);
    }

    private static Camera camera(MipcaActivityCapture capture) throws Exception {
        // The scanner's camera is held in a private field, read here by reflection.
        Field f = MipcaActivityCapture.class.getDeclaredField("camera");
        f.setAccessible(true);
        return (Camera) f.get(capture);
    }

    /** One NV21 preview frame: the QR of text in the middle of a white picture, or a blank picture for null. */
    private void feed(Camera camera, String text) throws Exception {
        // NV21 holds w*h luma bytes, then half as many interleaved chroma bytes. For 640x480 that
        // is 307200 plus 153600, or 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, hgt = size.height;
        byte[] frame = new byte[w * hgt * 3 / 2];
        // Luma 255 is white; chroma 128 is neutral, so the picture has no color cast.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * hgt, frame.length, (byte) 128);
        if (text != null) {
            // The code covers three quarters of the shorter side, centered. For 640x480 that is
            // 360 square at left 140, top 60.
            int side = Math.min(w, hgt) * 3 / 4;
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (w - side) / 2, top = (hgt - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (m.get(x, y)) {
                        // Only luma bytes are darkened, one byte per module pixel, row-major with
                        // stride w.
                        frame[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        // Delivering the frame through the shadow runs the scanner's preview callback as a real
        // camera would.
        shadowOf(camera).invokePreviewCallback(frame);
        h.settle(200);
    }

    /** Reads the QR shown on the screen, as the device's camera does. */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The bitmap holds nothing but the code, so the pure-barcode hint lets the reader skip
        // searching for finder patterns.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
    }

    private static WifiManager wifi() {
        return (WifiManager) AppHarness.app().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone is on the Wi-Fi network ssid. */
    private static void onWifi(String ssid) {
        // The active network is set to connected Wi-Fi, and the Wi-Fi manager reports ssid, so the
        // add page can fill in the name.
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    private <T extends Fragment> T shown(Class<T> cls) {
        // Only resumed fragments count, so a page covered by another one yields null.
        return DeviceSide.shown(h.top(), cls);
    }
}
