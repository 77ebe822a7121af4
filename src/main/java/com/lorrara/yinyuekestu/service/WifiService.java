/*
 * Reads nearby WiFi networks through the system WifiManager, which the constructor obtains once
 * from the application context.
 */
package com.lorrara.yinyuekestu.service;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

import java.util.ArrayList;

/**
 * 扫描附近的WiFi
 */
public class WifiService {

    /**
     * WiFi的加密方式
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    private WifiManager wifiManager;

    public WifiService() {
        wifiManager = (WifiManager) LorraRaSApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 发起一次扫描并返回扫描到的WiFi；WiFi关闭或没有定位权限时为空列表
     */
    public ArrayList<ScanResult> getWifiList() {
        wifiManager.startScan();
        // startScan only requests a scan; getScanResults returns the latest results the system
        // holds, which may predate this call. Copying them into a new list lets the caller change
        // it freely.
        return new ArrayList<ScanResult>(wifiManager.getScanResults());
    }
}
