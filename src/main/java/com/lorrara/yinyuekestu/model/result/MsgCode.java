/*
 * Carries the reply to a phone verification code request: the code, unique_id,
 * reset_password_token and a status string. It extends ErrorResult, so a failed request can be
 * told apart by its inherited error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:发送手机验证码后返回的结果
 */
public class MsgCode extends ErrorResult{

    //验证码
    private String code;
    //可能是手机验证接口的一个标识，手机验证时上传
    private String unique_id;
    //可能是密码验证的唯一token，上传密码时使用
    private String reset_password_token;
    /**
     * Kept as a free String; no set of allowed status values is enforced here.
     */
    private String status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUnique_id() {
        return unique_id;
    }

    public void setUnique_id(String unique_id) {
        this.unique_id = unique_id;
    }

    public String getReset_password_token() {
        return reset_password_token;
    }

    public void setReset_password_token(String reset_password_token) {
        this.reset_password_token = reset_password_token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
