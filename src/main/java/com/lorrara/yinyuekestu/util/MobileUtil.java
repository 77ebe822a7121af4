/*
 * Returns the device's Android release string and the app's versionName. The versionName is read
 * through PackageUtils with the application instance, so it is null when that lookup fails.
 */
package com.lorrara.yinyuekestu.util;

import android.os.Build;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 手机系统与应用的版本信息.
 */
public class MobileUtil {

    /**
     * Android 系统版本，如 "14"
     */
    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 应用的 versionName
     */
    public static String getAppVersion() {
        return PackageUtils.getVersionName(LorraRaSApplication.getInstance());
    }
}
