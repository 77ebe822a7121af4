/*
 * Holds a permission request code and an app id string.
 */
package com.lorrara.yinyuekestu.config;

public class Constants {
    public static final int WIFI_PERMISSION = 1;

    /**
     * 申请微信的AppId
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
}
