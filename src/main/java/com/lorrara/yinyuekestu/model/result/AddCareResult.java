/*
 * Follow response: error and error_code from ErrorResult plus the followed teacher's uid and the
 * follow record id.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:添加关注后返回的结果
 */
public class AddCareResult extends ErrorResult {
    //被关注老师的uid
    private String follow_uid;
    //关注记录的id
    private Integer id;

    public String getFollow_uid() {
        return follow_uid;
    }

    public void setFollow_uid(String follow_uid) {
        this.follow_uid = follow_uid;
    }

    /**
     * Integer rather than int, so it stays null until set.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
