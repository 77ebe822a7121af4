/*
 * Holds a version number and a download address from an update check. version_id is a primitive
 * int, so it reads 0 when never set.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:版本信息（旧的检查更新接口）
 */
public class UpdateAPKResult {
    private int version_id;
    private String download_url;

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
}
