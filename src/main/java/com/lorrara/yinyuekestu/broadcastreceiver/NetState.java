/*
 * Reacts to connectivity broadcasts by checking the mobile and Wi-Fi networks. When either is
 * connected and the shared success_login flag is not 1, it logs in again with the account and
 * password saved in shared preferences. When neither is connected it shows a toast and sets the
 * flag to -1, so the next reconnect triggers that login.
 */
package com.lorrara.yinyuekestu.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.service.LoginService;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

/**
 * 监控网络状态变化的广播接收器
 */
public class NetState extends BroadcastReceiver {

    public NetState() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) LorraRaSApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null for a network type the device lacks, hence the null
        // checks below.
        NetworkInfo netInfo_gprs = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo netInfo_wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((netInfo_gprs != null && netInfo_gprs.isConnected())
                || (netInfo_wifi != null && netInfo_wifi.isConnected())) {
            Object temp = GlobalMap.getValue("success_login", false);
            // 1 表示已登录成功，否则用保存的账号密码自动重新登录
            if (temp == null || 1 != (Integer)temp) {
                String account = SharedPreferencesUtil.readSharedPreferences("student_user_account");
                String password = SharedPreferencesUtil.readSharedPreferences("student_user_password");
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    new LoginService(null).login(true, account, password);
                }
            }
        } else {
            ToastUtil.showMsgShort("网络连接断开，请检查网络");
            // Marks the session as not logged in so the next connected broadcast logs in again.
            GlobalMap.putValue("success_login", -1);
        }
    }
}
