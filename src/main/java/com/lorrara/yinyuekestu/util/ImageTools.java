package com.lorrara.yinyuekestu.util;

import android.graphics.Bitmap;

/**
 * 图片处理.
 */
public class ImageTools {

    /**
     * 按最大宽高 w、h 缩小解码图片文件，失败返回 null（与 BitmapUtil.convertToBitmap 相同）
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        // Delegates fully, so any change in behaviour belongs in BitmapUtil.
        return BitmapUtil.convertToBitmap(path, w, h);
    }
}
