/*
 * Posts feedback text with the access token in the URL and reacts in the network callback: a reply
 * carrying an error shows that error, any other reply counts as success, and a failed request goes
 * to ErrorFailCodeService. On success it pops back toward the settings page, but only if the
 * fragment is still attached.
 */
package com.lorrara.yinyuekestu.service;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.interf.OnConnectionListerner;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.util.HttpUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.HashMap;

/**
 * 提交意见反馈
 */
public class CommitSuggestionService {

    private final String TAG = "CommitSuggestionService";

    /**
     * 把反馈内容提交到服务器；成功后提示并回到设置页，失败时提示原因
     * @param fragment 意见反馈页
     * @param content 反馈内容
     */
    public void commitSuggesttion(final BaseFragment fragment, String content) {
        String token = (String) GlobalMap.getValue("access_token", false);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        HttpUtils.sendStringRequest(Request.Method.POST, NetWorkConfig.FEEDBACK_URL + token, null, params,
                new OnConnectionListerner() {
                    @Override
                    public void onSuccessConnection(String result) {
                        LogUtils.info(TAG, "提交意见反馈->连接成功的返回: " + result, 0);
                        // A null parse result or a reply without an error falls into the success
                        // branch; only a non-null error counts as failure.
                        ErrorResult errorResult = JSON.parseObject(result, ErrorResult.class);
                        if (errorResult != null && errorResult.getError() != null) {
                            ToastUtil.showMsgShort("提交失败：" + errorResult.getError());
                        } else {
                            ToastUtil.showMsgShort("提交成功，感谢您的反馈");
                            // 与反馈页的返回键一样回到设置页；页面已关闭时不再回退
                            if (fragment.isAdded()) {
                                fragment.popBackStackByNameContain("PersonalSetupHomeFragment");
                            }
                        }
                    }

                    @Override
                    public void onFailConnection(String message, int code) {
                        LogUtils.info(TAG, "提交意见反馈->连接错误: " + message + " 连接错误状态码： " + code, 0);
                        // The return value is not used, so even a rejected token leads only to a
                        // toast here.
                        ErrorFailCodeService.setRequestFailCode(code);
                    }

                    @Override
                    public void isConnection(boolean isConnection, String type) {
                    }
                });
    }
}
