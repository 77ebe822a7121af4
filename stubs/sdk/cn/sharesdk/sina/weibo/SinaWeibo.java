// Stand-in for ShareSDK's Sina Weibo platform, cn.sharesdk.sina.weibo.SinaWeibo, which is not
// available here. Only its NAME.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
