/*
 * Checks one runtime permission against the application context, so the answer is for the app as a
 * whole. It only checks and never asks the user for the permission.
 */
package com.lorrara.yinyuekestu.util;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 运行时权限检查.
 */
public class PermissionUtils {

    /**
     * @param permission 如 Manifest.permission.CAMERA
     * @return 应用是否已获得该权限
     */
    public static boolean selfPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(LorraRaSApplication.getInstance(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
