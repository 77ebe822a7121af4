/*
 * One course on the student's timetable or history: course id, name, start time text, weekday, and
 * the teacher's id, name and head. It has no error fields.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:我的课程（课表、历史课程）
 * start_time 形如 yyyy-MM-dd HH:mm:ss
 */
public class OwnerCourseResult {
    //课程id
    private Integer cid;
    //课程名
    private String name;
    private String start_time;
    //星期几，1-7
    private Integer week;
    //老师uid
    private Integer t_uid;
    private String t_name;
    private String head;

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Integer here, unlike CourseTimesResult's int week, so it is null when unset and must be
     * checked before unboxing.
     */
    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    /**
     * The teacher id is numeric here, while GetCareListResult keeps the teacher uid as a String.
     */
    public Integer getT_uid() {
        return t_uid;
    }

    public void setT_uid(Integer t_uid) {
        this.t_uid = t_uid;
    }

    public String getT_name() {
        return t_name;
    }

    public void setT_name(String t_name) {
        this.t_name = t_name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
