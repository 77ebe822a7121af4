/*
 * Loads the history course list for a token from the server and shows it in a ListView, switching
 * between the list, a failure tip layout and a progress bar. refreshHisCourse starts the request
 * through StuHttpApi.getRecentCourse, and its listener parses the reply with fastjson into
 * OwnerCourseResult items. Those items are kept in hisCourseList, the same list object handed to
 * the adapter, so changing it and notifying the adapter updates the screen. The first successful
 * load builds the adapter through setAdapter, and a later call with isUpdate true reuses it. The
 * spinner is shown only for non-update calls and is hidden after a failure or any reply.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.adapter.HisCourseAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.OwnerCourseResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HisCourseService {
    public static final  String TAG = "HisCourseService";
    private Activity activity;
    private LinearLayout failTipImg;//加载失败提示
    private ListView hisCourseListView;//历史课表列表
    /**
     * This same instance is passed to HisCourseAdapter, so it is cleared and filled in place;
     * replacing it would leave the adapter showing the old list.
     */
    private List<OwnerCourseResult> hisCourseList = new ArrayList<OwnerCourseResult>();//历史课表列表内容
    /**
     * Null until a non-empty reply reaches setAdapter, which is why the callbacks check it before
     * calling notifyDataSetChanged.
     */
    private HisCourseAdapter adapter;//历史课表适配器
    private LorraRaSApplication context;
    private String token;
    private ProgressBar hisCourseLoadingPro;
    //更新页面的Handler
    private Handler handler = new Handler(){
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
    };

    /**
     * The views are stored as given; only the progress bar and, in setAdapter, the list view are
     * null-checked, so failTipImg and hisCourseListView must be non-null for the callbacks.
     */
    public HisCourseService (Activity activity,String token,ListView hisCourseListView,LinearLayout failTipImg,ProgressBar hisCourseLoadingPro) {
        this.context = LorraRaSApplication.getInstance();
        this.activity = activity;
        this.token = token;
        this.hisCourseListView = hisCourseListView;
        this.failTipImg = failTipImg;
        this.hisCourseLoadingPro = hisCourseLoadingPro;
    }

    /**
     * With isUpdate false the spinner shows, results are appended and a new adapter is built; with
     * isUpdate true there is no spinner, the list is cleared first and the existing adapter is
     * notified.
     */
    public void refreshHisCourse(final boolean isUpdate) {
        if(!isUpdate)startLoading();
        //获取历史课表列表接口
        StuHttpApi.getRecentCourse(context,token,"history","1",new  HttpUtils.OnConnectionListerner(){
            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                LogUtils.info(TAG, "获取历史课程列表->连接错误: " + errorMsg + " 连接错误状态码： " + errorCode, 0);
                ToastUtil.showMsgShort("数据请求失败");
                // Clearing only when an adapter exists keeps stale rows out of the hidden list
                // after a failed refresh.
                if (adapter != null){
                    hisCourseList.clear();
                    adapter.notifyDataSetChanged();
                }
                failTipImg.setVisibility(View.VISIBLE);
                hisCourseListView.setVisibility(View.GONE);
                closeLoading();
            }
            @Override
            public void onSuccessConnection(String result) {
                LogUtils.info(TAG, "获取历史课程列表->连接成功的返回: " + result, 0);
                ErrorResult errorResult;
                try {
                    // parseArray throws JSONException when the reply is not a JSON array of course
                    // objects, which moves control to the catch block.
                    List<OwnerCourseResult> resultList = JSON.parseArray(result, OwnerCourseResult.class);
                    if (resultList != null && resultList.size() > 0){
                        LogUtils.info(TAG, "获取历史课程列表->连接成功的返回 list.size(): " + resultList.size(), 0);
                        failTipImg.setVisibility(View.GONE);
                        hisCourseListView.setVisibility(View.VISIBLE);
                        // Example: 5 rows shown and the reply holds 3; with isUpdate true the list
                        // ends with 3 rows, with false it ends with 8 and a new adapter is built
                        // over them.
                        if (isUpdate){
                            hisCourseList.clear();
                        }
                        hisCourseList.addAll(resultList);
                        // If isUpdate is true but no adapter exists yet (for example the first
                        // load failed), control falls through to setAdapter so one is created.
                        if (isUpdate && adapter != null ) {
                            adapter.notifyDataSetChanged();
                        } else {
                            setAdapter(hisCourseList);
                        }
                    }else{
                        // A null or empty array shows the failure tip but leaves the current list
                        // contents untouched.
                        failTipImg.setVisibility(View.VISIBLE);
                        hisCourseListView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {//表明返回来的不是一个OwnerCourseResult列表，不是JSON时按失败处理
                    // Only a valid JSON object is parsed as ErrorResult; any other text yields
                    // null and is treated as a failure.
                    errorResult = JSON.isValidObject(result) ? JSON.parseObject(result, ErrorResult.class) : null;
                    // A JSON object with no error_code leaves the views exactly as they were.
                    if(errorResult == null || errorResult.getError_code() != null){
                        failTipImg.setVisibility(View.VISIBLE);
                        hisCourseListView.setVisibility(View.GONE);
                    }
                }
                // Runs after the success path and the catch path, so the spinner is hidden for any
                // reply that arrives.
                closeLoading();
            }

            @Override
            public void isConnection(boolean b, String exception) {
                LogUtils.info(TAG, "获取历史课程列表->是否连接: " + b + " 连接类型： " + exception, 0);
            }
        });
    }
    /**
     * 设置课程列表的适配器
     */
    private void setAdapter(List<OwnerCourseResult> hisCourseList){
        // An empty list or a missing ListView leaves adapter null, so a later update builds it
        // through this method again.
        if (hisCourseList != null && hisCourseList.size() > 0 && hisCourseListView != null){
            LogUtils.info(TAG, "setAdapter...", 0);
            adapter = new HisCourseAdapter(activity,handler,hisCourseList);
            hisCourseListView.setAdapter(adapter);
        }
    }

    //显示加载进度条
    private void startLoading() {
        // Null-safe, since a caller may pass no progress bar.
        if (hisCourseLoadingPro != null)hisCourseLoadingPro.setVisibility(View.VISIBLE);
    }

    //隐藏加载进度条
    private void closeLoading() {
        if (hisCourseLoadingPro != null)hisCourseLoadingPro.setVisibility(View.GONE);
    }
}
