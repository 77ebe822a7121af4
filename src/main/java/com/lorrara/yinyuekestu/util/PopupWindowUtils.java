/*
 * Shows a popup across the bottom of the window and dims the activity while it is open. The
 * dimming reuses PersonalInfoChangeSexPopupWindow.backgroundAlpha, and the dismiss listener
 * restores full opacity.
 */
package com.lorrara.yinyuekestu.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrara.yinyuekestu.dialog.PersonalInfoChangeSexPopupWindow;

/**
 * 弹出窗口的显示.
 */
public class PopupWindowUtils {

    //弹出时窗口背景的透明度
    private static final float DIM_ALPHA = 0.5f;

    /**
     * 在窗口底部显示全宽的弹出窗口，显示期间背景变暗，点击窗口外或返回键关闭
     *
     * @param popupWindow 弹出窗口
     * @param activity    所在的 activity，用于背景变暗
     * @param parent      窗口中的任一 view（取它的 window token）
     * @param contentView 弹出的内容
     */
    public static void showPopupWindowAtBottom(PopupWindow popupWindow, final Activity activity, View parent,
                                               View contentView) {
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the back key dismiss the popup. Outside touchable lets a tap outside
        // close it, which also needs the background set below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 需要背景才能响应窗口外的点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The activity is dimmed before the popup is shown. The listener restores alpha 1.0
        // whichever way the popup closes, so the activity does not stay dark.
        PersonalInfoChangeSexPopupWindow.backgroundAlpha(DIM_ALPHA, activity);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PersonalInfoChangeSexPopupWindow.backgroundAlpha(1.0f, activity);
            }
        });
        // Gravity.BOTTOM with zero offsets puts the full-width popup flush with the window's
        // bottom edge. The parent only supplies the window token.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
