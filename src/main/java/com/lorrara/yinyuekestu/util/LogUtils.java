package com.lorrara.yinyuekestu.util;

import android.util.Log;

import com.lorrara.yinyuekestu.config.APKRunConfig;

/**
 * 日志输出，只在调试模式（APKRunConfig.RUN_MODE 为 RUN_DEBUG）下打印.
 */
public class LogUtils {

    /**
     * @param tag  日志标签
     * @param msg  日志内容
     * @param type 0 以 info 级别输出，其他值以 debug 级别输出
     */
    public static void info(String tag, String msg, int type) {
        // Callers still build the message string even when this returns early.
        if (APKRunConfig.RUN_MODE != APKRunConfig.RUN_DEBUG) {
            return;
        }
        if (type == 0) {
            // String.valueOf prints a null message as "null".
            Log.i(tag, String.valueOf(msg));
        } else {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
