/*
 * Takes a scanned QR payload from the launching Intent. When the user taps login, it parses the
 * payload for a device token and device id, then writes them, with the user's access token, uid
 * and a task id, under that device's node in a Wilddog database. While the activity is in the
 * foreground, a background thread polls the server every two seconds with the access token and the
 * same task id. Once a reply carries both a device token and a serial number, it saves them to
 * shared preferences, asks the main-thread handler to show a success dialog, and stops polling.
 * The volatile isSuccess flag is shared between the UI and the poller: onResume clears it and
 * starts a new thread, and onStop sets it and interrupts that thread.
 */
package com.lorrara.yinyuekestu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.wilddog.client.Wilddog;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.model.result.ScanResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * Scan the code to login device
 */
public class ScanLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "scan";
    /**
     * Message code the poller sends to dlgHandler to request the success dialog.
     */
    private static final int SHOW_DIALOG_WHAT = 0x9000;

    private Intent intent;
    private TextView mTextViewLogin;
    private TextView mTextViewCancle;
    private TextView mTextViewBack;
    private Dialog mDialogNote;


    /**
     * uid and token come from GlobalMap in onCreate, d_token and deviceId are filled by scanLogin
     * from the QR payload, and taskId is generated once per activity instance.
     */
    private String uid = "";
    private String d_token = "";
    private String deviceId = "";
    private String token = "";
    private String taskId = "";
    /**
     * Volatile because the UI thread writes it in onResume and onStop while the polling code reads
     * it in its loop and sets it on success.
     */
    private volatile boolean isSuccess = false;

    /**
     * Replaced by a new thread on each onResume and cleared in onStop.
     */
    private Thread mThread;

    /**
     * Results of the scan
     */
    private String result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
        // The task id is created here, once, so every resume's poller and every login tap use the
        // same id for this activity instance.
        getTokenAndUid();
        setupView();
        setupListener();
        intent = getIntent();
        if (intent != null) {
            // If the extra is absent, result becomes null rather than keeping its empty default.
            result = intent.getStringExtra("result");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag must be cleared before the new thread starts, or its loop would exit at once
        // after an earlier onStop set it.
        isSuccess = false;
        monitorResult();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info(TAG, "关闭线程！", 0);
        // Setting the flag as well as interrupting also ends the loop when the interrupt arrives
        // while the thread is not sleeping, for example during the request call.
        isSuccess = true;
        mThread.interrupt();
        mThread = null;
    }

    /**
     * Initializing controls
     */
    private void setupView() {
        mTextViewLogin = (TextView) findViewById(R.id.activity_scan_login);
        mTextViewCancle = (TextView) findViewById(R.id.activity_scan_cancle);
        mTextViewBack = (TextView) findViewById(R.id.title_black_layout_back);
    }

    /**
     * Initialization listener
     */
    private void setupListener() {
        mTextViewLogin.setOnClickListener(this);
        mTextViewCancle.setOnClickListener(this);
        mTextViewBack.setOnClickListener(this);
    }

    /**
     * Get the stored token and uid
     */
    private void getTokenAndUid() {
        // The values are cast to String as stored, and can be null if nothing is stored under
        // these keys.
        uid = (String) GlobalMap.getValue("student_uid", false);
        token = (String) GlobalMap.getValue("access_token", false);
        //Generating ID
        taskId = getMyUUID();
    }

    /**
     * Produce a unique ID
     *
     * @return ID
     */
    private String getMyUUID() {
        UUID uuid = UUID.randomUUID();
        String uniqueId = uuid.toString();
        Log.d(TAG, "----->UUID" + uuid);
        return uniqueId;
    }


    @Override
    public void onClick(View v) {
        // Back and cancel both just close the screen, and only the login view starts the device
        // write.
        switch (v.getId()) {
            case R.id.title_black_layout_back:
                finish();
                break;
            case R.id.activity_scan_login:
                scanLogin();
                break;
            case R.id.activity_scan_cancle:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Login device
     */
    private void scanLogin() {

        try {
            // If parsing throws, d_token and deviceId keep their earlier values, which are empty
            // on a first attempt, so the guard below skips the write.
            ScanResult scanResult = JSON.parseObject(result, ScanResult.class);
            d_token = scanResult.getD_token();
            deviceId = scanResult.getDevice_id();
        } catch (JSONException e) {
            LogUtils.info(TAG, "失败 ", 0);
            Toast.makeText(this, "无效的二维码", Toast.LENGTH_SHORT).show();
        }

        // Logs only whether a device token exists, not its value.
        LogUtils.info(TAG, "d_token present:" + (d_token != null) + "             deviceId： " + deviceId, 0);

        /**
         * Register user information to sending and receiving hardware authorization code information
         */
        if (d_token != null && !"".equals(d_token)) {
            // Each device gets its own node, keyed by the device id from the QR code.
            String URL = "https://your-app-id.wilddogio.com/hardware/" + deviceId;
            Wilddog wilddog = new Wilddog(URL);

            // Four separate setValue calls, one per field under the device child, carrying the
            // device token, the task id, the access token and the uid.
            wilddog.child("device").child("d_token").setValue(d_token);
            wilddog.child("device").child("taskid").setValue(taskId);
            wilddog.child("device").child("access_token").setValue(token);
            wilddog.child("device").child("uid").setValue(uid);
        }
    }


    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and can
     * touch views. Returning false also lets Handler's default handling run.
     */
    private Handler dlgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG_WHAT:
                    showNoteDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * Polls the server for the binding result until it succeeds or the activity stops
     */
    private void monitorResult() {

        // Each cycle sleeps first, so the first request goes out two seconds after resume.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isSuccess) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // onStop interrupted this thread: it ends here, even if the activity resumed meanwhile
                        return;
                    }

                    // Checks again after sleeping because a success or onStop may have set the
                    // flag during the sleep.
                    if (!isSuccess) {
                        LogUtils.info(TAG, " 1s发送一次请求", 0);

                        // Sends a new request each cycle without waiting for the last reply, so
                        // several can be pending, and success is signalled only through the flag.
                        ComHttpApi.getTaskIdInfo(getApplicationContext(), token, taskId, new HttpUtils.OnConnectionListerner() {
                            @Override
                            public void isConnection(boolean b, String info) {

                            }

                            @Override
                            public void onSuccessConnection(String info) {

                                LogUtils.info(TAG, "获取扫码授权成功：" + info, 0);
                                try {
                                    DeviceResult result = JSON.parseObject(info, DeviceResult.class);
                                    LogUtils.info(TAG, "result    getD_token present------------------> " + (result.getD_token() != null), 0);
                                    // A reply missing either field is ignored and polling goes on.
                                    if (result.getD_token() != null && result.getSerial_number() != null) {
                                        String device_id = result.getSerial_number();
                                        String d_token = result.getD_token();
                                        SharedPreferencesUtil.writeSharedPreferences("serial_number", device_id);
                                        SharedPreferencesUtil.writeSharedPreferences("d_token", d_token);
                                        // The dialog is requested before the flag is set, and the
                                        // loop ends on its next check.
                                        dlgHandler.sendEmptyMessage(SHOW_DIALOG_WHAT);
                                        isSuccess = true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailConnection(String info, int i) {
                                LogUtils.info(TAG, "获取扫码授权失败：" + info, 0);
                            }
                        });
                    }
                }
            }
        });

        mThread.start();
    }

    /**
     * Shows the binding success dialog
     */
    private void showNoteDialog() {
        // Builds a new dialog on each call, so the isShowing check below is false when reached.
        mDialogNote = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_one_btn_layout, null);
        mDialogNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogNote.setContentView(view);

        if (!mDialogNote.isShowing()) {
            mDialogNote.show();
        }
        TextView textViewNote = (TextView) view.findViewById(R.id.dialog_one_btn_layout_textview_note);
        textViewNote.setText("绑定设备成功！");
        Button buttonDialogOk = (Button) view.findViewById(R.id.dialog_one_btn_layout_button);
        buttonDialogOk.setText("确定");

        buttonDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity from the OK button also dismisses its dialog.
                finish();
                mDialogNote.dismiss();
            }
        });
    }


}
