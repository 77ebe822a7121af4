/*
 * Adds the account's mobile number and email to ErrorResult as plain strings with no format
 * checks; both stay null until set.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:账号基础信息（手机号、邮箱）
 */
public class UserBasicInfoResult extends ErrorResult {
    private String mobile;
    private String email;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
