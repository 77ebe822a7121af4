/*
 * Builds two GET requests that add the access token to a `NetWorkConfig` URL and send the
 * parameter map as a query string through `HttpUtils.addStringRequest`.
 * `StuHttpApi.getRecentCourse` reuses the first one.
 */
package com.lorrara.net.method;

import android.content.Context;

import com.android.volley.Request;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.config.NetWorkConfig;

import static com.lorrara.net.method.ComHttpApi.toMap;

/**
 * 老师相关接口
 */
public class TecHttpApi {

    /**
     * 获取课程列表（学生的或老师的，由access_token的账户决定）
     *
     * @param type having 未结束的课程 / history 已结束的课程
     */
    public static void getRecentCourse(Context context, String access_token, String type, String flag,
                                       HttpUtils.OnConnectionListerner listerner) {
        // "type" and "flag" are appended after the token; either one is left out when it is null.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_RECENT_COURSE_URL + access_token,
                toMap("type", type, "flag", flag), listerner);
    }

    /**
     * 获取老师的获奖列表
     */
    public static void getTeacherPrizeList(Context context, String uid, String access_token,
                                           HttpUtils.OnConnectionListerner listerner) {
        // The teacher uid is sent in the query, not in the path.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_TEACH_PRICE_LIST_URL + access_token,
                toMap("uid", uid), listerner);
    }
}
