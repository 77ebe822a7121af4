/*
 * Shows toasts through the application context, so a message can be raised without an Activity.
 * The short and long helpers only choose the duration passed to showMsg.
 */
package com.lorrara.yinyuekestu.util;

import android.widget.Toast;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 使用应用的上下文显示 Toast 提示.
 */
public class ToastUtil {

    public static void showMsgShort(String msg) {
        showMsg(msg, Toast.LENGTH_SHORT);
    }

    public static void showMsgLong(String msg) {
        showMsg(msg, Toast.LENGTH_LONG);
    }

    /**
     * @param duration Toast.LENGTH_SHORT 或 Toast.LENGTH_LONG
     */
    public static void showMsg(String msg, int duration) {
        Toast.makeText(LorraRaSApplication.getInstance(), msg, duration).show();
    }
}
