/*
 * Wraps one private preferences file with string and int readers and writers. Each call fetches
 * the SharedPreferences from the application instance. Writes use commit, so the value is stored
 * by the time the call returns.
 */
package com.lorrara.yinyuekestu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.config.APKRunConfig;

/**
 * 读写应用的 shared preferences（一个文件：APKRunConfig.SHAR_PREF_FILE_NAME）.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences getPreferences() {
        return LorraRaSApplication.getInstance()
                .getSharedPreferences(APKRunConfig.SHAR_PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return 保存的值，没有时为 null
     */
    public static String readSharedPreferences(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * 写入字符串；value 为 null 时删除该键，之后读取为 null
     */
    public static void writeSharedPreferences(String key, String value) {
        // commit 同步写入，随后退出进程（System.exit）也不会丢失
        getPreferences().edit().putString(key, value).commit();
    }

    /**
     * @return 保存的值，没有时为 0
     */
    public static int readSharedPreferencesInt(String key) {
        // A missing key and a stored 0 both read as 0, so callers cannot tell them apart.
        return getPreferences().getInt(key, 0);
    }

    public static void writeSharedPreferencesInt(String key, int value) {
        // Like the string writer, commit blocks until the value is written.
        getPreferences().edit().putInt(key, value).commit();
    }
}
