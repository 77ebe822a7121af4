/*
 * Adds a status string to ErrorResult; success is the exact text "success", so compare it with
 * equals rather than ==.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:上传头像后返回的结果，成功时 status 为 "success"
 */
public class UploadImageResult extends ErrorResult {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
