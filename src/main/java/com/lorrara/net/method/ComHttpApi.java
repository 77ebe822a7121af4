/*
 * Builds one request for each shared server endpoint: login tokens, SMS and email codes,
 * registration, account and device data, messages, account flow, uploads, and the version check.
 * Each method picks a URL from `NetWorkConfig`, usually turns its arguments into a map with
 * `toMap`, and passes both to `HttpUtils.addStringRequest`. That call decides whether the map
 * becomes a form body or a query string. The access token gets into the URL in one of two ways: it
 * is appended straight after the constant, or it is added as "?access_token=" after an id in the
 * path. Parameters that follow are then joined with '&'. Uploads and the QR image go through
 * `HttpUtils.addMultipartRequest` and `addImageRequest`; `toMap` is package-private and is also
 * used by `StuHttpApi` and `TecHttpApi`.
 */
package com.lorrara.net.method;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Request;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.net.model.Form;
import com.lorrara.net.model.NewFormByPath;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 学生端和教师端共用的接口：登录、验证码、注册、账户、设备、消息、流水、上传、版本
 */
public class ComHttpApi {

    /**
     * 用手机号和密码获取access_token（password授权）
     */
    public static void getToken(Context context, String username, String password,
                                HttpUtils.OnConnectionListerner listerner) {
        // The client credentials are added after `toMap`. Because this is a POST, the password and
        // the secret travel in the form body, not in the URL.
        HashMap<String, String> params = toMap("grant_type", NetWorkConfig.PARAMS_GRANT_TYPE_GET_TOKEN,
                "username", username, "password", password);
        params.put("client_id", NetWorkConfig.PARAMS_CLIENT_ID);
        params.put("client_secret", NetWorkConfig.PARAMS_CLIENT_SECRET);
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.GET_TOKEN_URL, params, listerner);
    }

    /**
     * 用手机号和短信验证码获取access_token（user_sms授权）
     */
    public static void getTokenByMsg(Context context, String mobile, String code,
                                     HttpUtils.OnConnectionListerner listerner) {
        // Built the same way as `getToken`, but the grant type comes from
        // `PARAMS_GRANT_TYPE_LOGIN_BY_MSG` and mobile/code take the place of username/password.
        HashMap<String, String> params = toMap("grant_type", NetWorkConfig.PARAMS_GRANT_TYPE_LOGIN_BY_MSG,
                "mobile", mobile, "code", code);
        params.put("client_id", NetWorkConfig.PARAMS_CLIENT_ID);
        params.put("client_secret", NetWorkConfig.PARAMS_CLIENT_SECRET);
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.LOGIN_BY_MSG_URL, params, listerner);
    }

    /**
     * 发送手机验证码
     *
     * @param type register / quick_login / resetpassword / bind
     */
    public static void sendSecurityCodeMsg(Context context, String mobile, String type,
                                           HttpUtils.OnConnectionListerner listerner) {
        // The expire value comes from `NetWorkConfig`, not from the caller.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.MSG_SEND_SECURITY_CODE_URL,
                toMap("mobile", mobile, "type", type, "expire", NetWorkConfig.REQUEST_SEND_MESSAGE_EXPIRE),
                listerner);
    }

    /**
     * 校验手机验证码
     */
    public static void checkSecurityCodeMsg(Context context, String uniqueId, String code, String type,
                                            HttpUtils.OnConnectionListerner listerner) {
        // `uniqueId` is sent as "unique_id"; the code is checked against it and the given type.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.MSG_CHEECK_SECURITY_CODE_URL,
                toMap("unique_id", uniqueId, "code", code, "type", type), listerner);
    }

    /**
     * 发送邮箱验证码
     */
    public static void sendSecurityCodeEmail(Context context, String email, String type,
                                             HttpUtils.OnConnectionListerner listerner) {
        // Unlike the SMS version, no expire parameter is sent.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.EMAIL_SEND_SECURITY_CODE_URL,
                toMap("email", email, "type", type), listerner);
    }

    /**
     * 校验邮箱验证码
     */
    public static void checkSecurityCodeEmail(Context context, String id, String code, String type,
                                              HttpUtils.OnConnectionListerner listerner) {
        // The identifier goes out under the key "id", not "unique_id" as in the SMS check.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.EMAIL_CHEECK_SECURITY_CODE_URL,
                toMap("id", id, "code", code, "type", type), listerner);
    }

    /**
     * 手机号注册，返回用户名和RSA加密的初始密码
     */
    public static void register(Context context, String mobile, String role,
                                HttpUtils.OnConnectionListerner listerner) {
        // The role string is sent exactly as the caller gives it.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.REGISTER_URL,
                toMap("mobile", mobile, "role", role), listerner);
    }

    /**
     * 通过邀请码注册
     */
    public static void registerByInvitationCode(Context context, String mobile, String role, String code,
                                                HttpUtils.OnConnectionListerner listerner) {
        // The invitation code travels under the key "invite_code".
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.REGISTER_INVITATION_CODE_URL,
                toMap("mobile", mobile, "role", role, "invite_code", code), listerner);
    }

    /**
     * RSA解密（注册返回的初始密码）
     */
    public static void decodeRSA(Context context, String content, HttpUtils.OnConnectionListerner listerner) {
        // Sends the encrypted text as the form field "content".
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.RSA_DECODE_URL,
                toMap("content", content), listerner);
    }

    /**
     * 用重置密码令牌设置新密码
     */
    public static void findPassword(Context context, String resetPasswordToken, String password,
                                    HttpUtils.OnConnectionListerner listerner) {
        // Only the token and the new password are sent; no uid goes with them.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.FIND_PASSWORD_URL,
                toMap("reset_password_token", resetPasswordToken, "password", password), listerner);
    }

    /**
     * 验证原密码，正确时返回重置密码令牌
     */
    public static void checkPassword(Context context, String uid, String password,
                                     HttpUtils.OnConnectionListerner listerner) {
        // The reset-password token comes back through the listener; callers pass it on to
        // `findPassword`.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.CHECK_PASSWORD_URL,
                toMap("uid", uid, "password", password), listerner);
    }

    /**
     * 获取账户信息（手机号、邮箱）
     */
    public static void getUserInfo(Context context, String uid, String access_token,
                                   HttpUtils.OnConnectionListerner listerner) {
        // The URL already contains '?', so the uid is appended with '&', giving
        // "…?access_token=T&uid=U". The token is concatenated as is, while the uid is
        // form-encoded.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_USER_INFO_URL + "?access_token=" + access_token,
                toMap("uid", uid), listerner);
    }

    /**
     * 更新账户信息
     *
     * @param params m_username, m_email, m_mobile, m_pay_password，空值不修改
     */
    public static void updateUserInfo(Context context, String uid, String access_token, HashMap<String, String> params,
                                      HttpUtils.OnConnectionListerner listerner) {
        // The caller's map is copied, so adding the uid leaves it untouched, and `params` must not
        // be null. Any "uid" key in `params` is overwritten. Null values are dropped later, so
        // those fields go unsent.
        HashMap<String, String> body = new HashMap<String, String>(params);
        body.put("uid", uid);
        HttpUtils.addStringRequest(Request.Method.PUT, NetWorkConfig.UPDATE_USER_INFO_URL + "?access_token=" + access_token,
                body, listerner);
    }

    /**
     * 获取当前绑定的设备
     */
    public static void getDeviceNew(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // The token is appended directly to the URL constant, so the constant has to end exactly
        // where the token value belongs. With null params the URL is not changed any further.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_DEVICE_LIST_NEW_URL + access_token, null,
                listerner);
    }

    /**
     * 获取绑定的设备列表
     */
    public static void getDeviceList(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // Built the same way as `getDeviceNew`, but with the device-list URL constant.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_DEVICE_LIST_URL + access_token, null,
                listerner);
    }

    /**
     * 获取绑定的设备数量
     */
    public static void getDeviceNum(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // Built the same way as `getDeviceNew`, but with the device-count URL constant.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_DEVICE_NUM_URL + access_token, null,
                listerner);
    }

    /**
     * 根据绑定任务id查询设备（设备扫码绑定后才有serial_number和d_token）
     */
    public static void getTaskIdInfo(Context context, String access_token, String taskId,
                                     HttpUtils.OnConnectionListerner listerner) {
        // "task_id" is joined with '&' or '?', depending on whether the constant plus token
        // already contains a '?'.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_TASKID_INFO_URL + access_token,
                toMap("task_id", taskId), listerner);
    }

    /**
     * 更新设备信息（如 status=0 解除绑定）
     */
    public static void updateDevice(Context context, String access_token, String id, HashMap<String, String> params,
                                    HttpUtils.OnConnectionListerner listerner) {
        // `params` is sent as a PUT form body with null values removed. A null `params` sends no
        // body.
        HttpUtils.addStringRequest(Request.Method.PUT,
                NetWorkConfig.UPDATE_DEVICE_URL + id + "?access_token=" + access_token, params, listerner);
    }

    /**
     * 生成内容为content的二维码图片，显示到imageView
     */
    public static void generateQRcode(Context context, String content, ImageView imageView, int defaultImageId,
                                      int failImageId) {
        String url;
        try {
            // The content is encoded before it goes into the URL, so "a b" becomes "a+b".
            url = NetWorkConfig.GENERATE_QR_CODE_URL + URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        HttpUtils.addImageRequest(context, url, imageView, defaultImageId, failImageId);
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // Built the same way as `getDeviceNew`, but with the message-list URL constant.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_MESSAGE_LIST_URL + access_token, null,
                listerner);
    }

    /**
     * 标记消息已读
     */
    public static void updateMessageStatus(Context context, String access_token, String id,
                                           HttpUtils.OnConnectionListerner listerner) {
        // The status is always "1" here; no other value is ever sent.
        HttpUtils.addStringRequest(Request.Method.PUT,
                NetWorkConfig.UPDATE_MESSAGE_STATUS_URL + id + "?access_token=" + access_token,
                toMap("status", "1"), listerner);
    }

    /**
     * 删除全部消息
     */
    public static void deleteMessage(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // An empty map, not null, is passed on, so the POST is sent with an empty form.
        HttpUtils.addStringRequest(Request.Method.POST, NetWorkConfig.DELETE_MESSAGE_URL + access_token,
                new HashMap<String, String>(), listerner);
    }

    /**
     * 获取未读消息数量
     */
    public static void getUnreadMessageNum(Context context, String access_token,
                                           HttpUtils.OnConnectionListerner listerner) {
        // Built the same way as `getDeviceNew`, but with the unread-count URL constant.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.UGET_UNREAD_MESSAGE_NUM_URL + access_token, null,
                listerner);
    }

    /**
     * 获取账户流水（分页，从1开始）
     */
    public static void getAccountFlow(Context context, String access_token, int page,
                                      HttpUtils.OnConnectionListerner listerner) {
        // The page number becomes a decimal string, so page 1 is sent as "page=1".
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.GET_ACCOUNT_FLOW_URL + access_token,
                toMap("page", String.valueOf(page)), listerner);
    }

    /**
     * 上传文件（旧接口）
     */
    public static void uploadeFile(Context context, Form form, HttpUtils.OnConnectionListerner listerner) {
        // The four `Form` getters feed the single multipart part. Uploads use the separate upload
        // queue, with no retry.
        HttpUtils.addMultipartRequest(context, NetWorkConfig.UPLOADE_FILE_URL, form.getName(), form.getFileName(),
                form.getMime(), form.getValue(), listerner);
    }

    /**
     * 按文件路径上传文件（新接口），返回文件id fid
     */
    public static void uploadeFileByPathNew(Context context, String access_token, NewFormByPath form,
                                            HttpUtils.OnConnectionListerner listerner) {
        // The token is concatenated straight onto the new upload URL constant.
        HttpUtils.addMultipartRequest(context, NetWorkConfig.UPLOADE_FILE_NEW_URL + access_token, form.getName(),
                form.getFileName(), form.getMime(), form.getValue(), listerner);
    }

    /**
     * 检查新版本
     */
    public static void updateVersion(Context context, String appName, String channel, String verName, String verCode,
                                     HttpUtils.OnConnectionListerner listerner) {
        // All four values go into the query string; any that are null are left out.
        HttpUtils.addStringRequest(Request.Method.GET, NetWorkConfig.UPDATE_URL,
                toMap("appName", appName, "channel", channel, "verName", verName, "verCode", verCode), listerner);
    }

    /**
     * key, value, key, value... 转为参数表
     */
    static HashMap<String, String> toMap(String... keyValues) {
        // Arguments are read in pairs, and an unmatched last key is ignored: ("a","1","b") gives
        // {a:"1"}. A repeated key keeps its later value. Null values are stored here and removed
        // later, when the request is built.
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}
