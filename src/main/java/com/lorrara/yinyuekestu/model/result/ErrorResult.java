package com.lorrara.yinyuekestu.model.result;

/**
 * Description:服务端返回的错误信息
 * 其他结果类继承它，请求失败时由 JSON 的 error / error_code 填充，成功时两者都为 null
 */
public class ErrorResult {
    //错误描述
    private String error;
    //错误码，如 "10007"，调用方按字符串比较或 Integer.valueOf 转换
    private String error_code;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Check for null first. Integer.valueOf throws NumberFormatException on null and on
     * non-numeric text.
     */
    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }
}
