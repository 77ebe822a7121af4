/*
 * Loads avatar and award pictures into ImageViews and uploads a picture, using two loaders.
 * setHeadPortrait and setPrizeShow go through HttpUtils.addImageRequest with drawable
 * placeholders, while setHeadPortraitImageLoader uses Universal Image Loader with options supplied
 * by the caller. uploadImage sends a bitmap through ComHttpApi.uploadeFile. On a success status it
 * clears Universal Image Loader's disk and memory caches. Image URLs come from system properties
 * that have built-in defaults.
 */
package com.lorrara.yinyuekestu.service;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.model.FormImage;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.UploadImageResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

public class ImageService {
    private final String TAG = "ImageService";
    private ImageLoader imageLoader;
    private RequestQueue mQueue;
    private LorraRaSApplication context = LorraRaSApplication.getInstance();
    private ImageLoaderService imageLoaderService = new ImageLoaderService();

    /**
     * 加载头像
     */
    public void setHeadPortrait(ImageView circleImg, Object uid) {
        if (uid != null) {
            String uuid = null;
            if (uid instanceof String) {
                uuid = (String) uid;
            } else if (uid instanceof Integer) {
                uuid = String.valueOf(uid);
            }
            // For uid 42 the URL is the lessonapp.imgsrv.url base followed by "Icon-42.jpg".
            String url = System.getProperty("lessonapp.imgsrv.url", "http://img-srv.example/") + "Icon-" + uuid + ".jpg";
            HttpUtils.addImageRequest(context, url, circleImg,R.drawable.empty_photo,R.drawable.empty_photo);
            LogUtils.info(TAG, "***setHeadPortrait***", 0);
        } else {
            circleImg.setImageResource(R.drawable.empty_photo);
        }
    }

    /**
     * 加载获奖图片
     */
    public void setPrizeShow(ImageView imageView, String imgName) {
        // A null imageView does nothing at all; a null imgName shows the no-award drawable without
        // a request.
        if (imageView != null && imgName != null){
            String url = System.getProperty("lessonapp.imgsrv.url", "http://img-srv.example/") + imgName;
            HttpUtils.addImageRequest(context, url, imageView,R.drawable.zanwuhuojiang,R.drawable.car6);
            LogUtils.info(TAG, "url: "+url, 0);
        }else if (imageView != null) {
            imageView.setImageResource(R.drawable.zanwuhuojiang);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(Bitmap bm, final ImageView imageView, String name) {
        // name must hold at least one character, since substring(1) throws on an empty string; for
        // "/a.jpg" the uploaded name is "a.jpg".
        String imageName = name.substring(1);
        FormImage formImage = new FormImage(bm, imageName);
        LogUtils.info("上传图片：", "imageName: " + imageName, 0);
        ComHttpApi.uploadeFile(context, formImage, new HttpUtils.OnConnectionListerner() {
            @Override
            public void onFailConnection(String s, int i) {
                LogUtils.info("上传图片：", "连接错误: " + s + "连接错误状态码： " + i, 0);
            }

            @Override
            public void onSuccessConnection(String s) {
                LogUtils.info("上传图片：", "连接成功的返回: " + s, 0);
                // A null parse result shows no toast. error is checked before status, so a reply
                // carrying both an error and "success" is reported as an error.
                UploadImageResult resultList = JSON.parseObject(s, UploadImageResult.class);
                if (resultList != null) {
                    if (resultList.getError() != null) {
                        ToastUtil.showMsgShort("错误：eeror:" + resultList.getError());
                    } else if ("success".equals(resultList.getStatus())) {
                        ToastUtil.showMsgShort("上传成功");
                        // Clears every cached image, not only the uploaded one, so any image
                        // loaded later through Universal Image Loader is fetched again instead of
                        // taken from cache.
                        clearImageChace();
                        final String uid = (String) GlobalMap.getValue("student_uid", false);
                    } else {
                        ToastUtil.showMsgShort("上传失败");
                    }
                }
            }

            @Override
            public void isConnection(boolean b, String s) {
                LogUtils.info("上传图片：", "是否连接: " + b + "连接类型： " + s, 0);
            }
        });
    }

    /**
     * 加载头像
     */
    public void setHeadPortraitImageLoader(int zhanweitu,ImageView imageView, Object uid, String fid,DisplayImageOptions options, ImageLoadingListener animateFirstListener) {
        // Same rule as ImageLoaderService.setTeaHeadForList: the URL uses only fid, and uid just
        // chooses between loading it and showing the zhanweitu placeholder.
        if (uid != null) {
            String uuid = null;
            if (uid instanceof String) {
                uuid = (String) uid;
            } else if (uid instanceof Integer) {
                uuid = String.valueOf(uid);
            }
            String url = System.getProperty("lessonapp.img.url", "http://203.0.113.10:8090") + "/img/100x100/" + fid;
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
            LogUtils.info(TAG, "***setHeadPortrait***", 0);
        } else {
            imageView.setImageResource(zhanweitu);
        }
    }

    /**
     * 清除缓存
     */
    private void clearImageChace() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }
}
