/*
 * Starts a WeChat payment for an order. `pay` needs an `access_token` already stored in
 * `GlobalMap`; without one it does nothing. With one, it posts the form-style order string on a
 * worker thread through `sendPOSTRequest`, which runs the HTTP call on yet another thread and
 * blocks until it ends. The JSON reply is then parsed on the main thread. If the reply has no
 * error and the installed WeChat passes `isSupportWechatPay`, a `PayReq` built from the reply is
 * sent through the `IWXAPI` that the constructor registered.
 */
package com.lorrara.yinyuekestu.service;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.WechatPayResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 用于微信支付
 */
public class WechatPayService {

	private final String TAG = "WechatPayService";
	private IWXAPI msgApi;
	private LorraRaSApplication context;

	/**
	 * Registration runs here, so `msgApi` is set before any `pay` call can use it.
	 */
	public WechatPayService() {
		context = LorraRaSApplication.getInstance();
		initWechat();
	}

	/**
	 * 注册微信APPID
	 */
	private void initWechat() {
		msgApi = WXAPIFactory.createWXAPI(context,
				"YOUR_WECHAT_APP_ID", false);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 微信支付
	 */
	public void pay(String orderName, String orderDescribe, String orderPrice) {
		// Values are joined as given, e.g. name=Piano&total_price=99&describe=Lesson, and sent as
		// the POST body.
		final String info = "name=" + orderName + "&total_price=" + orderPrice
				+ "&describe=" + orderDescribe;
		// The `access_token` entry is written by `WelcomeService` after a successful login. When
		// it is absent, no request is made and no message is shown.
		Object token = GlobalMap.getValue("access_token", false);
		if (token != null) {// 说明已经登录成功了
			// The token is appended straight onto the end of the order URL.
			final String createOrder = NetWorkConfig.CREAT_WECHAT_ORSER_URL
					+ (String) token;

			// 在子线程等待订单请求，不阻塞调用pay的界面线程；结果回到主线程处理
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String orderResult;
					try {
						// 向服务器发出携带订单信息的请求
						orderResult = sendPOSTRequest(info, createOrder);
					} catch (Exception e) {
						// Only failures from `future.get` land here. Network errors inside the
						// `Callable` are caught there and come back as an empty or partial string
						// instead.
						e.printStackTrace();
						return;
					}
					// Parsing, the toast in `isSupportWechatPay` and `sendReq` must happen on the
					// UI thread, so the result is handed to the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							try {
								WechatPayResult result = JSON.parseObject(orderResult,
										WechatPayResult.class);
								// A non-null error field means the server refused the order, and
								// the flow stops silently.
								if (result != null && result.getError() == null
										&& msgApi != null) {
									// check whether wechat support
									if (isSupportWechatPay()) {
										// Each `PayReq` field is copied from the server's reply so
										// that WeChat can verify the request against the
										// server-side prepay order.
										PayReq req = new PayReq();
										req.appId = "YOUR_WECHAT_APP_ID";// APPID
										req.partnerId = result.getPartner_id();// 商户号
										req.prepayId = result.getPrepay_id();// 预付款ID
										req.packageValue = result.getExtend_field();// 扩展字段
										req.nonceStr = result.getNonce_str();// 随机字符串
										// `PayReq` carries the timestamp as a string, so the
										// numeric value is converted.
										req.timeStamp = String.valueOf(result.getTimestamp());// 时间戳
										req.sign = result.getSign();// 签名
										msgApi.sendReq(req);

										LogUtils.info(TAG, "Constants.WECHAT_APP_ID： "
												+ "YOUR_WECHAT_APP_ID", 0);
										LogUtils.info(TAG, "result.getPartner_id()： "
												+ result.getPartner_id(), 0);
										LogUtils.info(TAG, "result.getPrepay_id()： "
												+ result.getPrepay_id(), 0);
										LogUtils.info(TAG, "result.getExtend_field()： "
												+ result.getExtend_field(), 0);
										LogUtils.info(TAG, "result.getNonce_str()： "
												+ result.getNonce_str(), 0);
										LogUtils.info(TAG, "result.getTimestamp()： "
												+ result.getTimestamp(), 0);
										LogUtils.info(TAG, "result.getSign()： "
												+ result.getSign(), 0);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 检查当前微信是否支持微信支付
	 */
	private boolean isSupportWechatPay() {
		// Both the numeric API-level comparison and `isWXAppSupportAPI` must pass; either failing
		// shows the toast and returns false.
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported && msgApi.isWXAppSupportAPI()) {
			return true;
		} else {
			ToastUtil.showMsgShort("当前版本不支持支付功能");
			return false;
		}
	}

	/**
	 * 用于向服务器发送生成订单请求的方法
	 * 
	 * @param params
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public String sendPOSTRequest(final String params, final String url)
			throws Exception {
		// `future.get()` blocks the calling thread until the request thread finishes. `pay`
		// therefore calls this method from its own worker thread, not from the UI thread.
		FutureTask<String> future = new FutureTask<String>(
				new Callable<String>() {

					// These are held as fields of the `Callable` so the `finally` block can close
					// whichever of them were opened before a failure.
					private URL realUrl;
					private HttpURLConnection conn = null;
					// Starting from an empty string means that any failure returns "" or whatever
					// text was read before the error.
					private String result = "";
					private PrintWriter out;
					private BufferedReader br;

					@Override
					public String call() {
						try {
							realUrl = new URL(url);
							// 打开和URL之间的连接
							conn = (HttpURLConnection) realUrl.openConnection();
							// 设置通用的请求属性
							conn.setRequestProperty("accept", "application/json");
							conn.setRequestProperty("connection", "Keep-Alive");
							conn.setRequestProperty("user-agent",
									"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");

							conn.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded");

							// 发送POST请求必须设置如下两行
							conn.setDoOutput(true);
							conn.setDoInput(true);

							// 设置请求方式
							conn.setRequestMethod("POST");

							// 获取URLConnection对象对应的输出流
							out = new PrintWriter(conn.getOutputStream());
							// 发送请求参数
							out.print(params);
							// flush输出流的缓冲
							out.flush();
							// Calling `getResponseCode` completes the request and reads the status
							// line before the body is read.
							LogUtils.info(TAG, "请求微信支付订单信息响应状态码： "
									+ conn.getResponseCode(),
									0);

							// 定义BufferedReader输入流来读取URL的响应
							br = new BufferedReader(new InputStreamReader(
									conn.getInputStream(), "UTF-8"));
							String line;
							// `readLine` drops line breaks, so a multi-line reply is joined into
							// one string with no separators.
							while ((line = br.readLine()) != null) {
								result += line;
							}
							LogUtils.info(TAG, "Post请求result: " + result,
									0);
						} catch (Exception e) {
							LogUtils.info(TAG, "Post请求异常e: " + e,
									0);
							e.printStackTrace();
						} finally {
							// The writer is closed first, then the reader, and finally the
							// connection is released; each step is skipped if it was never opened.
							try {
								if (out != null) {
									out.close(); // 关闭输出流
								}
								if (br != null) {
									br.close(); // 关闭输入流
								}
								if (conn != null) {
									conn.disconnect(); // 关闭网络连接
								}
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
						return result;
					}
				});
		new Thread(future).start();
		// Returns the string from `call()`, which catches its own exceptions, so the normal
		// outcome is a possibly empty body rather than an exception.
		return future.get();
	}
}
