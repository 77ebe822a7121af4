/*
 * Caches the Wi-Fi and connectivity system services in one synchronized singleton tied to the
 * application context. getInstance must be called first. The two query methods read live state on
 * each call.
 */
package com.lorrara.yinyuekestu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前 wifi 连接的信息.
 */
public class WifiManagerUtils {

    private static WifiManagerUtils instance;

    private Context appContext;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    private WifiManagerUtils(Context appContext) {
        this.appContext = appContext;
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Storing the application context rather than the caller's keeps the static instance from
     * holding an Activity.
     */
    public static synchronized WifiManagerUtils getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // 应用对象换了（进程内重建）时重新获取系统服务
        if (instance == null || instance.appContext != appContext) {
            instance = new WifiManagerUtils(appContext);
        }
        return instance;
    }

    /**
     * 当前是否通过 wifi 连接网络
     */
    public boolean isWifi() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A connected network of another type, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接的 wifi；getSSID() 在名称为文本时带双引号，如 "\"home\""
     */
    public WifiInfo getCurrentConnectWifi() {
        return wifiManager.getConnectionInfo();
    }
}
