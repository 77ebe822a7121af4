/*
 * One followed teacher as listed by the server, with every field kept as a String, numbers
 * included, so callers parse price, ages and ids themselves. It does not extend ErrorResult, so
 * list items carry no error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:已关注的老师（全部按字符串读取）
 */
public class GetCareListResult {
    //关注记录的id，取消关注时使用
    private String id;
    //老师uid
    private String uid;
    private String name;
    private String gender;
    private String ages;
    /**
     * Price as text; parse it before any arithmetic or comparison.
     */
    private String course_price;
    private String school_age;
    private String subject_name;
    private String school_name;
    private String major;
    private String education;
    private String head;
    private String video;

    /**
     * This id is the follow record and differs from uid, which names the teacher; mixing them up
     * targets the wrong record.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Ages and school age are text as well, so sorting them as strings puts "10" before "9".
     */
    public String getAges() {
        return ages;
    }

    public void setAges(String ages) {
        this.ages = ages;
    }

    public String getCourse_price() {
        return course_price;
    }

    public void setCourse_price(String course_price) {
        this.course_price = course_price;
    }

    public String getSchool_age() {
        return school_age;
    }

    public void setSchool_age(String school_age) {
        this.school_age = school_age;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * Returned exactly as received; this class builds no image or video address.
     */
    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
