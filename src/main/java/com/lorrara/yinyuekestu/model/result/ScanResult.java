/*
 * Holds a scan result's d_token and device_id. Unlike the other result types, it does not extend
 * ErrorResult and has no error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:扫描成功之后返回的数据
 * 主要包含扫描到的二维码，得到的token
 */
public class ScanResult {
    private String d_token;
    private String device_id;

    public String getD_token() {
        return d_token;
    }

    public void setD_token(String d_token) {
        this.d_token = d_token;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
