/*
 * Maps numeric codes to short toast messages: HTTP failure codes from requests, and server error
 * codes for buying or cancelling a course. Only setRequestFailCode returns a value, telling the
 * caller whether the account itself was rejected. Codes without a case of their own still get a
 * toast that shows the number.
 */
package com.lorrara.yinyuekestu.service;

import com.lorrara.yinyuekestu.util.ToastUtil;

/**
 * 根据请求失败的状态码或服务器返回的错误码提示用户
 */
public class ErrorFailCodeService {

    // 购买课程的错误码
    private static final int BUY_COURSE_OCCUPIED = 20001;// 课时已被别人购买
    private static final int BUY_COURSE_NO_MONEY = 20002;// 余额不足
    private static final int BUY_COURSE_EXPIRED = 20003;// 课时已过期

    // 删除课程的错误码
    private static final int CANCEL_COURSE_NOT_FOUND = 20011;// 课程不存在或已删除
    private static final int CANCEL_COURSE_TOO_LATE = 20012;// 课程即将开始或已开始

    /**
     * 请求失败（HTTP状态码）的提示
     * @param code HTTP状态码；没有响应（断网、超时）时HttpUtils传404
     * @return false：服务器拒绝了账号、密码或令牌，需要重新登录；
     *         true：网络或服务器出错，账号本身没有被拒绝，可以离线继续使用
     */
    public static boolean setRequestFailCode(int code) {
        // 400, 401 and 403 return false; every other code returns true.
        switch (code) {
            case 400:// OAuth2：账号或密码错误（invalid_grant）
                ToastUtil.showMsgShort("账号或密码错误");
                return false;
            case 401:// 令牌无效或已过期
                ToastUtil.showMsgShort("登录已失效，请重新登录");
                return false;
            case 403:
                ToastUtil.showMsgShort("账号没有访问权限，请重新登录");
                return false;
            case 404:
                ToastUtil.showMsgShort("网络连接失败，请检查网络");
                return true;
            case 408:
                ToastUtil.showMsgShort("网络连接超时，请稍后再试");
                return true;
            default:
                // For example, 502 shows the busy message, while 429 shows the generic text ending
                // in "(429)"; both return true.
                if (code >= 500) {
                    ToastUtil.showMsgShort("服务器繁忙，请稍后再试");
                } else {
                    ToastUtil.showMsgShort("网络请求失败(" + code + ")");
                }
                return true;
        }
    }

    /**
     * 购买课程时服务器返回的错误码的提示
     */
    public static void setBuyCourseRequestCode(int code) {
        // Codes are matched only against the three buy constants; any other value, including a
        // cancel code, falls to the default text with its number.
        switch (code) {
            case BUY_COURSE_OCCUPIED:
                ToastUtil.showMsgShort("所选课时已被购买，请重新选择");
                break;
            case BUY_COURSE_NO_MONEY:
                ToastUtil.showMsgShort("余额不足，请先充值");
                break;
            case BUY_COURSE_EXPIRED:
                ToastUtil.showMsgShort("所选课时已过期，请重新选择");
                break;
            default:
                ToastUtil.showMsgShort("购买失败(" + code + ")");
                break;
        }
    }

    /**
     * 删除已购课程时服务器返回的错误码的提示
     */
    public static void setCancelCourseFailCode(int code) {
        // Same scheme as the buy codes: two known values, and any other code is shown with its
        // number.
        switch (code) {
            case CANCEL_COURSE_NOT_FOUND:
                ToastUtil.showMsgShort("该课程不存在或已删除");
                break;
            case CANCEL_COURSE_TOO_LATE:
                ToastUtil.showMsgShort("课程即将开始，不能删除");
                break;
            default:
                ToastUtil.showMsgShort("删除失败(" + code + ")");
                break;
        }
    }
}
