/*
 * Code-check response; success shows as status "success", with error fields from ErrorResult.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:验证码校验的结果，成功时 status 为 "success"
 */
public class CheckResult extends ErrorResult {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
