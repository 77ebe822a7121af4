/*
 * Decodes, downsamples and saves bitmaps using device storage. Images are read from a file path
 * either whole or reduced to fit a target size. They are written as PNG to a given file, to a
 * given directory and name, or to a timestamp-named file under "/headimg/cache". Two of the three
 * save methods first consult checkSDCardAvailable and silently do nothing when external storage is
 * not mounted, while the timestamped save falls back to the app cache directory instead. Failures
 * are printed rather than thrown, and the decoders report them by returning null.
 */
package com.lorrara.yinyuekestu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final String TAG = "BitmapUtil";

    /**
     * 根据资源id设置图片到ImageView中
     * eg1:
     * BitmapUtil.showImg(R.drawable.sign_choice,iv);
     * eg2:
     * BitmapUtil.showImg(sign,iv);
     *
     * @param id
     * @param imageView
     */
    public static void showImg(int id, ImageView imageView) {

        // Resolves the drawable through the application singleton's resources, so the ImageView's
        // own context is not used.
        imageView.setImageDrawable(LorraRaSApplication.getInstance().getResources().getDrawable(id));
        return;
    }

    /**
     * 根据url获取bitmap图片
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // url is a filesystem path opened with FileInputStream, not a network address; a missing
        // file shows a short toast and returns null, while other IO errors return null silently.
        LogUtils.info(TAG, "根据url获取bitmap图片" + url,0);
        try {
            FileInputStream fis = new FileInputStream(url);
            LogUtils.info(TAG, "根据url获取bitmap图片",0);
            // A file that exists but cannot be decoded also returns null here, and no toast is
            // shown for it. The input stream is closed after decoding.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showMsgShort("文件找不到");
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 保存图片到SD卡
     * @param photoBitmap
     * @param path
     * @param photoName
     */
    public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
                                         String photoName) {
        // The directory given by path is not created here, so if it is missing the stream
        // constructor throws and the catch below handles it.
        if (checkSDCardAvailable()) {
            File photoFile = new File(path, photoName);
            FileOutputStream fileOutputStream = null;
            try {

                fileOutputStream = new FileOutputStream(photoFile);
                if (photoBitmap != null) {
                    // PNG is lossless, so the quality 100 has no effect; a null bitmap writes
                    // nothing but still leaves an empty file, since the stream constructor already
                    // created it.
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                    }
                }


            } catch (Exception e) {
                // Removes the partly written file so a failed save leaves no truncated image
                // behind.
                photoFile.delete();
                e.printStackTrace();

            } finally {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //保存文件到SD卡
    public static void savePhotoToSDCard(Bitmap photoBitmap) {

        String path = "/headimg/cache";
        if (checkSDCardAvailable()) {
            //获取外存根目录
            path = Environment.getExternalStorageDirectory() + path;
        } else {
            path = LorraRaSApplication.getInstance().getCacheDir() + path;
        }
        LogUtils.info(TAG, "getCacheDir: " + LorraRaSApplication.getInstance().getCacheDir(), 0);
        File foder = new File(path); // 相当于存储卡根目录下的一个资料文件夹
        if (!foder.exists()) {
            foder.mkdirs();
        }

        // Names the file after the current time in milliseconds plus ".png", so every call writes
        // a new file; the caller is not told the name.
        File photoPath = new File(path + "/" + System.currentTimeMillis() + ".png");
        //头像图片地址
        FileOutputStream fileOutputStream = null;
        LogUtils.info(TAG, "savePhotoToSDCard： photoPath: " + photoPath, 0);
        LogUtils.info(TAG, "savePhotoToSDCard: photoFile.getAbsolutePath: " + foder.getAbsolutePath(), 0);

        try {
            // Creates the file empty first, so a null bitmap or a failed compress leaves that
            // empty file on disk.
            if (!photoPath.isDirectory()) {
                photoPath.createNewFile();
            }
            //头像图片地址作为文件流 创建输出 通道
            fileOutputStream = new FileOutputStream(photoPath);

            LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :try ", 0);
            if (photoBitmap != null) {
                //压缩图片
                if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                        fileOutputStream)) {
                    fileOutputStream.flush();
                    LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :compress ", 0);
                }

            }

        } catch (Exception e) {
            photoPath.delete();
            e.printStackTrace();

        } finally {
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    //保存文件到SD卡
    public static void savePictrueToSDCard(Bitmap photoBitmap, String path) {
        if (checkSDCardAvailable()) {

            // Here path is the full file path, name included; its parent directory must already
            // exist.
            File photoFile = new File(path);
            FileOutputStream fileOutputStream = null;
            Log.d(TAG, "savePhotoToSDCard_path: " + path);

            try {
                fileOutputStream = new FileOutputStream(photoFile);

                if (photoBitmap != null) {
                    if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            fileOutputStream)) {
                        fileOutputStream.flush();
                        Log.d(TAG, "photoBitmap.compress ");
                    }
                }


            } catch (Exception e) {
                photoFile.delete();
                e.printStackTrace();

            } finally {
                try {

                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean checkSDCardAvailable() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so counts as unavailable.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     *
     * @param path 图片路径
     * @param w
     * @param h
     * @return
     */
    public static final Bitmap convertToBitmap(String path, int w,
                                               int h) {
        Bitmap result = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(path, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            float scaleWidth = 0.0F;
            float scaleHeight = 0.0F;
            // Example: a 1000x800 image with w=h=300 gives scales 3.33 and 2.67, and the larger is
            // truncated to inSampleSize 3. An image that already fits keeps both scales at 0, and
            // an inSampleSize of 0 decodes at full size. Truncation rounds down, so the result can
            // still exceed w or h.
            if ((width > w) || (height > h)) {
                scaleWidth = (float) width / w;
                scaleHeight = (float) height / h;
            }
            opts.inJustDecodeBounds = false;
            float scale = Math.max(scaleWidth, scaleHeight);
            opts.inSampleSize = (int) scale;

            // If the file cannot be decoded, decodeFile returns null and getWidth throws, which
            // the catch turns into a null return.
            Bitmap decoded = BitmapFactory.decodeFile(path, opts);
            Bitmap bitmap = Bitmap.createBitmap(
                    decoded, 0, 0,
                    decoded.getWidth(),
                    decoded.getHeight(), null, true);
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
