/*
 * Registration response with the username and the initial password still encrypted; error fields
 * come from ErrorResult.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:注册后返回的结果
 * password 为 RSA 加密后的初始密码，需要解密后才能登陆
 */
public class RegisterResult extends ErrorResult {
    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the ciphertext unchanged; this class does no decryption.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
