/*
 * Teacher data used both as a list item and as a profile page model, with one getter and setter
 * per field and no checks. Numbers use wrapper types (Integer, Float), so any of them can be null,
 * and unboxing an unset one throws NullPointerException. The uid here is an Integer while
 * ScheduleResult keeps its teacher uid as a String, so matching the two needs a conversion.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:老师信息（找老师列表的一项，也作为老师主页的数据）
 */
public class TeacherResult {
    private Integer uid;
    private String name;
    //"2" 为女
    private String gender;
    /**
     * Separate from school_age; neither value is computed from the other here.
     */
    private Integer ages;
    private String head;
    private String subject_name;
    //每课时价格
    private Float course_price;
    //教龄
    private Integer school_age;
    private String school_name;
    private String major;
    private String education;
    private String video;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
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

    public Integer getAges() {
        return ages;
    }

    public void setAges(Integer ages) {
        this.ages = ages;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * Float is binary floating point, so a price such as 0.1 is stored inexactly; format it for
     * display instead of comparing for exact equality.
     */
    public Float getCourse_price() {
        return course_price;
    }

    public void setCourse_price(Float course_price) {
        this.course_price = course_price;
    }

    public Integer getSchool_age() {
        return school_age;
    }

    public void setSchool_age(Integer school_age) {
        this.school_age = school_age;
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

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
