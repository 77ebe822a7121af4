/*
 * Shares a link to the app's download page through ShareSDK; the four public methods differ only
 * in the platform name they pass to share. The link is built from the API host, and every share
 * reports back through one shared listener that shows a toast on the activity's UI thread.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.net.Uri;

import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 推荐给好友：通过ShareSDK分享到微信、新浪微博、QQ、QQ空间
 */
public class SharedService {

    // 下载页在接口服务器上的路径
    private static final String DOWNLOAD_PAGE_PATH = "/download.html";

    private Activity activity;

    public SharedService(Activity activity) {
        this.activity = activity;
        // The SDK is initialised once per instance, before any share call can reach getPlatform.
        ShareSDK.initSDK(activity);
    }

    // 微信好友
    public void weixinShared() {
        share(Wechat.NAME);
    }

    // 新浪微博
    public void sinaweiboShare() {
        share(SinaWeibo.NAME);
    }

    // QQ好友
    public void qqShared() {
        share(QQ.NAME);
    }

    // QQ空间
    public void qqZoneShared() {
        share(QZone.NAME);
    }

    /**
     * 分享音乐客的下载页到指定平台
     * @param platformName 平台名，如Wechat.NAME
     */
    private void share(String platformName) {
        Uri apiHost = Uri.parse(NetWorkConfig.UPDATE_URL);
        // Only the scheme and authority of UPDATE_URL are kept, so the link points at the download
        // page on the API host root.
        String url = apiHost.getScheme() + "://" + apiHost.getEncodedAuthority() + DOWNLOAD_PAGE_PATH;

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("音乐客");
        sp.setTitleUrl(url);// QQ和QQ空间用titleUrl作链接
        sp.setText("我在用音乐客学音乐，推荐给你！" + url);
        // The same link goes into the title link, the text and the URL, so each platform finds it
        // in whichever field it reads.
        sp.setUrl(url);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener field is initialised before the constructor body runs, so it is never null
        // here.
        platform.setPlatformActionListener(shareListener);
        platform.share(sp);
    }

    /**
     * 分享结果；ShareSDK可能在子线程回调，提示放到主线程
     */
    private PlatformActionListener shareListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            showOnUiThread("分享成功！");
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            showOnUiThread("分享失败！");
        }

        @Override
        public void onCancel(Platform platform, int action) {
            showOnUiThread("分享取消！");
        }
    };

    private void showOnUiThread(final String msg) {
        // runOnUiThread runs the toast at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showMsgShort(msg);
            }
        });
    }
}
