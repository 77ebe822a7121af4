/*
 * Response to an email code request, holding the code and the record id that is sent back with the
 * check; error fields come from ErrorResult.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:发送邮箱验证码后返回的结果
 */
public class EmailCode extends ErrorResult {
    //验证码
    private String code;
    //验证码记录的id，校验时上传
    private Integer id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Integer, so null until set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
