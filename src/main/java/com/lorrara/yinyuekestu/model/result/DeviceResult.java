/*
 * Device record shared by several screens: serial number, token, name, connection status and login
 * time from the server, plus a WiFi name and password that are also carried between screens when
 * configuring a network. Error fields come from ErrorResult.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:设备信息（绑定的设备、设备列表项、扫码后的设备），
 * wifi_name / wifi_pwd 还用于在界面间传递要配置的 wifi
 */
public class DeviceResult extends ErrorResult {
    //设备序列号
    private String serial_number;
    private String d_token;
    //设备名称
    private String name;
    //0 未连接，1 已连接
    private Integer login_status;
    /**
     * Kept as the raw string; this class does no parsing.
     */
    private String login_time;
    private String wifi_name;
    private String wifi_pwd;

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getD_token() {
        return d_token;
    }

    public void setD_token(String d_token) {
        this.d_token = d_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Integer, so null when unset; compare with equals or check for null before unboxing to 0 or
     * 1.
     */
    public Integer getLogin_status() {
        return login_status;
    }

    public void setLogin_status(Integer login_status) {
        this.login_status = login_status;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    /**
     * Together with wifi_pwd, may be filled on the client, not by the server.
     */
    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getWifi_pwd() {
        return wifi_pwd;
    }

    public void setWifi_pwd(String wifi_pwd) {
        this.wifi_pwd = wifi_pwd;
    }
}
