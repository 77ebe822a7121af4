package com.lorrara.yinyuekestu.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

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
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 需要背景才能响应窗口外的点击
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setBackgroundAlpha(activity, DIM_ALPHA);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(activity, 1.0f);
            }
        });
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
