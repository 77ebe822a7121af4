/*
 * Reads the app's own package and application info through the PackageManager. getVersionCode and
 * getVersionName share getPackageInfo. Each lookup failure is logged through LogUtils and turned
 * into a default (0 or null) instead of being thrown.
 */
package com.lorrara.yinyuekestu.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用的版本与渠道信息.
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    /**
     * @return versionCode，读取失败时为 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @return versionName，读取失败时为 null
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /**
     * 渠道：manifest 中 meta-data UMENG_CHANNEL 的值，没有时为 null
     */
    public static String getSource(Context context) {
        try {
            // GET_META_DATA is required here: without it metaData is not filled and the channel
            // always reads as null.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, "getSource: " + e.getMessage(), 0);
            return null;
        }
    }

    /**
     * Flags 0 request only the basic package fields, which include versionCode and versionName.
     * NameNotFoundException becomes null, so the public getters fall back to their defaults.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, "getPackageInfo: " + e.getMessage(), 0);
            return null;
        }
    }
}
