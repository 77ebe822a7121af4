/*
 * Shows the user's bound device in the personal menu and handles the header buttons and the
 * remote-control row. On each resume, setInitView loads the serial number and d_token cached in
 * SharedPreferences. getDeviceId then asks the server for the current device and, when the reply
 * arrives, overwrites or clears those fields, the cache and the note views. Until that reply
 * arrives, the Wilddog room lookup behind the remote-control row uses the cached serial. Unbinding
 * goes through a confirmation dialog, then an HTTP status update, then a Wilddog binding write.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ChoiceCourseActivity;
import com.lorrara.yinyuekestu.activity.RemoteControlActivity;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Constants;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.util.GPSUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PermissionUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人信息-我的设备
 */
public class PersonalManageDeviceFragment extends ContainerHeadFragment implements View.OnClickListener {
    private static final String TAG = "PersonalManageDeviceFragment";
    /**
     * Set from getActivity() in getViewObject. Both HTTP calls and the unbind dialog use it, so it
     * is null until onCreateContent has run.
     */
    private FragmentActivity context;

    private View view;

    private TextView mTextViewNote;

    private LinearLayout mLinearLayoutNote;

    private LinearLayout mLinearLayoutRemoteControl;


    private Dialog mDialog;
    private List<DeviceResult> mDatas = new ArrayList<>();

    /**
     * Read once from GlobalMap under "access_token" when the views are created. It is sent with
     * both the device fetch and the unbind update.
     */
    private String mToken = "";

    /**
     * Taken from SharedPreferences in setInitView, then overwritten by getDeviceId when the server
     * returns a device, or emptied when it returns none. It is concatenated into the Wilddog
     * paths, so an empty value yields a path with an empty segment.
     */
    private String mDeviceNum = ""; // 设备唯一编号


    private int id = 0;


    /**
     * Kept in step with mDeviceNum: getDeviceId sets both together from the server reply or clears
     * both together.
     */
    private String mD_token = "";


    /**
     * Inflating with attachToRoot true returns the container rather than the layout's own root, so
     * view and every findViewById lookup are scoped to the container.
     */
    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.manage_device, container, true);
        getViewObject();
        regiterListnener();
        return view;

    }

    /**
     * Runs on every return to this fragment, so the header setup, the cache reload and the server
     * fetch repeat each time. The remote-control listener is bound here and relies on
     * getViewObject having already found the row in onCreateContent.
     */
    @Override
    public void onResume() {
        super.onResume();
        setInitView();
        getDeviceId();
        mLinearLayoutRemoteControl.setOnClickListener(this);
        LogUtils.info(TAG, "ManageDevice   onResume", 0);
    }

    private void getViewObject() {
        context = getActivity();
        mToken = (String) GlobalMap.getValue("access_token", false);
        mLinearLayoutNote = (LinearLayout) view.findViewById(R.id.manage_device_activity_linearlayout);
        mLinearLayoutRemoteControl = (LinearLayout) view.findViewById(R.id.manage_device_activity_linearlayout_remote_control);
        mTextViewNote = (TextView) view.findViewById(R.id.manage_device_activity_textview_note);
    }

    /**
     * Button事件
     */
    private void regiterListnener() {
        // leftView and rightView are header views from the base class. onClick tells them apart by
        // the ids HeadLeftView and HeadRightView.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

    }


    /**
     * Hides the left header text and shows "添加" as text on the right, with the right image hidden.
     */
    private void setInitView() {
        setInterceptCallBack(getActivity(), this, "MainMenuFragment");
        middleText.setText("我的设备");
        leftText.setVisibility(View.GONE);

        rightView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
        rightText.setText("添加");
        rightText.setVisibility(View.VISIBLE);

        // 设备唯一编号
        if (!TextUtils.isEmpty(SharedPreferencesUtil.readSharedPreferences("serial_number"))) {
            mDeviceNum = SharedPreferencesUtil.readSharedPreferences("serial_number");
            LogUtils.info(TAG, "ManageDevice serial_number: " + SharedPreferencesUtil.readSharedPreferences("serial_number"), 0);

        }

        // 设备d_token
        if (!TextUtils.isEmpty(SharedPreferencesUtil.readSharedPreferences("d_token"))) {
            mD_token = SharedPreferencesUtil.readSharedPreferences("d_token");
            LogUtils.info(TAG, "ManageDevice d_token loaded", 0);

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                // The back button pops back toward the entry named after MainMenuFragment.
                popBackStackByNameContain("MainMenuFragment");
                break;
            case R.id.HeadRightView:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_DEVICE_ADDDEVICE);
                // The add page opens straight after this call whatever its outcome. The GPS prompt
                // and the permission request both answer asynchronously, so the new fragment does
                // not wait for the user's reply.
                checkWifiScanPermission();
                // 设备管理-设备添加界面
                setPre_PAGE("PersonalManageDeviceFragment");
                replaceFragmentByStack(R.id.main_menu_content_container, new PersonalDeviceAddFragment(),
                        "PersonalManageDeviceFragment", "PersonalManageDeviceFragment", false);
                break;
            case R.id.manage_device_activity_linearlayout_remote_control:
                LogUtils.info(TAG, "点击了遥控器！", 0);

                // Reads hardware/<serial>/room/room_id once. A non-empty room id opens the remote
                // control; an empty one, or a null snapshot or value, opens course choice.
                Wilddog myRootRef = new Wilddog("https://your-wilddog-app.wilddogio.com/hardware/" + mDeviceNum + "/room/room_id");
                myRootRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot != null && snapshot.getValue() != null) {
                            // 跳转到遥控器控制页面
                            if (!TextUtils.isEmpty(snapshot.getValue().toString())) {
                                Intent intent = new Intent(getActivity(), RemoteControlActivity.class);
                                intent.putExtra("page", "我的设备");
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), ChoiceCourseActivity.class);
                                intent.putExtra("page", "我的设备");
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), ChoiceCourseActivity.class);
                            intent.putExtra("page", "我的设备");
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelled(WilddogError error) {
                    }
                });

                break;

        }
    }

    /**
     * 检测扫描权限
     */
    private void checkWifiScanPermission() {
        // When GPS is off, only the GPS prompt is shown and no permissions are requested. The
        // request happens on a later tap, once GPS is on.
        if (!GPSUtils.isGPSEnable()) {
            GPSUtils.turnGPSOn(getActivity());
        } else {
            if (!PermissionUtils.selfPermissionGranted("android.permission.ACCESS_WIFI_STATE") ||
                    !PermissionUtils.selfPermissionGranted("android.permission.ACCESS_WIFI_STATE") ||
                    !PermissionUtils.selfPermissionGranted("android.permission.ACCESS_FINE_LOCATION") ||
                    !PermissionUtils.selfPermissionGranted("android.permission.ACCESS_COARSE_LOCATION")) {
                // The user's answer comes back to the activity's permission callback with request
                // code Constants.WIFI_PERMISSION, not to this fragment.
                ActivityCompat.requestPermissions(getActivity(), new String[]{
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.CHANGE_WIFI_STATE"
                }, Constants.WIFI_PERMISSION);
            }
        }
    }


    /**
     * Sends status "0" as the device update. On success it clears the cached serial number and
     * marks the Wilddog node as "unbind". mDeviceNum itself keeps its value until the next
     * getDeviceId reply.
     */
    private void unBindDevice() {
        HashMap params = new HashMap();
        params.put("status", "0");
        LogUtils.info(TAG, id + "", 0);

        ComHttpApi.updateDevice(context,
                mToken,
                id + "",
                params, new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean b, String s) {
                        // Only a failed connection gives feedback. A true flag does nothing here.
                        if (!b) {
                            ToastUtil.showMsg("网络连接失败！", Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onSuccessConnection(String s) {
                        LogUtils.info(TAG, "解除绑定成功：" + s, 0);
                        DeviceResult unBindResult;

                        // If the body does not parse, a newly built DeviceResult takes its place
                        // so the error check below still runs.
                        try {
                            unBindResult = JSON.parseObject(s, DeviceResult.class);
                        } catch (com.alibaba.fastjson.JSONException e) {
                            unBindResult = new DeviceResult();
                        }

                        // The unbind counts as a success only when the reply has neither an error
                        // message nor an error code.
                        if (unBindResult.getError() == null && unBindResult.getError_code() == null) {
                            ToastUtil.showMsg("解除绑定成功！", Toast.LENGTH_SHORT);

                            SharedPreferencesUtil.writeSharedPreferences("serial_number", null);

                            // 向野狗写入解绑状态
                            Wilddog myRef = new Wilddog("https://your-wilddog-app.wilddogio.com/hardware/" + mDeviceNum + "/state/binding");
                            // The path uses mDeviceNum as it is when the reply arrives, not as it
                            // was when the request was sent.
                            myRef.setValue("unbind");


                        } else {
                            // Shows the server's error text directly as the toast.
                            ToastUtil.showMsg(unBindResult.getError(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailConnection(String msg, int b) {
                        LogUtils.info(TAG, "解除绑定失败：" + msg, 0);
                        ToastUtil.showMsg("解除绑定失败！", Toast.LENGTH_SHORT);
                    }
                });
    }


    /**
     * Builds a two-button confirmation: cancel shown in dark grey only closes the dialog; confirm
     * shown in green closes it and starts the unbind.
     */
    private void showUnbindNoteDialog() {
        mDialog = new Dialog(context);
        View view = context.getLayoutInflater().inflate(R.layout.dialog_two_btn_layout, null);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);

        Button dialog_two_btn_layout_button_left, dialog_two_btn_layout_button_right;

        // mDialog was created just above, so it is non-null and not yet showing. The dialog is
        // shown before its texts are set, and those texts are filled in straight afterwards.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        TextView dialog_two_btn_layout_textview_note;
        dialog_two_btn_layout_textview_note = (TextView) view.findViewById(R.id.dialog_two_btn_layout_textview_note);

        dialog_two_btn_layout_button_left = (Button) view.findViewById(R.id.dialog_two_btn_layout_button_left);
        dialog_two_btn_layout_button_right = (Button) view.findViewById(R.id.dialog_two_btn_layout_button_right);


        dialog_two_btn_layout_textview_note.setText("是否确认解除绑定？");
        dialog_two_btn_layout_button_left.setText("取消");
        dialog_two_btn_layout_button_left.setTextColor(Color.argb(255, 51, 51, 51));
        dialog_two_btn_layout_button_right.setText("确定");
        dialog_two_btn_layout_button_right.setTextColor(Color.argb(255, 0, 193, 118));


        //为按钮绑定事件监听器
        dialog_two_btn_layout_button_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        dialog_two_btn_layout_button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // unBindDevice only starts the request, and the pop below runs at once. Its toasts
                // and Wilddog write therefore happen after this fragment has already left the
                // screen.
                unBindDevice();
                // 返回主菜单
                popBackStackByNameContain("MainMenuFragment");

            }
        });


    }


    /**
     * 获取设备
     */
    private void getDeviceId() {
        // Gets the user's device. The cached serial number and d_token are replaced only when both
        // are non-empty; otherwise both are cleared and the note is shown. Parse errors leave the
        // cache and the views unchanged.
        ComHttpApi.getDeviceNew(context,
                mToken,
                new HttpUtils.OnConnectionListerner() {
                    // Only a failed connection raises a toast. The device views are left as they
                    // were.
                    @Override
                    public void isConnection(boolean b, String s) {
                        if (!b) {
                            ToastUtil.showMsg("网络连接失败", Toast.LENGTH_SHORT);
                        }

                    }

                    @Override
                    public void onSuccessConnection(String s) {
                        LogUtils.info(TAG, "获取设备列表成功：" + s, 0);

                        try {
                            DeviceResult mDeviceResult = JSON.parseObject(s, DeviceResult.class);

                            // A null parse result is treated like a reply with no device: fields
                            // and cache are cleared and the no-device note is shown.
                            if (mDeviceResult != null) {
                                // 设备编号与d_token均有值时保存
                                if (mDeviceResult.getSerial_number() != null &&
                                        mDeviceResult.getD_token() != null &&
                                        !"".equals(mDeviceResult.getSerial_number()) &&
                                        !"".equals(mDeviceResult.getD_token())) {
                                    mDeviceNum = mDeviceResult.getSerial_number();
                                    mD_token = mDeviceResult.getD_token();
                                    SharedPreferencesUtil.writeSharedPreferences("serial_number", mDeviceNum);
                                    SharedPreferencesUtil.writeSharedPreferences("d_token", mD_token);
                                    // Device present: the device layout is shown and the no-device
                                    // note text is hidden.
                                    if (mDeviceNum != null && !TextUtils.isEmpty(mDeviceNum)) {
                                        mLinearLayoutNote.setVisibility(View.VISIBLE);
                                        mTextViewNote.setVisibility(View.GONE);
                                    } else {
                                        mLinearLayoutNote.setVisibility(View.GONE);
                                        mTextViewNote.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // 没有绑定设备：清除旧编号并显示提示
                                    mDeviceNum = "";
                                    mD_token = "";
                                    SharedPreferencesUtil.writeSharedPreferences("serial_number", null);
                                    SharedPreferencesUtil.writeSharedPreferences("d_token", null);
                                    mLinearLayoutNote.setVisibility(View.GONE);
                                    mTextViewNote.setVisibility(View.VISIBLE);

                                }
                            } else {
                                mDeviceNum = "";
                                mD_token = "";
                                SharedPreferencesUtil.writeSharedPreferences("serial_number", null);
                                SharedPreferencesUtil.writeSharedPreferences("d_token", null);
                                mLinearLayoutNote.setVisibility(View.GONE);
                                mTextViewNote.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                        }


                    }

                    // A failure is only logged, so the fields and views keep what setInitView
                    // loaded from the cache.
                    @Override
                    public void onFailConnection(String msg, int b) {
                        LogUtils.info(TAG, "获取设备列表失败：" + msg, 0);
                    }
                });
    }


}
