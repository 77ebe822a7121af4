// Stand-in for ShareSDK's WeChat (friends) platform, cn.sharesdk.wechat.friends.Wechat, which is not
// available here. Only its NAME and ShareParams.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
