/*
 * Drives a hardware device as a remote control through Wilddog realtime nodes, and shows the class
 * state and the elapsed class time. Identifiers come from GlobalMap and SharedPreferences in
 * onCreate, and each onResume builds the hardware reference, reads room data once and starts the
 * network listener. When the network node reports the device online, the course info and class
 * state are reloaded and a classroom listener is attached; while a class runs, that listener
 * starts the timer thread and the scene and volume listeners. Buttons and the seek bar write
 * "<d_token>_<value>" strings to control nodes, onStop detaches the listeners and onDestroy stops
 * the timer thread.
 */
package com.lorrara.yinyuekestu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import java.util.Date;

/**
 * Implements both the click and the seek bar callbacks itself, so setupListerner can register this
 * activity on every control it wires.
 */
public class RemoteControlActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "data";

    /**
     * Points at hardware/<mDeviceNum> and is rebuilt on every onResume; all control, state and
     * room reads and writes for the device go through it.
     */
    private Wilddog mHardWareWilddogRef;
    /**
     * Points at classroom/<mRoomNum> and stays null until the first online event; each later
     * online event replaces it after its room listener is removed.
     */
    private Wilddog mRoomWilddogRef;

    private String mToken = "";
    private String mUid = "";
    private String mDeviceNum = "";//设备号
    /**
     * Prefixed to every value written to the control and state nodes and to the markers compared
     * on read, such as "<d_token>_join"; it stays empty when the preference is absent.
     */
    private String mD_token = "";//硬件的access_token
    private String mS_DeviceNum = "";//硬件设备类型
    private String mRoomNum = "";//房间号
    private String mCid = "";
    private String stuName = "";//连接到的学生名字
    private String tecUid = "";//老师的用户ID
    private String tecD_token = "";//老师的access_token
    private String tecDeviceNum = "";//老师的DeviceNum
    private String courseDate = "";//老师上课的课程


    private TextView mTextViewBack;//返回按钮
    private TextView mTextViewGetClass;//开始上课

    private ImageView mImageViewGetClass;//开始上课图标

    private TextView mTextViewClassTime;//上课时间

    private TextView mTextViewVolumeMinus;//音量减
    private TextView mTextViewVolumeAdd;//音量加

    private TextView mTextViewScenePrevious;//上一个场景
    private TextView mTextViewSceneNext;//下一个场景

    private TextView mTextViewZoomIn;//放大
    private TextView mTextViewZoomOut;//缩小

    private TextView mTextViewPower;//开关机

    private SeekBar mSeekBar;//音量调节

    private LinearLayout mLinearLaout;//场景LinearLayout
    private TextView mTextView1;
    private TextView mTextView2;
    private TextView mTextView3;
    private TextView mTextView4;

    private TextView mTextViewCourseInfo;//初始课程信息
    private TextView mTextViewModifyCourse;//修改课程

    private Dialog mDialogNote;

    private long connectedTime ;//网络连接时间段的秒数
    private long currentTime ;//当前时间
    /**
     * Elapsed class seconds, set from connectedtime on the main thread, incremented by the timer
     * thread and shown through TIMER_WHAT messages.
     */
    private long time;//时间差

    private int mProgress =0;//音量调节


    /**
     * Cleared only while the network node holds the disconnected marker; while it is false the
     * room listener drops every update.
     */
    private boolean isEnableNet = true;

    /**
     * Loop condition of the timer thread; closeThread clears it so the loop ends after the current
     * sleep or interrupt.
     */
    private boolean isContinueTiming = false;//控制计时线程
    private boolean isAliveThread = true;//控制该线程只是启动一次的标志位
    private Thread mTimeThread;

    /**
     * Message codes for mHandler, so the network listener and the timer thread can change views on
     * the main thread.
     */
    private static final int SHOW_DIALOG_WHAT = 0x9001;
    private static final int TIMER_WHAT = 0x9002;

    /**
     * Created as a field during construction on the main thread, so it dispatches on the main
     * looper; returning false lets the Handler's own handleMessage run as well, which is not
     * overridden here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SHOW_DIALOG_WHAT:
                    showNoteDialog("硬件设备已断开连接，遥控器不可用。");
                    break;
                case TIMER_WHAT:
                    // Reads time when the message is handled, not when it was sent; for example
                    // 3725 shows as 01:02:05.
                    mTextViewClassTime.setText(RemoteControlActivity.secToTime((int)time));
                    break;
            }
            return false;
        }
    });

    /**
     * Last scene index read from local_scene, starting at 1; it is kept when a read fails to
     * parse, so the previous value can be written back.
     */
    private int mScene = 1;

    /**
     * Held in fields so the same listener objects can later be passed to removeEventListener in
     * onStop and addDetailListener.
     */
    private ValueEventListener mNetWorkListener;//network监听事件
    private ValueEventListener mRoomListener;//房间号监听事件
    private ValueEventListener mSceneListener;//场景监听事件
    private ValueEventListener mVolumeListener;//音量监听事件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_control);
        LorraRaSApplication.getInstance().addActivity(this);
        setupStatusBarColor();
        // Identifiers are read before any network setup, because wilddog() in onResume builds its
        // path from mDeviceNum.
        getTokenandUidAndDeviceNum();
        // Views are looked up before setupListerner, which dereferences each of them.
        setupView();
        setupListerner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and pairs with onStop, which detaches the listeners attached here;
        // each call builds a new hardware reference.
        wilddog();
    }

    /**
     * 获取Token、Uid 以及设备号
     */
    private void getTokenandUidAndDeviceNum() {
        mToken = (String) GlobalMap.getValue("access_token", false);
        mUid = (String) GlobalMap.getValue("student_uid", false);
        // The null checks keep the empty-string defaults when a preference was never saved; each
        // key is read twice, once for the check and once for the value.
        if (SharedPreferencesUtil.readSharedPreferences("serial_number") != null) {
            mDeviceNum = SharedPreferencesUtil.readSharedPreferences("serial_number");//设备号
        }
        if (SharedPreferencesUtil.readSharedPreferences("d_token") != null) {
            mD_token = SharedPreferencesUtil.readSharedPreferences("d_token");//硬件的access_token
        }
    }

    /**
     * 野狗
     */
    private void wilddog() {
        mHardWareWilddogRef = new Wilddog("https://YOUR_WILDDOG_APP_ID.wilddogio.com/hardware/" + mDeviceNum);//硬件端的节点
        //room下面的room_id
        mHardWareWilddogRef.child("room").child("room_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // room_id is stored whenever it is non-null, even when empty, while cid and
                // remote_user below also require non-empty text.
                if (dataSnapshot != null) {
                    if (dataSnapshot.getValue() != null) {
                        mRoomNum = dataSnapshot.getValue().toString();
                    }
                }
                Log.d(TAG, "房间号：" + mRoomNum);
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        });
        //room下面的cid
        mHardWareWilddogRef.child("room").child("cid").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if (dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())) {
                        mCid = dataSnapshot.getValue().toString();
                    }
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        });


        //remote_user
        mHardWareWilddogRef.child("room").child("remote_user").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null){
                    if (dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())){
                        // tecUid is later used as the child key under classroom users when scenes
                        // 3 and 4 are mirrored.
                        tecUid = dataSnapshot.getValue().toString();

                    }
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        });

        // The network listener is persistent, unlike the reads above, and stays attached until
        // onStop removes it.
        addNetListener();//设置网络中断监听

    }

    /**
     * Binds every view field from activity_remote_control; it must run after setContentView and
     * before setupListerner.
     */
    private void setupView() {
        mTextViewBack = (TextView) findViewById(R.id.remote_cntrol_activity_textview_back);//返回按钮
        mTextViewGetClass = (TextView) findViewById(R.id.remote_cntrol_activity_textview_get_class);//开始上课
        mImageViewGetClass = (ImageView) findViewById(R.id.remote_cntrol_activity_imageview_get_class);//开始上课图标
        mTextViewClassTime = (TextView) findViewById(R.id.remote_cntrol_activity_textview_time);//开始上课时间

        mTextViewVolumeMinus = (TextView) findViewById(R.id.remote_cntrol_activity_textview_volume_mimus);//音量减
        mTextViewVolumeAdd = (TextView) findViewById(R.id.remote_cntrol_activity_textview_volume_add);//音量加

        mTextViewScenePrevious = (TextView) findViewById(R.id.remote_cntrol_activity_textview_scene_precious);//上一个场景
        mTextViewSceneNext = (TextView) findViewById(R.id.remote_cntrol_activity_textview_scene_next);//下一个场景

        mTextViewZoomIn = (TextView) findViewById(R.id.remote_cntrol_activity_textview_zoom_in);//放大
        mTextViewZoomOut = (TextView) findViewById(R.id.remote_cntrol_activity_textview_zoom_out);//缩小

        mTextViewPower = (TextView) findViewById(R.id.remote_cntrol_activity_textview_power);//开关机

        mSeekBar = (SeekBar) findViewById(R.id.remote_cntrol_activity_seekbar_volume);//音量调节

        mLinearLaout = (LinearLayout) findViewById(R.id.remote_cntrol_activity_linearlayout);
        mTextView1 = (TextView) findViewById(R.id.remote_cntrol_activity_textview_1);
        mTextView2 = (TextView) findViewById(R.id.remote_cntrol_activity_textview_2);
        mTextView3 = (TextView) findViewById(R.id.remote_cntrol_activity_textview_3);
        mTextView4 = (TextView) findViewById(R.id.remote_cntrol_activity_textview_4);

        mTextViewCourseInfo = (TextView) findViewById(R.id.remote_control_activity_textview_course_info);
        mTextViewModifyCourse = (TextView) findViewById(R.id.remote_control_activity_textview_modify_course);//修改课程
    }

    /**
     * Taps go to onClick and seek bar events to this activity; mTextViewGetClass and
     * mTextViewClassTime get no click handler, so only the image starts a class.
     */
    private void setupListerner() {
        mTextViewBack.setOnClickListener(this);
        mImageViewGetClass.setOnClickListener(this);
        mTextViewScenePrevious.setOnClickListener(this);
        mTextViewSceneNext.setOnClickListener(this);
        mTextViewZoomIn.setOnClickListener(this);
        mTextViewZoomOut.setOnClickListener(this);
        mTextViewPower.setOnClickListener(this);
        mTextViewVolumeMinus.setOnClickListener(this);
        mTextViewVolumeAdd.setOnClickListener(this);
        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);
        mTextView3.setOnClickListener(this);
        mTextView4.setOnClickListener(this);
        mTextViewModifyCourse.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    //设置状态栏颜色
    public void setupStatusBarColor() {
        // Below KitKat nothing changes. From KitKat on, the status bar becomes translucent and the
        // first child of the root view is set to fit system windows, so its content is padded
        // clear of the bar; this needs the root to hold a ViewGroup as its first child.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentFrameLayout = (ViewGroup) findViewById(
                    R.id.remote_cntrol_activity);

            ViewGroup parentView = (ViewGroup) contentFrameLayout.getChildAt(0);
            parentView.setFitsSystemWindows(true);
            parentView.setClipToPadding(true);
        }
    }

    //监听网络连接
    private void addNetListener() {
        //监听
        mNetWorkListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The network node holds "<d_token>_disconnected" when the hardware is offline.
                // Any other non-null value is treated as back online. Each such value reloads the
                // course info and the class state, and it builds the classroom reference again,
                // after removing the room listener of the previous reference.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    if ((mD_token + "_disconnected").equals(dataSnapshot.getValue())) {
                        // The dialog is posted through the handler so it is built on the main
                        // thread; its button finishes the activity.
                        mHandler.sendEmptyMessage(SHOW_DIALOG_WHAT);
                        // With this false, connectedtime updates are ignored until an online value
                        // arrives.
                        isEnableNet = false;
                    } else {
                        isEnableNet = true;
                        initCourseInfo();//监听网络变化：是设备连接上线，初始话课程的信息
                        createClassState();
                        // The old classroom reference loses its listener before being replaced;
                        // otherwise the previous listener would stay attached and keep driving the
                        // timer and views.
                        if (mRoomListener != null) {
                            mRoomWilddogRef.child("common").child("connectedtime").removeEventListener(mRoomListener);
                        }
                        //野狗
                        mRoomWilddogRef = new Wilddog("https://YOUR_WILDDOG_APP_ID.wilddogio.com/classroom/" + mRoomNum);
                        createRoomListener();
                    }
                } else {
                    // A missing network value counts as online, but it reloads nothing and builds
                    // no classroom reference.
                    isEnableNet = true;
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        };
        mHardWareWilddogRef.child("state").child("network").addValueEventListener(mNetWorkListener);
    }

    /**
     * 设备上线时初始化课程信息
     */
    private void initCourseInfo() {
        //初始话课程的信息
        mHardWareWilddogRef.child("room").child("remote_name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    if (dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())){
                        stuName = dataSnapshot.getValue().toString();
                        // course_date is read only after a non-empty remote_name, so the course
                        // line changes only when both are non-empty; for example, name A and date
                        // B give "A  B" with two spaces.
                        mHardWareWilddogRef.child("room").child("course_date").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null){
                                    if (dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())){
                                        courseDate = dataSnapshot.getValue().toString();

                                        mTextViewCourseInfo.setText(stuName+"  "+courseDate);
                                        LogUtils.info(TAG, "初始话课程信息！", 0);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(WilddogError wilddogError) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        });

    }

    private void createClassState(){
        mHardWareWilddogRef.child("state").child("classstate").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the exact text "<d_token>_join", as written by the start-class tap, shows
                // the connecting label; any other, empty or missing value shows the start label.
                if (dataSnapshot != null && dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())){
                    //硬件的access_token + join

                    if ((mD_token + "_join").equals(dataSnapshot.getValue().toString())){
                        mTextViewGetClass.setText("正在连接课堂…");
                    }else {
                        mTextViewGetClass.setText("开始上课");
                    }
                }else {
                    mTextViewGetClass.setText("开始上课");
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        });
    }

    private void createRoomListener() {
        //野狗
        mRoomListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Updates are dropped while the device is reported disconnected.
                if (isEnableNet) {
                    //如果有课程信息上课，否则不上课
                    if (dataSnapshot != null && dataSnapshot.getValue() != null && !TextUtils.isEmpty(dataSnapshot.getValue().toString())) {
                        mTextViewModifyCourse.setVisibility(View.GONE);
                        // The value must be decimal whole seconds, matching currentTime below,
                        // which divides milliseconds by 1000; for example, connectedtime 1000 and
                        // now 1090 give time 90, shown as 00:01:30.
                        connectedTime = Long.parseLong(dataSnapshot.getValue().toString());//布局文件画面一启动，用于计算时间差
                        Log.d(TAG, "获取的：" + dataSnapshot.getValue().toString() + " 解析成功的：" + connectedTime);
                        currentTime = (new Date().getTime()) / 1000;//用于计算时间差
                        Log.d(TAG, "当前时间：   " + currentTime);
                        time = (currentTime - connectedTime);
                        Log.d(TAG, "当前时间的时间差：   " + time);
                        // The flag is set before openTimerThread because the thread's loop exits
                        // at once if it starts with the flag false. If a thread is already
                        // running, nothing new starts and it keeps counting from the time just
                        // recomputed.
                        isContinueTiming = true;
                        openTimerThread();
                        mImageViewGetClass.setVisibility(View.INVISIBLE);
                        mTextViewGetClass.setText("正在上课");
                        mTextViewGetClass.setTextColor(Color.argb(255, 255, 255, 255));
                        mTextViewClassTime.setVisibility(View.VISIBLE);
                        mTextViewClassTime.setText(RemoteControlActivity.secToTime((int)time));
                        // Scene and volume listeners are attached only while a class runs, and
                        // they are replaced on each connectedtime update.
                        addDetailListener();//监听：初始话场景和音量的信息
                    }else {
                        mTextViewModifyCourse.setVisibility(View.VISIBLE);
                        // Stops and discards the timer thread so the next class start creates a
                        // new one; time is then zeroed.
                        closeThread();
                        Log.d(TAG, "未上课!");
                        mImageViewGetClass.setVisibility(View.VISIBLE);
                        mTextViewGetClass.setText("开始上课");
                        time = 0;
                        mTextViewClassTime.setText("00:00:00");
                        mTextViewClassTime.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        };

        mRoomWilddogRef.child("common").child("connectedtime").addValueEventListener(mRoomListener);

    }

    //获取时间差转换成字符串----时分秒
    public static String secToTime(int time) {
        // Splits seconds into hh:mm:ss with two-digit fields; zero or negative gives 00:00:00. For
        // example, 125 takes the under-an-hour branch: minute 2, second 5, giving "00:02:05".
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // For example, 3725 gives minute 62, hour 1, minute 2 and second 3725 - 3600 - 120
                // = 5, so "01:02:05". hour exceeds 99 from 360000 seconds on, which is capped at
                // 99:59:59.
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07"; 10 and above, and negatives, come back as
     * plain decimal text, so -3 gives "-3".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }


    /**
     * 监听：设置场景和音量
     */
    private void addDetailListener() {
        // 每次上课时间更新都会调用：先移除上一次添加的场景和音量监听
        if (mSceneListener != null) {
            mHardWareWilddogRef.child("control").child("local_scene").removeEventListener(mSceneListener);
            // Both listeners are created together in this method, so a non-null scene listener
            // implies a non-null volume listener.
            mHardWareWilddogRef.child("control").child("volume").removeEventListener(mVolumeListener);
        }
        //场景
        mSceneListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null){
                    // The empty check only matches a String value of ""; values of other types
                    // pass on to toString.
                    if (dataSnapshot.getValue() != null && !"".equals(dataSnapshot.getValue())){
                        try {
                            // Values look like "<d_token>_<n>". Splitting on underscores and
                            // taking the last piece yields n even when the token itself holds
                            // underscores, so "abc_def_3" gives 3.
                            String[] scens = dataSnapshot.getValue().toString().split("\\_");
                            mScene = Integer.parseInt(scens[scens.length-1]);
                            Log.d(TAG,"Scene:   "+mScene);
                        }catch (NumberFormatException e){
                            //硬件的access_token + mScene
                            mHardWareWilddogRef.child("control").child("local_scene").setValue(mD_token +"_"+ mScene+"");
                        }
                        // If parsing failed, mScene keeps its previous value and that value was
                        // also written back as "<d_token>_<mScene>", which fires this listener
                        // again with a parsable value. Only 1 to 4 change the highlight; other
                        // numbers leave it as it is.
                        switch (mScene){
                            case 1:
                                checkedOne();
                                break;
                            case 2:
                                checkedTwo();
                                break;
                            case 3:
                                checkedThree();
                                // Scenes 3 and 4 are also copied, as a bare number, to the
                                // teacher's remote_scene under the classroom node; scenes 1 and 2
                                // are not.
                                mRoomWilddogRef.child("users").child(tecUid).child("control").child("remote_scene").setValue(mScene);
                                break;
                            case 4:
                                checkedFour();
                                mRoomWilddogRef.child("users").child(tecUid).child("control").child("remote_scene").setValue(mScene);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onCancelled(WilddogError error) {

            }
        };
        mHardWareWilddogRef.child("control").child("local_scene").addValueEventListener(mSceneListener);

        //音量
        mVolumeListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null){
                    if (dataSnapshot.getValue() != null && !"".equals(dataSnapshot.getValue())){

                        try {
                            // Same "<d_token>_<n>" format as the scene; on a parse failure the
                            // previous mProgress is written back and applied unchanged.
                            String[] scens = dataSnapshot.getValue().toString().split("\\_");
                            mProgress = Integer.parseInt(scens[scens.length-1]);
                        }catch (NumberFormatException e){
                            //硬件的access_token + mProgress
                            mHardWareWilddogRef.child("control").child("volume").setValue(mD_token +"_"+ mProgress+"");
                        }
                        // Runs for every non-empty value, parsed or not, so the bar follows
                        // mProgress; setProgress keeps the shown position inside the bar's range.
                        mSeekBar.setProgress(mProgress);
                    }
                }
            }

            @Override
            public void onCancelled(WilddogError wilddogError) {

            }
        };
        mHardWareWilddogRef.child("control").child("volume").addValueEventListener(mVolumeListener);

    }

    /**
     * 开始计时时间
     */
    private void openTimerThread() {
        // A thread object is created only when none exists. closeThread nulls it so the next call
        // builds a fresh one, since a Java Thread can be started only once.
        if (mTimeThread == null) {
            mTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each pass adds one second before sleeping, then posts TIMER_WHAT for the
                    // main thread to redraw; an interrupt ends the sleep early, and the loop exits
                    // if isContinueTiming was cleared.
                    while (isContinueTiming){
                        try {
                            time++;
                            Thread.sleep(1000);
                            mHandler.sendEmptyMessage(TIMER_WHAT);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (isAliveThread){//只启动一次：启动后该标志位变为false
            mTimeThread.start();
            isAliveThread = false;
        }
    }

    /**
     * 关闭线程
     */
    private void closeThread() {

        // Does nothing when no thread exists. The flag is cleared before the interrupt so the
        // woken thread leaves its loop instead of sleeping again.
        if (mTimeThread != null) {
            isContinueTiming = false;
            mTimeThread.interrupt();
            mTimeThread = null;
            isAliveThread = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remote_cntrol_activity_textview_back://返回按钮
                finish();

                break;

            // Writes "<d_token>_off" to the power node; no on value is written anywhere here.
            case R.id.remote_cntrol_activity_textview_power://电源開關
                //硬件的access_token + power
                mHardWareWilddogRef.child("control").child("power").setValue(mD_token+"_off");
                break;

            // Scene taps set the highlight at once and write "<d_token>_<n>"; while a class runs,
            // the scene listener then reads the same value back, applies it again and, for 3 and
            // 4, mirrors it to the teacher.
            case R.id.remote_cntrol_activity_textview_1:
                checkedOne();
                //硬件的access_token + 1
                mHardWareWilddogRef.child("control").child("local_scene").setValue(mD_token+"_1");
                break;
            case R.id.remote_cntrol_activity_textview_2:
                checkedTwo();
                //硬件的access_token + 2
                mHardWareWilddogRef.child("control").child("local_scene").setValue(mD_token+"_2");
                break;
            case R.id.remote_cntrol_activity_textview_3:
                checkedThree();
                //硬件的access_token + 3
                mHardWareWilddogRef.child("control").child("local_scene").setValue(mD_token+"_3");
                break;
            case R.id.remote_cntrol_activity_textview_4:
                checkedFour();//硬件的access_token + 4
                mHardWareWilddogRef.child("control").child("local_scene").setValue(mD_token+"_4");
                break;
            case R.id.remote_cntrol_activity_imageview_get_class:

                // Marks the class state as joining, hides the image and changes the label at once;
                // the running state appears only when the room listener sees a connectedtime
                // value.
                mHardWareWilddogRef.child("state").child("classstate").setValue(mD_token+"_join");

                mImageViewGetClass.setVisibility(View.INVISIBLE);
                mTextViewGetClass.setText("正在连接课堂…");

                break;
            case R.id.remote_control_activity_textview_modify_course:
                // Opens course selection and marks the device as not joined by writing
                // "<d_token>_unjoin".
                Intent intent = new Intent(this, ChoiceCourseActivity.class);
                startActivity(intent);
                mHardWareWilddogRef.child("state").child("classstate").setValue(mD_token+"_unjoin");
                break;

            case R.id.remote_cntrol_activity_textview_volume_mimus://音量减
                // Steps mProgress by one and sends it at once; for example, 5 becomes 4,
                // "<d_token>_4" is written and the seek bar moves to match.
                mProgress--;
                mHardWareWilddogRef.child("control").child("volume").setValue(mD_token+"_"+mProgress);
                mSeekBar.setProgress(mProgress);
                break;
            // Same as the minus button in the other direction; as the last case it needs no break.
            case R.id.remote_cntrol_activity_textview_volume_add://音量加
                mProgress++;
                mHardWareWilddogRef.child("control").child("volume").setValue(mD_token+"_"+mProgress);
                mSeekBar.setProgress(mProgress);
        }
    }

    /**
     * Each checked method gives exactly one of the four scene views the selected background and
     * resets the other three.
     */
    private void checkedOne() {
        mTextView1.setBackgroundResource(R.drawable.screen_selected);
        mTextView2.setBackgroundResource(R.drawable.screen_nomal);
        mTextView3.setBackgroundResource(R.drawable.screen_nomal);
        mTextView4.setBackgroundResource(R.drawable.screen_nomal);
    }
    private void checkedTwo(){
        mTextView1.setBackgroundResource(R.drawable.screen_nomal);
        mTextView2.setBackgroundResource(R.drawable.screen_selected);
        mTextView3.setBackgroundResource(R.drawable.screen_nomal);
        mTextView4.setBackgroundResource(R.drawable.screen_nomal);
    }

    private void checkedThree(){
        mTextView1.setBackgroundResource(R.drawable.screen_nomal);
        mTextView2.setBackgroundResource(R.drawable.screen_nomal);
        mTextView3.setBackgroundResource(R.drawable.screen_selected);
        mTextView4.setBackgroundResource(R.drawable.screen_nomal);
    }

    private void checkedFour(){
        mTextView1.setBackgroundResource(R.drawable.screen_nomal);
        mTextView2.setBackgroundResource(R.drawable.screen_nomal);
        mTextView3.setBackgroundResource(R.drawable.screen_nomal);
        mTextView4.setBackgroundResource(R.drawable.screen_selected);
    }


    /**
     * Progress changes while dragging send nothing; the volume is written only when the touch
     * ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the bar's final position as "<d_token>_<progress>"; mProgress is not changed here and
     * follows only when the volume listener reads the value back.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //硬件的access_token + 进度
        mHardWareWilddogRef.child("control").child("volume").setValue( mD_token+"_"+mSeekBar.getProgress());
    }

    /*创建通知的Dialog*/
    private void showNoteDialog(String note) {
        // No dialog is built once the activity is finishing. Each call creates a new dialog whose
        // one button dismisses it and closes this screen, so a disconnect ends the remote control.
        if (!isFinishing()) {
            mDialogNote = new Dialog(this);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_one_btn_layout, null);
            mDialogNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogNote.setContentView(dialogView);
            if (!mDialogNote.isShowing()) {
                mDialogNote.show();
            }
            TextView textView = (TextView) dialogView.findViewById(R.id.dialog_one_btn_layout_textview_note);
            textView.setText(note);
            Button btn = (Button) dialogView.findViewById(R.id.dialog_one_btn_layout_button);
            btn.setText("确定");
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogNote.dismiss();
                    finish();
                }
            });
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Detaches the four persistent listeners; onResume attaches a new network listener, and
        // the others come back with the next online event. The listener fields stay set, so later
        // remove calls still target the same objects.
        if (mNetWorkListener != null) {
            mHardWareWilddogRef.child("state").child("network").removeEventListener(mNetWorkListener);
        }
        if (mRoomListener != null) {
            // mRoomWilddogRef is assigned just before mRoomListener is created, so it is non-null
            // whenever this branch runs.
            mRoomWilddogRef.child("common").child("connectedtime").removeEventListener(mRoomListener);

        }
        if (mSceneListener != null) {
            mHardWareWilddogRef.child("control").child("local_scene").removeEventListener(mSceneListener);
        }
        if (mVolumeListener != null) {
           mHardWareWilddogRef.child("control").child("volume").removeEventListener(mVolumeListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "该Activity已销毁！");

        // The timer is stopped here rather than in onStop, so the class time keeps counting while
        // the screen is hidden.
        closeThread();//关闭线程

    }


}
