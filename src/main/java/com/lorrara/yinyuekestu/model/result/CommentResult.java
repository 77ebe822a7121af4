/*
 * Holds one course evaluation record: four dimension scores, a composite score, remarks, creation
 * and update timestamps, its own id, the student and teacher uids, cid and a ranking. It extends
 * ErrorResult, so the same object can also carry the error fields that callers check elsewhere.
 * Every field is a boxed type or String with a plain getter and setter and no validation. A value
 * that was never set reads back as null rather than zero.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:课程评价
 */
public class CommentResult extends ErrorResult{
    //维度1
    private Float arg1;
    //维度2
    private Float arg2;
    //维度3
    private Float arg3;
    //维度4
    private Float arg4;
    //综合得分
    private Float comprehensive;

    /**
     * Free-text remarks attached to the evaluation, stored as given.
     */
    private String remarks;
    /**
     * Boxed Long timestamps, null when absent; nothing here fixes their unit or checks that
     * updated_at is not earlier than created_at.
     */
    private Long created_at;
    private Long updated_at;
    private String id;

    //学生uid
    private String suid;
    //老师tuid
    private String tuid;
    private String cid;
    //排名
    private String ranking;

    public String getRanking() {
        return ranking;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public String getSuid() {
        return suid;
    }

    public void setSuid(String suid) {
        this.suid = suid;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * Returns null when no score was set, so callers must check before unboxing into a float.
     */
    public Float getArg1() {
        return arg1;
    }

    public void setArg1(Float arg1) {
        this.arg1 = arg1;
    }

    public Float getArg2() {
        return arg2;
    }

    public void setArg2(Float arg2) {
        this.arg2 = arg2;
    }

    public Float getArg3() {
        return arg3;
    }

    public void setArg3(Float arg3) {
        this.arg3 = arg3;
    }

    public Float getArg4() {
        return arg4;
    }

    public void setArg4(Float arg4) {
        this.arg4 = arg4;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Long getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Long updated_at) {
        this.updated_at = updated_at;
    }

    public Float getComprehensive() {
        return comprehensive;
    }

    public void setComprehensive(Float comprehensive) {
        this.comprehensive = comprehensive;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
