package com.lorrara.yinyuekestu.model.result;

/**
 * Description:检查更新返回的版本信息
 * 字段是 public 的，调用方直接读取；JSON 的键与字段同名（驼峰）
 */
public class SoftVersionInfo {
    //服务端最新的版本号，大于本地 versionCode 时提示更新
    public int codeVer;
    //新版本 apk 的下载地址
    public String downloadUrl;
    //为 3 时强制更新（只有确认按钮）
    public int force;
    //更新说明
    public String updateDescription;

    /**
     * Getters exist for only two fields. Callers read codeVer and force directly.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }
}
