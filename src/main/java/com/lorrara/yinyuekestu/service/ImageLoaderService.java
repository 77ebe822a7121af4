/*
 * Shows avatar and award images in ImageViews through Universal Image Loader. Teacher avatars and
 * award images use display options and a listener supplied by the caller. The student avatar needs
 * a file id first: if CacheObject.stu_fid is empty, requestImgFid asks the server for it using the
 * access_token held in GlobalMap, caches it and then calls requestImg. requestImg builds this
 * instance's own options around the placeholder and uses the class's fade-in listener.
 * AnimateFirstDisplayListener keeps a shared record of URIs already shown, so each URI fades in
 * only on its first completed load.
 */
package com.lorrara.yinyuekestu.service;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoaderService {
    private final String TAG = "ImageLoaderService";

    /**设置头像**/
    public void setTeaHeadForList(int zhanweitu, ImageView imageView, Object uid, String fid, DisplayImageOptions options, ImageLoadingListener animateFirstListener){
        if (uid != null) {
            String uuid = null;
            if (uid instanceof String) {
                uuid = (String) uid;
            } else if (uid instanceof Integer) {
                uuid = String.valueOf(uid);
            }
            // The base comes from the lessonapp.img.url system property, with a built-in default
            // when it is unset; for fid "abc" the result is base + "/img/100x100/abc".
            String url = System.getProperty("lessonapp.img.url", "http://203.0.113.10:8090") + "/img/100x100/" + fid;
            ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
            LogUtils.info(TAG, "***setHeadPortrait***", 0);
        } else {
            imageView.setImageResource(zhanweitu);
        }
    }

    /**设置头像**/
    public void setStuHeadPortraitImageLoader(ImageView imageView, Object uid, int zhanweituid) {
        if (uid != null) {
            String uuid = null;
            if (uid instanceof String) {
                uuid = (String) uid;
            } else if (uid instanceof Integer) {
                uuid = String.valueOf(uid);
            }
            // TextUtils.isEmpty treats null and "" alike, so both trigger the lookup.
            if (TextUtils.isEmpty(CacheObject.stu_fid)){//获取fid
                requestImgFid(uuid,zhanweituid,imageView);
            }else {//直接get图片
                requestImg(CacheObject.stu_fid,zhanweituid,imageView);
            }

        } else {
            imageView.setImageResource(zhanweituid);
        }
    }

    /**
     * 获取学生头像
     */
    private void requestImgFid(String suid, final int resId, final ImageView imageView){
        Object access_token=GlobalMap.getValue("access_token",false);
        if (access_token != null){
            final String access_token1 = (String)access_token;
            StuHttpApi.findImage(LorraRaSApplication.getInstance(),access_token1, suid, new HttpUtils.OnConnectionListerner(){

                @Override
                public void onFailConnection(String s, int i) {
                    LogUtils.info(TAG, "requestImgFid 连接错误: "+s + "连接错误状态码： "+i, 0);
                }

                @Override
                public void onSuccessConnection(String s) {
                    LogUtils.info(TAG, "requestImgFid 连接成功的返回: " + s, 0);
                    String fid = null;
                    JSONObject jsonObject  = null;
                    try {
                        jsonObject  = new JSONObject(s);
                        // optString returns "" for a missing key, so a reply without fid leaves
                        // the cache unset and the image unchanged.
                        fid = jsonObject.optString("fid");
                        if (!TextUtils.isEmpty(fid)){
                            // Stored in a static cache field, so later calls to
                            // setStuHeadPortraitImageLoader go straight to requestImg.
                            CacheObject.stu_fid = fid;
                            requestImg(fid,resId,imageView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only a reply that is not a valid JSON object restores the placeholder.
                        imageView.setImageResource(resId);
                    }

                }

                @Override
                public void isConnection(boolean b, String s) {
                    LogUtils.info(TAG, "requestImgFid 是否连接: "+b + "连接类型： "+s, 0);
                }
            });
        }
    }

    /**
     * 获取图片
     */
    private void requestImg(String fid,int resId ,ImageView imageView){
        String url = System.getProperty("lessonapp.img.url", "http://203.0.113.10:8090") + "/img/100x100/" + fid;
        // Must run before displayImage, because the options field is set only here; each call
        // rebuilds it with the given placeholder.
        initOptions(resId);
        ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
        LogUtils.info(TAG, "***setHeadPortrait***", 0);
    }
    /**设置获奖图片**/
    public void setTeacPrizeImg(ImageView imageView, String imgName,DisplayImageOptions options, ImageLoadingListener animateFirstListener){
        // Uses the separate lessonapp.imgsrv.url property. imgName is appended with no separator,
        // and the default base ends with a slash, so a bare file name completes the URL.
        String url = System.getProperty("lessonapp.imgsrv.url", "http://img-srv.example/") + imgName;
        ImageLoader.getInstance().displayImage(url, imageView, options, animateFirstListener);
    }
    /**
     * 图片加载第一次显示监听器
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so one record is shared by every listener and by the loader
         * threads that call onLoadingComplete.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Example: the first completed load of URI u fades in over 500 ms and records u; a
                // later completion for u, such as from cache, shows without the animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    //配置imageloader
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * //配置imageloader
     封装了所有的设置参数，包括所有的样式，属性
     * @param zhanweituid 占位图资源id
     */
    private void initOptions(int zhanweituid) {
            // One placeholder serves for loading, an empty URI and a failure. Images are cached in
            // memory and on disk and scaled EXACTLY. RGB_565 uses 2 bytes per pixel instead of
            // ARGB_8888's 4, which halves the memory per bitmap.
            options = new DisplayImageOptions.Builder().showImageOnLoading(zhanweituid)       // 设置图片在下载期间显示的图片
            .showImageForEmptyUri(zhanweituid) // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(zhanweituid)      // 设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)                          // 设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)                  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .imageScaleType(ImageScaleType.EXACTLY)//设置图片以怎样的形式显示到View上
            .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型//
            .resetViewBeforeLoading(true)  // 设置图片在下载前是否重置，复位
            .displayer(new FadeInBitmapDisplayer(100))// 是否图片加载好后渐入的动画时间
            .build();                                   // 构建完成
    }

}
