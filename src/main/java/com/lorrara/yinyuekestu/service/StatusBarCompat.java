/*
 * Colours the status bar from a colour resource on Android 5.0 and above; older versions are left
 * untouched.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置状态栏颜色
 */
public class StatusBarCompat {

    /**
     * 把状态栏设为colorRes对应的颜色；5.0以下系统不能设置状态栏颜色，保持系统默认
     * @param activity 当前活动
     * @param colorRes 颜色资源id，如R.color.status_bar
     */
    public static void compat(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the translucent status flag is cleared, so both flag calls must come first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The resource id is resolved to an actual ARGB colour first; passing the id itself
            // would be read as a colour value.
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }
}
