/*
 * Checks whether the GPS location provider is on and, if it is not, opens the system location
 * settings for the user.
 */
package com.lorrara.yinyuekestu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * GPS（定位服务）状态.
 */
public class GPSUtils {

    /**
     * GPS 定位是否已打开
     */
    public static boolean isGPSEnable() {
        LocationManager locationManager = (LocationManager) LorraRaSApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; having network-based location on does not make this true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 应用不能直接打开 GPS，这里打开系统的定位设置页让用户打开
     */
    public static void turnGPSOn(Activity activity) {
        // The settings change is not reported back; call isGPSEnable again afterwards to see the
        // result.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
