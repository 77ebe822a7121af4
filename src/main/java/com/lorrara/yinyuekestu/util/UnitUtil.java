package com.lorrara.yinyuekestu.util;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 尺寸单位换算.
 */
public class UnitUtil {

    /**
     * dp 转 px（四舍五入），如密度 2.0 时 44dp 为 88px
     */
    public static int dip2px(float dpValue) {
        float density = LorraRaSApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value, e.g. density 1.5 times 3dp
        // gives 5px.
        return (int) (dpValue * density + 0.5f);
    }
}
