/*
 * One message with id, read status, creation time, subject and body, all strings; it extends
 * ErrorResult, so the same class also carries error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:消息
 * created_at 形如 yyyy-MM-dd HH:mm:ss；status "0" 未读，"1" 已读
 */
public class MessageResult extends ErrorResult {
    private String id;
    private String status;
    private String created_at;
    private String subject;
    private String message;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Status is text, so compare with "0" or "1" by equals, not ==.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Text timestamp; parse it with the pattern yyyy-MM-dd HH:mm:ss before doing date arithmetic.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
