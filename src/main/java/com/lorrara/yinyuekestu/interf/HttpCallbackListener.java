/*
 * Reports a request's outcome: the response text, or an exception and message.
 */
package com.lorrara.yinyuekestu.interf;

/**
 * Description:
 * 用来传递网络请求结果的接口
 */
public interface HttpCallbackListener {
    void onSuccess(String response);
    void onFailure(Exception e, String msg);
}
