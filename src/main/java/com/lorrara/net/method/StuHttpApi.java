/*
 * Builds the requests for the student side: profile, avatar, teacher search and follows, lecture
 * times, buying and cancelling courses, and comments. Each method combines a `NetWorkConfig` URL
 * and the access token with a `toMap` parameter map and sends them through
 * `HttpUtils.addStringRequest`. That call puts the map in the query string for GET and DELETE, or
 * in a form body for POST and PUT. Null arguments never reach the server, because both paths drop
 * null values. The course list has no endpoint of its own here and is read through
 * `TecHttpApi.getRecentCourse`.
 */
package com.lorrara.net.method;

import android.content.Context;

import com.android.volley.Request;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.config.NetWorkConfig;

import static com.lorrara.net.method.ComHttpApi.toMap;

/**
 * 学生端接口：学生信息、头像、找老师、关注、课时、购课、课程、评价
 */
public class StuHttpApi {

    /**
     * 获取学生信息（姓名、性别、生日、余额、已上课时）
     */
    public static void getStudentInfo(Context context, String uid, String access_token,
                                      HttpUtils.OnConnectionListerner listerner) {
        // The uid is part of the URL path and the token goes in the query; no parameters are
        // added.
        HttpUtils.addStringRequest(Request.Method.GET,
                NetWorkConfig.GET_STUDENT_INFO_URL + uid + "?access_token=" + access_token, null, listerner);
    }

    /**
     * 更新学生的姓名、性别、生日（yyyy-MM-dd），空值不修改
     */
    public static void updateStudentInfo(Context context, String suid, String access_token, String realname,
                                         String gender, String birthday, HttpUtils.OnConnectionListerner listerner) {
        // Any of realname, gender or birthday that is null is removed before the PUT, so only the
        // non-null fields are sent.
        HttpUtils.addStringRequest(Request.Method.PUT,
                NetWorkConfig.UPDATE_STUDENT_INFO_URL + suid + "?access_token=" + access_token,
                toMap("realname", realname, "gender", gender, "birthday", birthday), listerner);
    }

    /**
     * 把已上传的文件fid设为学生头像
     */
    public static void uploadImage(Context context, String access_token, String suid, String fid,
                                   HttpUtils.OnConnectionListerner listerner) {
        // Both ids go in the POST form body. The fid is expected to come from an earlier
        // `uploadeFileByPathNew` result.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.UPDATE_STU_IMAGE_URL + access_token,
                toMap("suid", suid, "fid", fid), listerner);
    }

    /**
     * 获取学生头像的fid
     */
    public static void findImage(Context context, String access_token, String suid,
                                 HttpUtils.OnConnectionListerner listerner) {
        // "suid" is joined to the URL after the token with '?' or '&'.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.FIND_STU_IMAGE_URL + access_token,
                toMap("suid", suid), listerner);
    }

    /**
     * 获取老师筛选的种类和选项
     */
    public static void filterList(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.FILTER_LIST_URL + access_token, null, listerner);
    }

    /**
     * 按筛选项（选项id，"0"为不限）分页查找老师
     */
    public static void findTec(Context context, String access_token, String subject, String age, String sex,
                               String classPrice, String classTime, String page,
                               HttpUtils.OnConnectionListerner listerner) {
        // Every filter is sent as a string in the query; a null filter is left out entirely, not
        // sent as "0".
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.FIND_TEC_URL + access_token,
                toMap("subject", subject, "age", age, "sex", sex, "class_price", classPrice,
                        "class_time", classTime, "page", page), listerner);
    }

    /**
     * 获取关注的老师列表
     */
    public static void getAttentionList(Context context, String access_token,
                                        HttpUtils.OnConnectionListerner listerner) {
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_ATTENTION_LIST_URL + access_token, null,
                listerner);
    }

    /**
     * 获取关注的老师数量
     */
    public static void getAttentionCount(Context context, String access_token,
                                         HttpUtils.OnConnectionListerner listerner) {
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_ATTENTION_COUNT_URL + access_token, null,
                listerner);
    }

    /**
     * 关注老师
     */
    public static void addAttention(Context context, String tuid, String access_token,
                                    HttpUtils.OnConnectionListerner listerner) {
        // The teacher's uid is sent under the key "follow_uid".
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.ADD_ATTENTION_URL + access_token,
                toMap("follow_uid", tuid), listerner);
    }

    /**
     * 取消关注
     *
     * @param id 关注id
     */
    public static void cancleAttention(Context context, String id, String access_token,
                                       HttpUtils.OnConnectionListerner listerner) {
        // The DELETE carries no parameters; the follow id is part of the URL path.
        HttpUtils.addStringRequest(Request.Method.DELETE,
                NetWorkConfig.DELETE_ATTENTION_URL + id + "?access_token=" + access_token, null, listerner);
    }

    /**
     * 获取老师的上课时间
     *
     * @param date yyyy-MM-dd，空为全部
     */
    public static void getLectureList(Context context, String tuid, String access_token, String date,
                                      HttpUtils.OnConnectionListerner listerner) {
        // A null date is left out of the query, while an empty string is still sent as "date=".
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_LECTURE_TIME_LIST_URL + access_token,
                toMap("tuid", tuid, "date", date), listerner);
    }

    /**
     * 购买课时
     *
     * @param ids 上课时间id/周数，逗号分隔，如 "12/1,15/1"
     */
    public static void buyCourse(Context context, String access_token, String tuid, String courseName, String ids,
                                 HttpUtils.OnConnectionListerner listerner) {
        // "ids" is sent in the form body exactly as given, for example "12/1,15/1".
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.BUY_COURSE_URL + access_token,
                toMap("tuid", tuid, "name", courseName, "ids", ids), listerner);
    }

    /**
     * 取消已购买的课程
     */
    public static void cancleCourse(Context context, String access_token, String id,
                                    HttpUtils.OnConnectionListerner listerner) {
        // The course id goes in the path, and the token goes in the query.
        HttpUtils.addStringRequest(Request.Method.DELETE,
                NetWorkConfig.DELETE_COURSE_URL + id + "?access_token=" + access_token, null, listerner);
    }

    /**
     * 获取课程列表
     *
     * @param type having 未结束的课程 / history 已结束的课程
     */
    public static void getRecentCourse(Context context, String access_token, String type, String flag,
                                       HttpUtils.OnConnectionListerner listerner) {
        // Students read their course list through the same request as teachers,
        // `TecHttpApi.getRecentCourse`.
        TecHttpApi.getRecentCourse(context, access_token, type, flag, listerner);
    }

    /**
     * 评价老师的一节课（守约、专业、教学、环境）
     */
    public static void addComment(Context context, String access_token, String tuid, String cid, String arg1,
                                  String arg2, String arg3, String arg4, HttpUtils.OnConnectionListerner listerner) {
        // The four ratings are sent in order as arg1 to arg4, alongside the teacher uid and the
        // course id.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.ADD_COMMENT_URL + access_token,
                toMap("tuid", tuid, "cid", cid, "arg1", arg1, "arg2", arg2, "arg3", arg3, "arg4", arg4),
                listerner);
    }

    /**
     * 获取老师的评价汇总
     */
    public static void getCommentDetail(Context context, String tuid, String access_token,
                                        HttpUtils.OnConnectionListerner listerner) {
        // The teacher uid is part of the path, so the URL has no other parameters.
        HttpUtils.addStringRequest(Request.Method.GET,
                NetWorkConfig.GET_ASSESS_DETAIL_URL + tuid + "?access_token=" + access_token, null, listerner);
    }
}
