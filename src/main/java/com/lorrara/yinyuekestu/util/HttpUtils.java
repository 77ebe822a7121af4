/*
 * Wraps Volley behind static methods for string, JSON and image requests. Each send lazily creates
 * one process-wide RequestQueue and reports the current connectivity to the caller's
 * OnConnectionListerner. It then builds a request whose success and error callbacks forward to
 * that same listener, applies a shared timeout and retry policy, and enqueues it. The connectivity
 * report does not stop the request: when offline it is still sent and fails through the error
 * callback. sendErrorLog assembles a client error report and counts calls in error_times.
 */
package com.lorrara.yinyuekestu.util;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.interf.OnConnectionListerner;
import com.lorrara.yinyuekestu.model.param.ApkErrorParam;
import com.lorrara.yinyuekestu.model.param.UploadFileParam;
import com.lorrara.yinyuekestu.service.BitmapCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {

    private static RequestQueue mQueue;
    private static LorraRaSApplication mContext;
    private static int httpTimes = 0;
    private static int error_times;
    private static int error_times_max;

    /**
     * Runs once, when getInstance first touches SingletonHolder, because the holder class is
     * initialised only then and JVM class initialisation happens once; the static send methods do
     * not need this instance.
     */
    private HttpUtils() {
        mContext = LorraRaSApplication.getInstance();
    }

    public static final HttpUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final HttpUtils INSTANCE = new HttpUtils();
    }

    /**
     * 设置Volley的请求队列
     */
    private static void createRequestQueue() {
        // Created on first use from the application context rather than an Activity, so the queue
        // outlives any single screen; every request type and image loader shares it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(LorraRaSApplication.getInstance());
        }
    }

    /**
     * 检测网络连接状态
     */
    private static void judgeConnectionState(OnConnectionListerner connectionListerner) {
        if (connectionListerner != null) {
            // Called before the request is built: the listener hears isConnection(false, null)
            // when offline or isConnection(true, networkType) otherwise, and in both cases the
            // caller still goes on to enqueue.
            if (!NetWorkUtils.isConnection()) {
                connectionListerner.isConnection(false, null);
            } else {
                connectionListerner.isConnection(true, NetWorkUtils.getCurrentNetworkType());
            }
        }

    }


    /**
     * 设置StringRequest网络请求
     *
     * @param method               网络请求的方法类型（GET/POST）
     * @param url                  网络请求的地址
     * @param headerMap            网络请求携带的头文件参数
     * @param params               网络请求携带的参数
     * @param connectionListerner
     * @return
     */
    private static StringRequest getStringRequest(int method, String url, HashMap<String, String> headerMap,
                                                  HashMap<String, String> params, final OnConnectionListerner
                                                          connectionListerner) {

        StringRequest stringRequest = new StringRequest(method,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Like the connection check, a null listener is allowed: nobody is told.
                        if (connectionListerner == null) return;
                        connectionListerner.onSuccessConnection(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (connectionListerner == null) return;
                        // Errors with no HTTP response, such as timeouts or no connection, are
                        // reported as code 404; otherwise the real status is used, e.g. a 500
                        // reply gives "网络连接失败500" with code 500.
                        if (error.networkResponse == null) {
                            connectionListerner.onFailConnection("网络连接失败404", 404);
                        } else {
                            connectionListerner.onFailConnection("网络连接失败" + error.networkResponse.statusCode, error
                                    .networkResponse.statusCode);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null headerMap falls back to Volley's default headers instead of returning
                // null.
                return (headerMap != null) ? headerMap : super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads getParams only for POST and PUT, encoding them as a form body; for
                // GET the parameters must already be in url.
                return (params != null) ? params : super.getParams();
            }
        };
        return stringRequest;
    }

    /**
     * 设置JsonObject网络请求
     *
     * @param method
     * @param url
     * @param headerMap
     * @param requestParams
     * @param connectionListerner
     * @return
     */
    private static JsonObjectRequest getJsonObjectRequest(int method, String url, HashMap<String, String> headerMap,
                                                          JSONObject requestParams, final OnConnectionListerner
                                                                  connectionListerner) {
        // requestParams becomes the JSON request body, and the response is turned back into a
        // string before it reaches the listener, so callers handle both request types the same
        // way.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
                url,
                requestParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        if (connectionListerner == null) return;
                        connectionListerner.onSuccessConnection(response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (connectionListerner == null) return;
                        if (error.networkResponse == null) {
                            connectionListerner.onFailConnection("网络连接失败404", 404);
                        } else {
                            connectionListerner.onFailConnection("网络连接失败" + error.networkResponse.statusCode, error
                                    .networkResponse.statusCode);
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return (headerMap != null) ? headerMap : super.getHeaders();
            }
        };
        return jsonObjectRequest;
    }

    /**
     * 设置ImageLoader类来加载网络图片
     *
     * @param mQueue
     * @return
     */
    private static ImageLoader getImageLoader(RequestQueue mQueue) {
        // Each call creates a new ImageLoader and a new BitmapCache object; only the request queue
        // is shared between calls.
        ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache());
        return imageLoader;
    }

    /**
     * 为ImageView设置图片加载监听
     *
     * @param imageView
     * @param defaultImageId
     * @param failImageId
     * @return
     */
    private static ImageLoader.ImageListener getImageListener(ImageView imageView, int defaultImageId, int
            failImageId) {
        // Volley's stock listener shows defaultImageId while loading and failImageId on error; it
        // never calls the OnConnectionListerner.
        return ImageLoader.getImageListener(imageView, defaultImageId, failImageId);
    }

    /**
     * Volley请求的统一超时重试机制
     *
     * @param request Volley请求
     */
    private static void setRetryPolicy(Request request) {
        // 60000 ms timeout, one retry and backoff multiplier 1.0: the retry's timeout grows by
        // 60000 × 1.0 to 120000 ms, so an unresponsive endpoint can take about three minutes to
        // reach the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }

    /**
     * 发送String类型的网络请求
     *
     * @param method               网络请求的方法类型（GET/POST）
     * @param url                  网络请求的地址
     * @param headerMap            网络请求携带的头文件参数
     * @param params               网络请求携带的参数
     * @param connectionListerner
     */
    public static void sendStringRequest(int method,
                                         String url,
                                         HashMap<String, String> headerMap,
                                         HashMap<String, String> params,
                                         OnConnectionListerner connectionListerner) {

        createRequestQueue();
        judgeConnectionState(connectionListerner);

        StringRequest request = getStringRequest(method, url, headerMap, params, connectionListerner);
        setRetryPolicy(request);
        // Lets Volley store and reuse responses according to the server's HTTP cache headers.
        request.setShouldCache(true);
        mQueue.add(request);
    }

    /**
     * 发送JsonObject类型的网络请求
     *
     * @param method
     * @param url
     * @param headerMap
     * @param requestParams
     * @param connectionListerner
     */
    public static void sendJsonObjectRequest(int method, String url, HashMap<String, String> headerMap, JSONObject
            requestParams, OnConnectionListerner connectionListerner) {

        createRequestQueue();
        judgeConnectionState(connectionListerner);

        JsonObjectRequest request = getJsonObjectRequest(method, url, headerMap, requestParams, connectionListerner);
        setRetryPolicy(request);
        request.setShouldCache(true);
        mQueue.add(request);
    }

    /**
     * 调用ImageLoader加载网络图片到imageView中
     *
     * @param url
     * @param imageView
     * @param defaultImageId
     * @param failImageId
     */
    public static void sendImageRequest(String url, ImageView imageView, int defaultImageId, int failImageId, final
    OnConnectionListerner connectionListerner) {
        // Unlike the sized overload, this one skips judgeConnectionState, so connectionListerner
        // is never called here.
        createRequestQueue();

        ImageLoader imageLoader = getImageLoader(mQueue);
        ImageLoader.ImageListener imageListener = getImageListener(imageView, defaultImageId, failImageId);
        imageLoader.get(url, imageListener);

    }

    /**
     * 调用ImageLoader加载网络图片到imageView中
     *
     * @param url
     * @param imageView
     * @param defaultImageId
     * @param failImageId
     */
    public static void sendImageRequest(String url, ImageView imageView, int defaultImageId, int failImageId, int
            maxWidth, int maxHeight, final OnConnectionListerner connectionListerner) {
        createRequestQueue();
        judgeConnectionState(connectionListerner);

        ImageLoader imageLoader = getImageLoader(mQueue);
        ImageLoader.ImageListener imageListener = getImageListener(imageView, defaultImageId, failImageId);
        // maxWidth and maxHeight cap the decoded size; 0 for either leaves that side unbounded.
        imageLoader.get(url, imageListener, maxWidth, maxHeight);

    }

    /**
     * 调用Volley框架的NetworkImageView显示网络图片
     *
     * @param url
     * @param networkImageView
     * @param defaultImageId
     * @param failImageId
     */
    public static void sendNetWorkImageRequest(String url,
                                               NetworkImageView networkImageView,
                                               int defaultImageId,
                                               int failImageId) {

        // A null or empty url returns before the default and error images are set, leaving the
        // view's current image in place.
        if (url == null || url.equals(""))
            return;
        createRequestQueue();

        // Set before setImageUrl so the placeholders are already in place when the load starts.
        networkImageView.setDefaultImageResId(defaultImageId);
        networkImageView.setErrorImageResId(failImageId);
        networkImageView.setImageUrl(url, getImageLoader(mQueue));

    }

    /**
     * 组装错误日志信息
     *
     * @param error     错误类型
     * @param url       访问链接
     * @param param     访问参数
     */
    private static void sendErrorLog(VolleyError error, String url, Object param) {
        //this error handle when network request error
        UploadFileParam uploadFileParam = new UploadFileParam();
        ApkErrorParam apkErrorParam = new ApkErrorParam();
        // Builds the report from the Volley error message, the current epoch time in milliseconds,
        // the url, the parameters serialized to JSON by fastjson when present, and the OS and app
        // versions.
        apkErrorParam.setContent(error.getMessage());
        apkErrorParam.setInvokeTime(new Date().getTime());
        apkErrorParam.setUrl(url);
        if (param != null)
            apkErrorParam.setParam(JSON.toJSONString(param));
        apkErrorParam.setAndroidOSVer(MobileUtil.getAndroidOSVersion());
        uploadFileParam.setApkErrorParam(apkErrorParam);
        uploadFileParam.setApkVer(MobileUtil.getAppVersion());
        uploadFileParam.setPackageName(LorraRaSApplication.getInstance().getPackageName());
        uploadFileParam.setFileType("Log");
        // error_times is a static counter shared across all calls; nothing here resets it.
        error_times += 1;
    }

}
