/*
 * Shows one image full screen in a zoomable photo view and goes back when it is tapped. The
 * fragment arguments give a placeholder drawable, the name of the fragment to return to and an
 * image uid. The uid is resolved to a file id, either from the cached CacheObject.stu_fid or by a
 * StuHttpApi.findImage request whose answer is cached there. The file id is then built into a URL
 * that Universal Image Loader displays, and a shared listener fades each URI in only the first
 * time it is shown in the process.
 */
package com.lorrara.yinyuekestu.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.view.headimagescale.PhotoView;
import com.lorrara.yinyuekestu.view.headimagescale.PhotoViewAttacher;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情，点击图片返回上一页
 */
public class ImageDetailsFragment extends BaseFragment {
    private final String TAG = "ImageDetailsFragment";
    private View view;
    private ImageView zoomImageView;
    private DisplayImageOptions options;
    /**
     * Drawable resource shown for empty or failed loads and for a null uid; it defaults to
     * R.drawable.logo.
     */
    private int zhanweituid;

    /**
     * Name passed to popBackStackByNameContain on tap; "-1" means tapping does nothing.
     */
    private String preFregment;

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so it is shared across all fragment instances and threads.
         * Entries are only added, so each URI fades in once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched. Otherwise, on first display only, the 500
            // ms fade runs on top of the 100 ms displayer set in initOptions.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }


    private AnimateFirstDisplayListener animateFirstListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.image_details_fragment, container, false);
        getViewObject();
        init();
        registerListener();
        return view;
    }

    private void getViewObject() {
        zoomImageView = (ImageView) view.findViewById(R.id.zoom_image_view);
    }

    private void init() {
        // getArguments() is used directly, so the fragment must be created with an arguments
        // Bundle. A missing "headimageuid" gives -1, which setHeadPortraitImageLoader treats as
        // "load nothing".
        Bundle bundle = getArguments();
        zhanweituid = bundle.getInt("zhanweitu", R.drawable.logo);
        preFregment = bundle.getString("prefragment", "-1");
        //设置图片
        setImageShow(getArguments().getInt("headimageuid", -1));
        animateFirstListener = new AnimateFirstDisplayListener();
    }

    /**
     * The layout's zoom_image_view must be a PhotoView for this cast to succeed.
     */
    private void registerListener() {
        ((PhotoView) zoomImageView).setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (preFregment != null && !"-1".equals(preFregment)) {
                    popBackStackByNameContain(preFregment);
                }

            }
        });
    }

    /**
     * @param uid
     */
    private void setImageShow(int uid) {
        // The int is boxed to an Integer, so the Integer branch below converts it to text.
        setHeadPortraitImageLoader(zoomImageView, uid);
    }

    /**
     * 根据图片uid加载图片
     */
    public void setHeadPortraitImageLoader(ImageView imageView, Object uidObj) {
        // A String uid is used as it is, and an Integer goes through String.valueOf. A null object
        // shows the placeholder, and the uid "-1" loads nothing. When CacheObject.stu_fid is empty
        // the fid is fetched from the server; otherwise the cached fid is used whatever uid was
        // passed.
        if (uidObj != null) {
            String uid = null;
            if (uidObj instanceof String) {
                uid = (String) uidObj;
            } else if (uidObj instanceof Integer) {
                uid = String.valueOf(uidObj);
            }

            if (!"-1".equals(uid)) {
                if (TextUtils.isEmpty(CacheObject.stu_fid)) {
                    requestImgFid(uid, zhanweituid, imageView);
                } else {
                    requestImg(CacheObject.stu_fid, zhanweituid, imageView);
                }
            }

        } else {
            imageView.setImageResource(zhanweituid);
        }
    }

    private void requestImg(String fid, int resId, ImageView imageView) {
        // The base comes from the lessonapp.img.url system property, with a fixed default; a fid
        // of "abc" gives the base followed by "/img/100x100/abc".
        String imageUrl = System.getProperty("lessonapp.img.url", "http://203.0.113.10:8090") + "/img/100x100/" + fid;
        // The options are rebuilt on each request and stored in the field that the next call
        // reads.
        initOptions(resId);

        ImageLoader.getInstance().displayImage(imageUrl, imageView, options
                , animateFirstListener
        );
        LogUtils.info(TAG, "***setHeadPortrait***", 0);
    }


    private void requestImgFid(final String suid, int resId, final ImageView imageView) {
        // Without an access_token in GlobalMap no request is made, and the image view keeps
        // whatever it showed.
        Object tokenObj = GlobalMap.getValue("access_token", false);
        if (tokenObj != null) {
            String access_token = (String) tokenObj;

            StuHttpApi.findImage(LorraRaSApplication.getInstance(), access_token, suid, new HttpUtils.OnConnectionListerner() {

                @Override
                public void onSuccessConnection(String result) {
                    LogUtils.info(TAG, "requestImgFid 连接成功的返回: " + result, 0);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString returns an empty string when "fid" is missing, and the check
                        // below skips that case. A reply without a fid therefore loads nothing and
                        // leaves the cache empty.
                        String fid = jsonObject.optString("fid");

                        if (!TextUtils.isEmpty(fid)) {
                            // Caching the fid before loading means later calls skip the network
                            // request.
                            CacheObject.stu_fid = fid;
                            requestImg(fid, zhanweituid, imageView);
                        }

                    } catch (JSONException e) {
                        // Malformed JSON is only printed, and no placeholder is set.
                        e.printStackTrace();
                    }
                }

                // Both remaining callbacks only log, so a failed request leaves the view as it
                // was.
                @Override
                public void isConnection(boolean isConnection, String connectionType) {
                    LogUtils.info(TAG, "requestImgFid 是否连接: " + isConnection + "连接类型： " + connectionType, 0);
                }

                @Override
                public void onFailConnection(String result, int errorCode) {
                    LogUtils.info(TAG, "requestImgFid 连接错误: " + result + "连接错误状态码： " + errorCode, 0);
                }
            });
        }
    }

    private void initOptions(int resId) {
        // Uses the zhanweituid field for empty URIs and failures. RGB_565 stores 2 bytes per
        // pixel, half of ARGB_8888, and resetViewBeforeLoading clears the view before each load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(zhanweituid) // resource or drawable
                .showImageOnFail(zhanweituid) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
