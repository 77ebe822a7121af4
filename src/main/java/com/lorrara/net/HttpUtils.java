/*
 * Prepares and sends this app's HTTP calls on top of Volley. Plain string and image requests are
 * handed to the `sendStringRequest` and `sendImageRequest` methods of
 * `com.lorrara.yinyuekestu.util.HttpUtils`. Before handing them over, the code builds a query
 * string or a form body and, in `addStringRequest`, adds the shared Accept and KEY headers. File
 * uploads are different: they are built here as one multipart body by `MultipartRequest` and sent
 * on a separate queue, which is created on the first upload and reused by every later one. Results
 * and failures of both kinds reach the caller through the same three-method listener.
 */
package com.lorrara.net;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.util.NetWorkUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络库入口：请求都交给 com.lorrara.yinyuekestu.util.HttpUtils 的Volley客户端发送，
 * 这里负责拼接参数、统一请求头；文件上传（multipart）用本类的MultipartRequest。
 */
public class HttpUtils {

    /**
     * 网络请求回调，与 interf.OnConnectionListerner 相同的三个方法
     */
    public interface OnConnectionListerner extends com.lorrara.yinyuekestu.interf.OnConnectionListerner {
    }

    /**
     * Created lazily by the first `addMultipartRequest` call and then shared by every later
     * upload. It is built from the application context, so the queue never keeps an Activity
     * alive.
     */
    private static RequestQueue mUploadQueue;

    /**
     * GET请求，params拼接到url上
     */
    public static void addStringRequestGet(Context context, String url, HashMap<String, String> headers,
                                           HashMap<String, String> params, OnConnectionListerner listerner) {
        // The caller's headers are used as given; the shared Accept/KEY headers are not added on
        // this path. The body is null because every parameter has already gone into the URL.
        com.lorrara.yinyuekestu.util.HttpUtils.sendStringRequest(Request.Method.GET, appendParams(url, params),
                headers, null, listerner);
    }

    /**
     * 加载网络图片到imageView
     */
    public static void addImageRequest(Context context, String url, ImageView imageView, int defaultImageId,
                                       int failImageId) {
        com.lorrara.yinyuekestu.util.HttpUtils.sendImageRequest(url, imageView, defaultImageId, failImageId, null);
    }

    /**
     * 接口请求：GET/DELETE的参数拼接到url上，POST/PUT的参数作为表单提交
     */
    public static void addStringRequest(int method, String url, HashMap<String, String> params,
                                        OnConnectionListerner listerner) {
        // Only POST and PUT carry a form body. Any other method, such as GET or DELETE, gets its
        // parameters in the query string. Each call builds a new header map through
        // `getHeaders()`.
        if (method == Request.Method.POST || method == Request.Method.PUT) {
            com.lorrara.yinyuekestu.util.HttpUtils.sendStringRequest(method, url, getHeaders(),
                    removeNullValue(params), listerner);
        } else {
            com.lorrara.yinyuekestu.util.HttpUtils.sendStringRequest(method, appendParams(url, params),
                    getHeaders(), null, listerner);
        }
    }

    /**
     * 上传一个文件（multipart/form-data，POST）
     *
     * @param name     表单字段名
     * @param fileName 文件名
     * @param mime     文件类型
     * @param value    文件内容
     */
    public static void addMultipartRequest(Context context, String url, String name, String fileName, String mime,
                                           byte[] value, final OnConnectionListerner listerner) {
        // Building the queue needs a Context, which is only available at this point. That is why
        // the queue is created here and not in a static initializer.
        if (mUploadQueue == null) {
            mUploadQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The listener hears about connectivity first, through `isConnection`. The request is then
        // queued whichever branch ran.
        if (!NetWorkUtils.isConnection()) {
            listerner.isConnection(false, null);
        } else {
            listerner.isConnection(true, NetWorkUtils.getCurrentNetworkType());
        }
        // 上传不重试，避免同一个文件存两份
        MultipartRequest request = new MultipartRequest(url, name, fileName, mime, value, listerner);
        // The timeout is 60000 ms. With a retry count of 0, the backoff multiplier of 1.0 never
        // comes into play.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        // The upload response is not stored in, or served from, Volley's cache.
        request.setShouldCache(false);
        mUploadQueue.add(request);
    }

    /**
     * 请求头：Accept 和 固定验证key
     */
    private static HashMap<String, String> getHeaders() {
        // A fresh map is built on every call, so a request that changes its headers cannot affect
        // any other request.
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", NetWorkConfig.HEADER_ACCEPT);
        headers.put("KEY", NetWorkConfig.KEY);
        return headers;
    }

    /**
     * 把参数按 key=value 编码后拼接到url上，值为null的参数不发送
     */
    private static String appendParams(String url, HashMap<String, String> params) {
        // A null or empty parameter map leaves the URL exactly as it was.
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        // URLs that already carry a query go on with '&'. For example, "u?access_token=t" plus
        // {uid:"5"} gives "u?access_token=t&uid=5". Pairs follow `HashMap` iteration order, so
        // their order in the URL is not fixed.
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An entry with a null value is skipped, and the separator stays unchanged. If every
            // value is null, the URL ends up unchanged as well.
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            // Only the first pair that is actually appended uses the separator chosen above; all
            // later pairs use '&'.
            separator = '&';
        }
        return sb.toString();
    }

    /**
     * Uses application/x-www-form-urlencoded encoding, so "a b&c" becomes "a+b%26c". UTF-8 is a
     * charset every Java runtime must support, so the checked exception is only wrapped.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Volley不接受值为null的表单参数，这里去掉它们
     */
    private static HashMap<String, String> removeNullValue(HashMap<String, String> params) {
        // A null map stays null and is passed on as the form parameters.
        if (params == null) {
            return null;
        }
        // Entries are copied into a new map, so the caller's map is not changed. Any entry with a
        // null key or a null value is dropped; for example, {a:"1", b:null} becomes {a:"1"}.
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * 上传单个文件的Volley请求，返回字符串；失败时与util.HttpUtils一样，没有响应记为404
     */
    private static class MultipartRequest extends Request<String> {
        /**
         * The boundary is fixed once, when the request is built. Both the body and
         * `getBodyContentType()` use it, so the two always match.
         */
        private final String boundary = "----LorraRaSFormBoundary" + System.currentTimeMillis();
        private final byte[] body;
        private final OnConnectionListerner listerner;

        MultipartRequest(String url, String name, String fileName, String mime, byte[] value,
                         final OnConnectionListerner listerner) {
            // A failure that has no HTTP response at all, such as a timeout or no connection, is
            // reported as code 404. Any other failure passes on the real HTTP status, for example
            // "网络连接失败500" with code 500.
            super(Method.POST, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse == null) {
                        listerner.onFailConnection("网络连接失败404", 404);
                    } else {
                        listerner.onFailConnection("网络连接失败" + error.networkResponse.statusCode,
                                error.networkResponse.statusCode);
                    }
                }
            });
            // Stored so that `deliverResponse` can report success. The superclass only keeps the
            // error listener.
            this.listerner = listerner;
            // The body is a single part: the opening boundary line, the Content-Disposition and
            // Content-Type headers, a blank line, the raw file bytes, and then the closing
            // boundary ending in "--". The name and file name are inserted as given.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                        + "Content-Type: " + mime + "\r\n\r\n").getBytes("UTF-8"));
                bos.write(value);
                bos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            } catch (java.io.IOException e) {
                // `OutputStream.write` declares IOException, so it has to be caught even though
                // the target is an in-memory buffer.
                throw new RuntimeException(e);
            }
            // The body is assembled once in the constructor, so every `getBody()` call returns the
            // same array.
            body = bos.toByteArray();
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Uploads send the same Accept and KEY headers as form and query requests do.
            return HttpUtils.getHeaders();
        }

        @Override
        public String getBodyContentType() {
            // This header has to carry the same boundary string as the body, or the server cannot
            // split the parts.
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return body;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                // The charset comes from the response's Content-Type header. If that name is not
                // supported, the bytes are decoded with the platform default charset.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            // Cache headers are parsed here, but `setShouldCache(false)` keeps the result out of
            // the cache.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            // Volley calls this on its delivery thread, which is the main thread for a queue built
            // by `Volley.newRequestQueue`.
            listerner.onSuccessConnection(response);
        }
    }
}
