/*
 * Lists the courses a student can currently join, lets one be picked, and on Join writes the pick
 * to the Wilddog realtime database before opening RemoteControlActivity. On creation it reads the
 * token and uid from GlobalMap and the device serial and d_token from shared preferences, then
 * requests the list, and it requests it again on each pull-down. A row tap only copies that
 * course's fields into the activity; the Join button reads them, treating an empty room id as no
 * selection.
 */
package com.lorrara.yinyuekestu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.wilddog.client.Wilddog;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.RecyclerviewChoiceCourseAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseActivity;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.ScheduleResult;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 类描述： 选择课程 (能加入的课)
 */

public class ChoiceCourseActivity extends BaseActivity implements View.OnClickListener, RecyclerviewChoiceCourseAdapter.CourseItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "course";

    private TextView mTextViewJoin;
    private TextView mTextViewBack;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTextViewNote;
    private RecyclerView mRecyclerViewCourse;
    private RecyclerviewChoiceCourseAdapter mAdapter;
    /**
     * Shared with the adapter built in setupView; a successful load later swaps in the parsed list
     * and a new adapter.
     */
    private List<ScheduleResult> mDatas = new ArrayList<>();

    private String token = "";
    private String uid = "";
    private String lastPage = "";
    /**
     * Room id of the tapped course, empty until a row is tapped; the Join handler uses that as its
     * no-selection test. Refreshing the list does not reset it or the other course fields below.
     */
    private String mRoonNum = "";
    private String c_id = "";
    private String mHardWareId = "";
    private String mD_token = "";
    private String t_uid = "";
    private String mCourseName = "";
    private String mTecName = "";
    private String mStuName = "";
    private String mCourseDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_course);
        LorraRaSApplication.getInstance().addActivity(this);
        // Order matters: the token must be read before the request in the posted runnable, and the
        // views must exist before setupListener attaches to them.
        getUidAndTokenAndDeviceNum();
        setupView();
        setupListener();
        // Posted to the view's queue so the refresh indicator is switched on once the view is
        // attached, and the first load then starts.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getSchedule(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
                LogUtils.info(TAG, "当前时间戳：" + System.currentTimeMillis(), 0);
            }
        });
    }

    /**
     * 获取请求所需的信息(uid, token, 设备号)
     */
    private void getUidAndTokenAndDeviceNum() {
        // token 和 uid
        token = (String) GlobalMap.getValue("access_token", false);
        // Both values are cast to String, so a stored value of another type would throw
        // ClassCastException here.
        uid = (String) GlobalMap.getValue("student_uid", false);
        // 设备号
        if (SharedPreferencesUtil.readSharedPreferences("serial_number") != null) {
            mHardWareId = SharedPreferencesUtil.readSharedPreferences("serial_number");
        }
        // d_token
        if (SharedPreferencesUtil.readSharedPreferences("d_token") != null) {
            mD_token = SharedPreferencesUtil.readSharedPreferences("d_token");
        }
    }

    private void setupView() {
        // 返回
        mTextViewBack = (TextView) findViewById(R.id.title_black_layout_back);
        // 加入课程
        mTextViewJoin = (TextView) findViewById(R.id.choice_course_activity_textview_join);
        // 刷新
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.choice_course_activity_swipeLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);
        // 提示
        mTextViewNote = (TextView) findViewById(R.id.choice_course_activity_textview_content);
        // 课程列表
        mRecyclerViewCourse = (RecyclerView) findViewById(R.id.choice_course_activity_recyclerview);
        mRecyclerViewCourse.setHasFixedSize(true);
        mRecyclerViewCourse.setLayoutManager(new LinearLayoutManager(this));

        // The adapter holds this same list object, so the clear and notify in isConnection empty
        // the visible rows.
        mAdapter = new RecyclerviewChoiceCourseAdapter(mDatas);
        mRecyclerViewCourse.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
    }

    private void setupListener() {
        mTextViewJoin.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mTextViewBack.setOnClickListener(this);
    }

    /**
     * 获取能加入的课程
     */
    private void getSchedule(String date) {
        // The date is only logged; the request itself sends the token with the fixed arguments
        // "having" and "0".
        Log.d(TAG, "上传的时间：" + date);
        TecHttpApi.getRecentCourse(LorraRaSApplication.getInstance(), token, "having", "0", new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean b, String s) {
                // The list is emptied before the result arrives, and the adapter is told, so it
                // shows nothing until onSuccessConnection installs new data.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                if (b) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccessConnection(String data) {
                Log.d(TAG, "获取课程列表成功：" + data);
                mSwipeRefreshLayout.setRefreshing(false);
                List<ScheduleResult> mScheduleResultList = null;
                // If parsing as an array throws JSONException, the reply is read as an ErrorResult
                // and its message is toasted; if that also fails, it is ignored and the list stays
                // null.
                try {
                    // 成功
                    mScheduleResultList = JSON.parseArray(data, ScheduleResult.class);
                } catch (JSONException e1) {
                    try {
                        // 失败
                        ErrorResult errorResult = JSON.parseObject(data, ErrorResult.class);
                        ToastUtil.showMsg(errorResult.getError(), Toast.LENGTH_SHORT);
                    } catch (JSONException e2) {
                    }
                }
                // Only a parsed list changes the screen, so an error reply leaves the list that
                // isConnection emptied and the visibility as before.
                if ((mDatas != null) && (mScheduleResultList != null)) {
                    // Clearing first empties the list the current adapter still holds, before
                    // mDatas is pointed at the new one.
                    mDatas.clear();
                    mDatas = mScheduleResultList;
                    // An empty result shows the note text in place of the list.
                    if (mDatas.size() <= 0) {
                        mTextViewNote.setVisibility(View.VISIBLE);
                        mRecyclerViewCourse.setVisibility(View.GONE);
                    } else {
                        mTextViewNote.setVisibility(View.GONE);
                        mRecyclerViewCourse.setVisibility(View.VISIBLE);
                    }
                    mSwipeRefreshLayout.setRefreshing(false);

                    // A new adapter is needed because the old one still refers to the previous
                    // list object, and the item listener must be set again on it.
                    mAdapter = new RecyclerviewChoiceCourseAdapter(mDatas);
                    mRecyclerViewCourse.setAdapter(mAdapter);
                    mAdapter.setOnItemClickListener(ChoiceCourseActivity.this);
                    Log.d(TAG, "当前时间戳：" + System.currentTimeMillis());
                }
            }

            @Override
            public void onFailConnection(String data, int errorNo) {
                mSwipeRefreshLayout.setRefreshing(false);
                // A failure only stops the spinner and logs; no message is shown to the user.
                Log.d(TAG, "获取课程列表失败：" + data);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_black_layout_back:
                // 返回
                finish();
                break;
            case R.id.choice_course_activity_textview_join:
                // 加入课程
                // 判断房间号是否为空
                if (!TextUtils.isEmpty(mRoonNum)) {
                    // 设置设备的房间信息
                    Wilddog refHardWare = new Wilddog("https://YOUR_APP_ID.wilddogio.com/hardware/" + mHardWareId + "/room");
                    // Each child below is a separate write with no completion callback, so the
                    // activity moves on without waiting for them.
                    refHardWare.child("local_user").setValue(uid);
                    refHardWare.child("remote_user").setValue(t_uid);
                    refHardWare.child("room_id").setValue(mRoonNum);
                    refHardWare.child("cid").setValue(c_id);
                    refHardWare.child("local_role").setValue("presenter");
                    refHardWare.child("access_token").setValue(token);
                    refHardWare.child("course_name").setValue(mCourseName);
                    refHardWare.child("local_name").setValue(mTecName);
                    refHardWare.child("remote_name").setValue(mStuName);
                    refHardWare.child("course_date").setValue(mCourseDate);
                    // 设置课堂中学生的信息
                    Wilddog refRoom = new Wilddog("https://YOUR_APP_ID.wilddogio.com/classroom/" + mRoonNum + "/students/" + uid);
                    refRoom.child("d_token").setValue(mD_token);
                    refRoom.child("stu_device_id").setValue(mHardWareId);
                    // 跳转
                    Intent intent = new Intent(ChoiceCourseActivity.this, RemoteControlActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showMsg("请选择课程！", Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    // 点击课程列表
    @Override
    public void onItemClick(View view, int postion) {
        // The adapter's position indexes mDatas, which matches what the current adapter shows
        // because both are replaced together after each load.
        mRoonNum = mDatas.get(postion).getRoom_id();
        t_uid = mDatas.get(postion).getT_uid();
        c_id = mDatas.get(postion).getCid();
        mCourseName = mDatas.get(postion).getName();
        mTecName = mDatas.get(postion).getT_name();
        mStuName = mDatas.get(postion).getS_name();
        // start_time is parsed as a full date-time and reformatted to month-day hour:minute for
        // course_date.
        mCourseDate = DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(mDatas.get(postion).getStart_time()), "MM-dd HH:mm");
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // Pull-down repeats the same request as the first load; the spinner is stopped in the
        // request callbacks.
        getSchedule(DateUtil.formatDate(new Date(), "yyyy-MM-dd"));
    }
}
