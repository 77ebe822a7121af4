/*
 * Plain data holder for one course a user can enter: room, course and teacher ids plus display
 * strings, each read and written through its own getter and setter with no checks. Every String
 * field starts as null and isChecked starts as false, so an unfilled entry shows as unselected.
 */
package com.lorrara.yinyuekestu.model.result;

/**
 * Description:可以进入的课程（选课进入教室）
 * start_time 形如 yyyy-MM-dd HH:mm:ss；isChecked 只在客户端使用，记录列表中是否选中
 */
public class ScheduleResult {
    //教室id
    private String room_id;
    //课程id
    private String cid;
    //课程名
    private String name;
    //老师uid
    private String t_uid;
    private String t_name;
    private String s_name;
    /**
     * Kept as text and parsed nowhere in this class; its stated layout matches the pattern
     * DateUtil.parseDateTimeToYMDHMS reads, which returns null on text that does not fit.
     */
    private String start_time;
    private String head;
    //是否被选中
    private boolean isChecked;

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getT_uid() {
        return t_uid;
    }

    public void setT_uid(String t_uid) {
        this.t_uid = t_uid;
    }

    public String getT_name() {
        return t_name;
    }

    public void setT_name(String t_name) {
        this.t_name = t_name;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
