/*
 * One teacher time slot: start and end as text timestamps, int flags for bought and expired, and a
 * weekday number.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:老师的一个课时
 * start_time / end_time 形如 yyyy-MM-dd HH:mm:ss
 */
public class CourseTimesResult {
    /**
     * Integer, so null until set, unlike the int fields below, which default to 0.
     */
    private Integer id;
    private String start_time;
    private String end_time;
    //1 已被购买
    private int status;
    //1 已过期
    private int expire;
    //星期几，1-7
    private int week;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Only 1 means bought; an unset int is 0, so a missing status reads as not bought.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * As with status, only 1 means expired and an unset value reads as not expired.
     */
    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    /**
     * Holds 1 to 7 when set; 0 means never set.
     */
    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }
}
