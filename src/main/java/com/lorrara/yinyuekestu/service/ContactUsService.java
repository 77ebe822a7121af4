/*
 * Offers two ways to reach support: loading a web page from the API host into a given WebView, or
 * starting the Sobot chat SDK with the application context.
 */
package com.lorrara.yinyuekestu.service;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.sobot.chat.SobotApi;

/**
 * 联系客服：H5客服页面，或智齿在线客服
 */
public class ContactUsService {

    // 客服页面在接口服务器上的路径
    private static final String CONTACT_US_PATH = "/contact_us.html";

    /**
     * 在WebView中打开客服页面（接口服务器上的/contact_us.html）
     */
    public void showContactUsByH5(WebView webView) {
        Uri apiHost = Uri.parse(NetWorkConfig.UPDATE_URL);
        // Keeps only the scheme and authority (host and any port) of UPDATE_URL, dropping its path
        // and query, so the page is served from the root of the same host.
        String url = apiHost.getScheme() + "://" + apiHost.getEncodedAuthority() + CONTACT_US_PATH;
        // 页面内的链接仍在本WebView中打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * 打开智齿在线客服；连不上时提示用户
     */
    public void showContactUsByZHICHIKF() {
        // A false return is treated as failure and reported with a toast.
        if (!SobotApi.startSobotChat(LorraRaSApplication.getInstance())) {
            ToastUtil.showMsgShort("在线客服暂时无法连接，请稍后再试");
        }
    }
}
