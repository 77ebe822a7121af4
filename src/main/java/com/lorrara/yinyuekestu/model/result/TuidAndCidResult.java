/*
 * Pairs a teacher uid with a follow id, both as strings; nothing here fills them, so each stays
 * null until its setter is called.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:老师uid和关注id的组合（客户端自用，不由服务端返回）
 */
public class TuidAndCidResult {
    private String uid;
    private String cid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
