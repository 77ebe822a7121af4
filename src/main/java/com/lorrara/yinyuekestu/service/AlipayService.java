/*
 * Runs a payment in two steps: pay posts the order fields set by setOrderInfo to the server and
 * gets back signed order text, then payByAlipay hands that text to the Alipay SDK on a new thread.
 * The outcome reaches the Handler given to the constructor, not the caller of pay. setOrderInfo
 * must run before pay, or subject, fee and type are sent as null. A failed request or a reply
 * carrying an error only shows a toast, and no message reaches the handler.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.interf.OnConnectionListerner;
import com.lorrara.yinyuekestu.model.result.ComResult;
import com.lorrara.yinyuekestu.util.HttpUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.HashMap;

/**
 * 支付宝支付：先向服务器获取签好名的订单信息，再在子线程调用支付宝PayTask，
 * 结果以 what=999、obj=支付宝返回的结果字符串 发给Handler（由PayResult解析）
 */
public class AlipayService {

    private final String TAG = "AlipayService";
    /**
     * The Message.what value the handler matches to recognise a payment result.
     */
    private static final int SDK_PAY_FLAG = 999;

    private Handler handler;

    private String subject;// 订单标题
    private String fee;// 金额（元）
    private String type;// 订单类型，1：充值

    /**
     * @param activity 发起支付的页面（支付时由pay传入）
     * @param handler 接收支付结果
     */
    public AlipayService(Activity activity, Handler handler) {
        this.handler = handler;
    }

    public void setOrderInfo(String subject, String fee, String type) {
        this.subject = subject;
        this.fee = fee;
        this.type = type;
    }

    /**
     * 获取订单签名后支付
     */
    public void pay(final Activity activity) {
        // The token is read from the global cache and appended to the URL as-is; if it is null,
        // string concatenation puts the text "null" into the URL.
        String token = (String) GlobalMap.getValue("access_token", false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("subject", subject);
        params.put("total_fee", fee);
        params.put("type", type);
        HttpUtils.sendStringRequest(Request.Method.POST, NetWorkConfig.GET_ALIPAY_SIGN_URL + token, null, params,
                new OnConnectionListerner() {
                    @Override
                    public void onSuccessConnection(String result) {
                        LogUtils.info(TAG, "获取支付宝订单签名->连接成功", 0);
                        ComResult comResult = JSON.parseObject(result, ComResult.class);
                        // Success needs a parsed reply, no error and a non-null result; anything
                        // else is treated as failure.
                        if (comResult != null && comResult.getError() == null && comResult.getResult() != null) {
                            // result为签好名的完整订单信息
                            payByAlipay(activity, comResult.getResult());
                        } else {
                            ToastUtil.showMsgShort("获取订单信息失败，请稍后再试");
                        }
                    }

                    @Override
                    public void onFailConnection(String message, int code) {
                        LogUtils.info(TAG, "获取支付宝订单签名->连接错误: " + message + " 连接错误状态码： " + code, 0);
                        // The return value, which says whether to log in again, is ignored; only
                        // the toast happens.
                        ErrorFailCodeService.setRequestFailCode(code);
                    }

                    @Override
                    public void isConnection(boolean isConnection, String type) {
                    }
                });
    }

    /**
     * PayTask.pay会阻塞到支付结束，必须在子线程调用
     */
    private void payByAlipay(final Activity activity, final String payInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // The second argument asks the SDK to show its loading UI; the call returns only
                // when the payment flow ends.
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sending through the handler moves the result off this worker thread onto the
                // thread that owns the handler's Looper.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
