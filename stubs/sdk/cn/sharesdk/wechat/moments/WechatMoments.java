// Stand-in for ShareSDK's WeChat Moments platform, cn.sharesdk.wechat.moments.WechatMoments, which
// is not available here. Only its NAME and ShareParams (whose public url/imageUrl fields come from
// Platform.ShareParams).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
