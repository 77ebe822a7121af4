// Stand-in for MobTech's ShareSDK (cn.sharesdk.framework.ShareSDK), which is not available here.
// Only the members the app calls. There are no client apps (WeChat, Weibo, QQ) on this device to
// share to, so every Platform it hands out answers a share through the listener's onError.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    // Nothing to start or stop: no share service runs here.
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    /**
     * @param name a platform's NAME, e.g. Wechat.NAME
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
