/*
 * Holds precompiled regex patterns and null-safe checks against them. Each check returns false for
 * null input.
 */
package com.lorrara.yinyuekestu.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验（手机号、密码、邮箱、中文）.
 */
public class VerifacationUtil {

    //11 位，以 13-19 开头的大陆手机号
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    //6-16 位数字或字母
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    //常用汉字
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isMobile(String mobile) {
        // matches() requires the whole string to fit, so surrounding spaces or a +86 prefix fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 密码必须为 6-16 位数字或字母组成
     */
    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * 是否包含汉字
     */
    public static boolean isContainChinese(String str) {
        // find() is used instead of matches(), so one such character anywhere in the string is
        // enough.
        return str != null && CHINESE.matcher(str).find();
    }
}
