/*
 * Loads a teacher's award list over the network and shows it as pages in a ViewPager with a circle
 * indicator, or shows a "no prize" text instead. setPrizeInfo sends the request, and the success
 * callback parses the reply and fills the shared prizeList. On the first load it then builds the
 * adapter; on an update it refreshes the existing adapter. The adapter is built on prizeList
 * itself, so an update works by clearing and refilling that list in place.
 */
package com.lorrara.yinyuekestu.service;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.viewpagerindicator.CirclePageIndicator;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;
import com.lorrara.yinyuekestu.adapter.TeacPrizeImgAdapter;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.TeacPrizeResult;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacPrizeImgService {
    private Context context;

    private String uid; // 讲师ID

    private ViewPager teaInfoPhPrizeViewpager;

    private CirclePageIndicator teaInfoPhPrizeIndicator;

    private TextView teaInfoNoPrize;

    /**
     * Set true only when a parsed array has entries, and left as it was when the reply carries an
     * error code, so a failed reload after a good load does not show the no-prize text.
     */
    private boolean hasPrize = false;

    private TeacPrizeImgAdapter adapter;

    /**
     * Shared with the adapter created in setAdapter; updates change this list in place and then
     * notify the adapter.
     */
    private ArrayList<TeacPrizeResult> prizeList = new ArrayList<>();

    /**
     * Page the indicator moves to after the adapter is attached; nothing here changes it from 0.
     */
    private int defaultIndex = 0;

    public TeacPrizeImgService(Context context, Integer uid, ViewPager teaInfoPhPrizeViewpager, CirclePageIndicator teaInfoPhPrizeIndicator, TextView teaInfoNoPrize) {
        this.context = context;
        this.uid = String.valueOf(uid);
        this.teaInfoPhPrizeViewpager = teaInfoPhPrizeViewpager;
        this.teaInfoPhPrizeIndicator = teaInfoPhPrizeIndicator;
        this.teaInfoNoPrize = teaInfoNoPrize;
    }

    /**
     * 设置教师数据
     */
    public void setPrizeInfo(boolean isUpdate) {
        // Pass false for the first load, which creates the adapter, and true for a reload that
        // replaces the current list.
        initTeacPrize(isUpdate);
    }

    /**
     * 初始化讲师图片数据
     */
    private void initTeacPrize(final boolean isUpdate) {
        TecHttpApi.getTeacherPrizeList(context, uid, (String) GlobalMap.getValue("access_token", false), new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String connectionType) {
                Log.d("获取曾获奖项列表：", "是否连接: " + isConnection + "连接类型： " + connectionType);
            }

            @Override
            public void onFailConnection(String message, int status) {
                Log.d("获取曾获奖项列表 ：", "连接错误: " + message + "连接错误状态码： " + status);

                tipNoPrize();
            }

            @Override
            public void onSuccessConnection(String message) {
                Log.d("获取曾获奖项列表 ：", "连接成功的返回: " + message);
                try {
                    // An object reply is treated as an error envelope; a JSON array cannot be
                    // parsed as an object, throws JSONException, and is then handled as the prize
                    // list in the catch block.
                    ErrorResult error = JSON.parseObject(message, ErrorResult.class);
                    if (error == null) {// 空列表"[]"解析为null：没有获奖项
                        hasPrize = false;
                    } else if (error.getError_code() != null) {
                        ToastUtil.showMsgShort("数据请求失败");
                    }
                } catch (JSONException e) {

                    List<TeacPrizeResult> prizeInfo = null;
                    try {
                        prizeInfo = JSON.parseArray(message, TeacPrizeResult.class);
                    } catch (JSONException e1) {
                        // 返回的不是JSON，不更新获奖项
                    }

                    // Example: a reply with two prizes on an update clears prizeList, adds both
                    // and notifies the adapter, while on the first load it adds them and creates
                    // the adapter. An empty or unparsable array leaves the list and hasPrize
                    // unchanged.
                    if (prizeInfo != null && prizeInfo.size() > 0) {
                        hasPrize = true;
                        if (isUpdate) {
                            prizeList.clear();
                        }
                        prizeList.addAll(prizeInfo);

                        if (isUpdate && adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (!isUpdate) {
                            setAdapter();
                        }
                    }
                }
                // Runs after either branch, so an empty reply or an error reply shows the tip
                // whenever hasPrize is still false.
                if (!hasPrize) {
                    tipNoPrize();
                }
            }
        });
    }

    /**
     * 设置获奖项适配器
     */
    private void setAdapter() {
        adapter = new TeacPrizeImgAdapter(context, prizeList);
        teaInfoPhPrizeViewpager.setAdapter(adapter);

        teaInfoPhPrizeViewpager.setOffscreenPageLimit(prizeList.size());
        teaInfoPhPrizeViewpager.setOffscreenPageLimit(3);
        // The indicator is bound after the adapter is set so it can read the page count.
        teaInfoPhPrizeIndicator.setViewPager(teaInfoPhPrizeViewpager);

        teaInfoPhPrizeIndicator.setCurrentItem(defaultIndex);
    }

    /**
     * 没有获奖项时候提醒信息
     */
    private void tipNoPrize() {
        // INVISIBLE rather than GONE keeps the pager's space in the layout.
        teaInfoNoPrize.setVisibility(View.VISIBLE);
        teaInfoPhPrizeViewpager.setVisibility(View.INVISIBLE);
    }
}
