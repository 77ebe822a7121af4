/*
 * Shrinks an image file in place. A bounds-only decode reads the size, the sample size doubles
 * until the long side fits, and the sampled bitmap is written back as JPEG to the same path.
 */
package com.lorrara.yinyuekestu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩图片文件（原地覆盖）.
 */
public class ZipImage {

    private static final String TAG = "ZipImage";
    //压缩后长边的最大像素
    private static final int MAX_SIDE = 1024;
    //JPEG 压缩质量
    private static final int QUALITY = 80;

    /**
     * 把图片缩小到长边不超过 1024 像素（按 2 的倍数采样），再以 JPEG 质量 80 写回原文件。
     * 文件无法解码时不做任何修改。
     *
     * @param path 图片文件路径
     */
    public static void zipImage(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds no pixels are allocated; only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(path, opts);
        // 例如 4000x3000 的照片采样率为 4，得到 1000x750
        int sampleSize = 1;
        // Sampling by powers of two is coarse, so the result can be much smaller than the limit.
        // For example, 2100 pixels needs sample size 4 and ends at 525.
        while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            LogUtils.info(TAG, "zipImage 解码失败: " + path, 0);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally frees the bitmap's pixels whether the write succeeded or threw.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
