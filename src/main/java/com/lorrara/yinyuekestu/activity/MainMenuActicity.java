/*
 * Main screen host that puts one MainMenuFragment into R.id.main_menu_content_container and
 * forwards menu and child-fragment switch calls to it. Hosted fragments register through
 * setFragment, which records the current fragment and tag and writes 0 to GlobalMap's
 * "is_has_intercept_fragment_back". onKeyDown reads that flag to send the back key either to that
 * fragment or to a double-press exit. onCreate registers a NetState connectivity receiver, which
 * onDestroy unregisters, and requests the device record to store serial_number and d_token in
 * shared preferences. Each onResume checks storage and camera permissions and APK updates, and
 * onActivityResult passes every result down the whole fragment tree.
 */
package com.lorrara.yinyuekestu.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.broadcastreceiver.NetState;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Constants;
import com.lorrara.yinyuekestu.fragment.MainMenuFragment;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.model.result.FilterTypeResult;
import com.lorrara.yinyuekestu.service.FragmentBackCallInterface;
import com.lorrara.yinyuekestu.service.UpdateAPKService;
import com.lorrara.yinyuekestu.util.GPSUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PermissionUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainMenuActicity extends BaseFragmentActivity implements FragmentBackCallInterface, MainMenuFragment.MainFragmentIterface {

    private static final String TAG = "MainMenuActicity";
    //记录上次按返回键的时间
    private long exitTime = 0;
    //记录当前正在显示的Fragment
    private BaseFragment fragmentCurrent;

    private NetState receiver;

    private String tag;
    private MainMenuFragment mainMenuFragment;

    public List<FilterTypeResult> mFilterList = new ArrayList<>();
    private String mDeviceId = "";
    private String mD_Token ="";
    /*
    * 软件升级service
    * */
    private UpdateAPKService updateService;
    //权限申请框已弹出：离开本页(onStop)之前不再申请，拒绝后回到本页不会再弹
    private boolean isPermissionAsked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before setFragmentShow, because setFragmentShow hands mainMenuFragment to
        // the transaction and init is what creates it.
        LogUtils.info(TAG, "****onCreate****", 0);
        super.onCreate(savedInstanceState);
        LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.main_menu_activity);
        //注册网络监听
        listenerNetState();
        //初始化控件
        init();
        //注册监听
        registerListnener();
        //去掉背景默认背景
        getWindow().setBackgroundDrawable(null);
        //设置显示页面
        setFragmentShow();

        // Refreshes the stored serial_number and d_token from the server each time the screen is
        // created.
        changeLoginStatus();
    }

    /**
     * 申请文件、相机及定位权限
     */
    private void checkPermission() {
        checkFilePermission();
        checkWifiScanPermission();
    }

    private void checkFilePermission() {
        if (isPermissionAsked) {
            return;
        }
        // If any one of the three is missing, all three are requested together, including ones
        // already held.
        if (!PermissionUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                !PermissionUtils.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                !PermissionUtils.selfPermissionGranted(Manifest.permission.CAMERA))
        {
            // Request code 50 identifies this request when the permission result comes back.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50); // 申请文件及相机权限
            isPermissionAsked = true;

        }
    }

    private void checkWifiScanPermission() {
        // GPS已开启时申请定位及wifi权限，否则打开GPS
        if (GPSUtils.isGPSEnable()) {
            if (!PermissionUtils.selfPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE) ||
                    !PermissionUtils.selfPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE) ||
                    !PermissionUtils.selfPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    !PermissionUtils.selfPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                    )
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.CHANGE_WIFI_STATE }, Constants.WIFI_PERMISSION); // 申请定位及wifi权限

            }
        } else {
            GPSUtils.turnGPSOn(this);
        }
    }

    /**
     * 显示哪个Fragment
     */
    private void setFragmentShow() {
        // The container receives the single MainMenuFragment instance created in init.
        replaceFragment(R.id.main_menu_content_container, mainMenuFragment);
    }

    /**
     * 初始化控件
     */
    private void init() {
        mainMenuFragment = new MainMenuFragment();
    }

    /**
     * 注册监听
     */
    private void registerListnener() {

    }

    /**
     * 执行页面替换
     *
     * @param container
     * @param mainMenuFragment
     */
    @Override
    public void replaceFragment(int container, BaseFragment mainMenuFragment) {
        getSupportFragmentManager().beginTransaction().replace(container, mainMenuFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // imageLoader comes from BaseFragmentActivity; it is stopped before the default back
        // handling may finish the activity.
        if (null != imageLoader) {
            imageLoader.stop();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是否拦截Fragment回退操作
        int fragment_flag = (Integer) GlobalMap.getValue("is_has_intercept_fragment_back", false);

        // For the back key super.onKeyDown is never called, so the choice below alone decides what
        // back does. A flag of 0, written by setFragment, hands the key to the fragment that last
        // registered; any other value goes to the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //调用当前Fragment的销毁方法
            if (0 == fragment_flag) {
                // The tag passed is the one saved with fragmentCurrent in setFragment.
                fragmentCurrent.onPressBack(tag);
                return false;
            } else {
                exit();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 如果当前是最外层的界面就执行退出程序操作
     */
    private void exit() {
        LogUtils.info(TAG, "exit被执行了", 0);
        // Two presses within 2000 ms exit the app. E.g. with exitTime 0, a press at 10000 gives
        // 10000 > 2000, so a toast shows and exitTime becomes 10000. A press at 11500 then gives
        // 1500 and exits, while one at 12500 gives 2500 and only toasts again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showMsgShort("再按一次退出！");
            exitTime = System.currentTimeMillis();
        } else {
            LorraRaSApplication.getInstance().exit();
        }
    }

    @Override
    public void setFragment(BaseFragment currFragment, String tag) {
        // Each registration resets the intercept flag to 0, so the back key goes to the newly
        // registered fragment until other code stores a different value.
        GlobalMap.putValue("is_has_intercept_fragment_back", 0);
        this.fragmentCurrent = currFragment;
        this.tag = tag;
    }

    /**
     * 监听系统的网络状态
     */
    private void listenerNetState() {
        //添加广播
        receiver = new NetState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
        // Called directly with a null Intent so NetState's handler runs once at start, before any
        // connectivity broadcast arrives.
        receiver.onReceive(MainMenuActicity.this, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every fragment, and recursively each child fragment, receives every result, whichever
        // one started the request.
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null && frags.size() > 0) {
            LogUtils.info(TAG, "frags.size()： " + frags.size(), 0);
            LogUtils.info(TAG, "frags.get(0)： " + frags.get(0), 0);
            for (Fragment frag : frags) {
                handleResult(frag, requestCode, resultCode, data);
            }
        }

    }

    /**
     * 分别处理每个Fragment的回调方法
     *
     * @param frag
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
        if (null == frag) {
            LogUtils.info(TAG, "####null == frag####", 0);
            return;
        }
        // FragmentActivity puts the fragment's index in the upper 16 bits of requests started from
        // a fragment; masking keeps the lower 16 so the fragment sees its own code, e.g. 0x10005
        // becomes 5.
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);

        // Recurses through child managers, so results reach fragments at any nesting depth.
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null) handleResult(f, requestCode, resultCode, data);
            }
        }
    }

    /**
     * 修改登录状态
     */
    private void changeLoginStatus() {
        // The access_token stored in GlobalMap authorises the request; the callbacks may run after
        // this method has returned.
        ComHttpApi.getDeviceNew(LorraRaSApplication.getInstance(), (String) GlobalMap.getValue("access_token", false), new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isconneting, String tip) {

            }

            @Override
            public void onSuccessConnection(String content) {
                Log.d(TAG, "获取设备列表成功");
                DeviceResult result;
                try {
                    result =  JSON.parseObject(content, DeviceResult.class);
                    if (null!=result){
                        // Both fields must be non-null and non-empty to be stored. Otherwise both
                        // keys are cleared together, as for a null result, so this method never
                        // keeps one half of an old pair.
                        if (null!=result.getSerial_number() && null!=result.getD_token()
                                && !"".equals(result.getSerial_number()) && !"".equals(result.getD_token())){
                            mDeviceId = result.getSerial_number();
                            // mDeviceId and mD_Token keep their empty defaults unless this branch
                            // runs.
                            mD_Token =result.getD_token();
                            SharedPreferencesUtil.writeSharedPreferences("serial_number",mDeviceId);
                            SharedPreferencesUtil.writeSharedPreferences("d_token",mD_Token);
                        }else {
                            SharedPreferencesUtil.writeSharedPreferences("serial_number",null);
                            SharedPreferencesUtil.writeSharedPreferences("d_token",null);
                        }
                    }else{
                        SharedPreferencesUtil.writeSharedPreferences("serial_number",null);
                        SharedPreferencesUtil.writeSharedPreferences("d_token",null);
                    }

                    Log.d(TAG,"修改硬件信令处获取到的硬件号serial_number："+SharedPreferencesUtil.readSharedPreferences("serial_number"));
                    // Only whether a d_token is stored is logged, as "***" or "null", never its
                    // value.
                    Log.d(TAG,"修改硬件信令处获取到的硬件号d_token："+(SharedPreferencesUtil.readSharedPreferences("d_token") != null ? "***" : "null"));

                } catch (JSONException e) {
                    // 返回内容无法解析：与没有设备时一样清除旧的设备号和d_token
                    Log.d(TAG, "获取设备列表失败：返回内容无法解析");
                    SharedPreferencesUtil.writeSharedPreferences("serial_number",null);
                    SharedPreferencesUtil.writeSharedPreferences("d_token",null);
                }

            }

            @Override
            public void onFailConnection(String result, int code) {
                // A failed request leaves the stored serial_number and d_token unchanged.
                Log.d(TAG, "获取设备列表失败：" + result);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.info(TAG, "****onResume****", 0);
        // Runs on every resume, so denied permissions are asked for again each time the screen
        // returns from being left (onStop); closing the permission dialog itself does not ask again.
        checkFilePermission();
        checkAPKUpdate();
    }

    /**
     * 检查APK是否有更新
     */
    private void checkAPKUpdate() {
        // The UpdateAPKService instance is fetched once and reused on later resumes.
        if(null==updateService){
            updateService = UpdateAPKService.getInstance();
        }
        updateService.checkAPKVersion("auto", this);
    }

    @Override
    protected void onPause() {
        LogUtils.info(TAG, "****onPause****", 0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.info(TAG, "****onStop****", 0);
        super.onStop();
        isPermissionAsked = false;
    }

    @Override
    protected void onDestroy() {
        LogUtils.info(TAG, "****onDestroy****", 0);
        // Pairs with the registerReceiver call made in listenerNetState during onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public List<FilterTypeResult> getmFilterList() {
        return mFilterList;
    }

    public void setmFilterList(List<FilterTypeResult> mFilterList) {
        // Replaces the list reference outright, so callers holding the previous list no longer see
        // this activity's list.
        this.mFilterList = mFilterList;
    }

    @Override
    public void setMenuSwitch(int id) {
        // mainMenuFragment is assigned in init during onCreate; the null check covers calls made
        // before that.
        if (null != mainMenuFragment) {
            mainMenuFragment.setMenuShow(id);
        }
    }

    @Override
    public void setChildFragmentSwitch(int id) {

        if (null != mainMenuFragment) {
            mainMenuFragment.setFragmentSwitch(id);
        }

    }
}
