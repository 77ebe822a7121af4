/*
 * Token response: access token, student uid and role beside ErrorResult's error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:获取 token（登陆）后返回的结果
 */
public class LoginResult extends ErrorResult {
    private String access_token;
    //学生uid
    private String uid;
    //角色，1 为教师端账户；响应中没有时为 0
    private int role;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Primitive int, so any value other than 1, including a missing role, means not a teacher
     * account.
     */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
