/*
 * Setter-only record of one failed network request; since it has no getters, its fields are
 * reachable only by reflection. It is carried inside UploadFileParam as the error part.
 */
package com.lorrara.yinyuekestu.model.param;

/**
 * Description:一次网络请求出错的信息（错误日志的内容）
 */
public class ApkErrorParam {
    //错误信息
    private String content;
    //出错的时间（毫秒）
    private long invokeTime;
    //访问的链接
    private String url;
    //访问参数的 JSON 文本
    private String param;
    //Android 系统版本
    private String androidOSVer;

    public void setContent(String content) {
        this.content = content;
    }

    public void setInvokeTime(long invokeTime) {
        // Milliseconds; stays 0 if never set.
        this.invokeTime = invokeTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setAndroidOSVer(String androidOSVer) {
        this.androidOSVer = androidOSVer;
    }
}
