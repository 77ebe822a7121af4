/*
 * Both public checks query the ConnectivityManager for the active network on every call, so no
 * state is kept. A missing active network gives false or null rather than an exception.
 */
package com.lorrara.yinyuekestu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 当前网络连接的状态.
 */
public class NetWorkUtils {

    /**
     * Uses the application instance as the context, so callers need no Context. The result is null
     * when no network is active.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) LorraRaSApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isConnection() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前网络的类型名，如 "WIFI"、"MOBILE"；没有网络时为 null
     */
    public static String getCurrentNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? null : info.getTypeName();
    }
}
