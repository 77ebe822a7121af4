/*
 * Starts the camera or the gallery picker for a result on the given activity, holding the activity
 * and target file for its lifetime. The distinct request codes are what let onActivityResult tell
 * the two replies apart, and each reply has to be read in its own way.
 */
package com.lorrara.yinyuekestu.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 通过相机拍照或从相册选择图片获取头像。结果回到 activity 的 onActivityResult：
 * 相机为请求码 50（照片写入构造时传入的文件），相册为请求码 34（选中图片的 Uri 在 data.getData() 中）.
 */
public class GetPictureUtils {

    private static final String TAG = "GetPictureUtils";

    /**
     * Both values must match the codes checked in the activity's onActivityResult, or the reply is
     * not recognised.
     */
    private static final int REQUEST_CODE_CAMERA = 50;
    private static final int REQUEST_CODE_PICTURE = 34;

    //拍照保存的文件
    private File photoFile;
    private Activity activity;

    public GetPictureUtils(File photoFile, Activity activity) {
        this.photoFile = photoFile;
        this.activity = activity;
    }

    /**
     * 调用相机拍照，照片保存到构造时传入的文件（调用方之后从该文件读取）
     *
     * @param path 调用方当前的图片路径，只写入日志
     */
    public void getPhotoFromCamera(String path) {
        // The path argument only reaches this log line; the photo always goes to photoFile.
        LogUtils.info(TAG, "getPhotoFromCamera->path: " + path + " photoFile: " + photoFile, 0);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full-size photo into photoFile, and the returned
        // Intent need not carry any image data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 从相册选择一张图片
     *
     * @param path 调用方当前的图片路径，只写入日志
     */
    public void getPhotoFromPicture(String path) {
        LogUtils.info(TAG, "getPhotoFromPicture->path: " + path, 0);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_PICTURE);
    }
}
