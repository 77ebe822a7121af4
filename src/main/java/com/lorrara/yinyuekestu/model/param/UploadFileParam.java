/*
 * Setter-only body for uploading an error log, wrapping one ApkErrorParam together with app
 * version, package name and file type; like ApkErrorParam it has no getters.
 */
package com.lorrara.yinyuekestu.model.param;

/**
 * Description:上传错误日志时的参数
 */
public class UploadFileParam {
    //错误信息
    private ApkErrorParam apkErrorParam;
    //应用版本
    private String apkVer;
    //应用包名
    private String packageName;
    //文件类型，如 "Log"
    private String fileType;

    /**
     * Kept by reference, so later setter calls on the same ApkErrorParam change what this holds.
     */
    public void setApkErrorParam(ApkErrorParam apkErrorParam) {
        this.apkErrorParam = apkErrorParam;
    }

    public void setApkVer(String apkVer) {
        this.apkVer = apkVer;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
