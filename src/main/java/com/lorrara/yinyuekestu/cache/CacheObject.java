/*
 * Holds app-wide state in plain static fields, set when the class loads and changed freely by any
 * caller.
 */
package com.lorrara.yinyuekestu.cache;

public class CacheObject {

    /**
     * 是否显示版本更新提示框
     */
    public static boolean isShowUpdateNote = false;

    /**
     * 是否正在下载apk
     */
    public static boolean isDownLoading = false;

    /**
     * 学生关注的老师的fid
     */
    public static String stu_fid = null;


}
