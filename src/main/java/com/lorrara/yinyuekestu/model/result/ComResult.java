/*
 * Response with a single string result beside ErrorResult's error fields; numbers such as counts
 * arrive as text for the caller to parse.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:只有一个 result 字段的通用结果（解密后的密码、关注数、设备数、未读消息数等）
 */
public class ComResult extends ErrorResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
