/*
 * Defines two base URLs and the names grouped under them by prefix. The hardware tree has room,
 * control, device and state groups, and the classroom tree has common, students and users groups.
 * Constants ending in _VALUE, and some state constants such as UNBIND or END, hold fixed values
 * rather than names. Several literals repeat across groups.
 */
package com.lorrara.yinyuekestu.config;

public class WilddogConfig {
    public static final String HARDWARE_SIGNAL = "https://your-app-id.wilddogio.com/hardware";

    /**
     * Room names; the local and remote entries form pairs.
     */
    public static final String HARDWARE_SIGNAL_ROOM = "room";
    public static final String HARDWARE_SIGNAL_ROOM_LOCAL_USER = "local_user";
    public static final String HARDWARE_SIGNAL_ROOM_REMOTE_USER = "remote_user";
    public static final String HARDWARE_SIGNAL_ROOM_ROOM_ID = "room_id";
    public static final String HARDWARE_SIGNAL_ROOM_COURSE_NAME = "course_name";
    public static final String HARDWARE_SIGNAL_ROOM_COURSE_DATE = "course_date";
    /**
     * STUDENT_NAME maps to remote_name and TEACHER_NAME to local_name, in line with REMOTE_USER
     * and LOCAL_USER.
     */
    public static final String HARDWARE_SIGNAL_ROOM_STUDENT_NAME = "remote_name";
    public static final String HARDWARE_SIGNAL_ROOM_TEACHER_NAME = "local_name";
    public static final String HARDWARE_SIGNAL_ROOM_CID = "cid";
    /**
     * Same literal as HARDWARE_SIGNAL_DEVICE_ACCESS_TOKEN.
     */
    public static final String HARDWARE_SIGNAL_ROOM_COURSE_ACCESS_TOKEN = "access_token";
    public static final String HARDWARE_SIGNAL_ROOM_COURSE_LOCAL_ROLE = "local_role";
    /**
     * A value for the local_role name, not a name itself.
     */
    public static final String HARDWARE_SIGNAL_ROOM_COURSE_LOCAL_ROLE_VALUE = "presenter";

    /**
     * Zoom takes the min and max values, and power takes the off value.
     */
    public static final String HARDWARE_SIGNAL_CONTROL = "control";
    public static final String HARDWARE_SIGNAL_CONTROL_ZOOM = "zoom";
    public static final String HARDWARE_SIGNAL_CONTROL_POWER = "power";
    public static final String HARDWARE_SIGNAL_CONTROL_POWER_VALUE = "off";
    public static final String HARDWARE_SIGNAL_CONTROL_LOCAL_SCENE = "local_scene";
    public static final String HARDWARE_SIGNAL_CONTROL_ZOOM_MIN = "min";
    public static final String HARDWARE_SIGNAL_CONTROL_ZOOM_MAX = "max";
    public static final String HARDWARE_SIGNAL_CONTROL_VOLUME = "volume";

    public static final String HARDWARE_SIGNAL_DEVICE = "device";
    public static final String HARDWARE_SIGNAL_DEVICE_TASK_ID = "taskid";
    public static final String HARDWARE_SIGNAL_DEVICE_UID = "uid";
    public static final String HARDWARE_SIGNAL_DEVICE_ACCESS_TOKEN = "access_token";
    /**
     * d_token also appears as ROOM_SIGNAL_STUDENTS_STU_D_TOKEN.
     */
    public static final String HARDWARE_SIGNAL_DEVICE_D_TOKEN = "d_token";

    public static final String HARDWARE_SIGNAL_STATE = "state";
    /**
     * binding pairs with the unbind value, and classstate with end, join and unjoin.
     */
    public static final String HARDWARE_SIGNAL_STATE_BINDSTATE = "binding";
    public static final String HARDWARE_SIGNAL_STATE_BINDSTATE_UNBIND = "unbind";
    public static final String HARDWARE_SIGNAL_STATE_CLASSSTATE = "classstate";
    public static final String HARDWARE_SIGNAL_STATE_CLASSSTATE_END = "end";
    public static final String HARDWARE_SIGNAL_STATE_CLASSSTATE_JOIN = "join";
    public static final String HARDWARE_SIGNAL_STATE_CLASSSTATE_UNJOIN = "unjoin";
    public static final String HARDWARE_SIGNAL_STATE_NETWORK = "network";


    /**
     * Classroom base; ROOM_SIGNAL_ constants are grouped under it by name.
     */
    public static final String ROOM_SIGNAL = "https://your-app-id.wilddogio.com/classroom";
    public static final String ROOM_SIGNAL_COMMON = "common";
    public static final String ROOM_SIGNAL_COMMON_CONNECTEDTIME = "connectedtime";
    /**
     * A value, disconnected, paired with the connectedtime name.
     */
    public static final String ROOM_SIGNAL_ROOM_CONNECTEDTIME_DIS = "disconnected";
    public static final String ROOM_SIGNAL_COMMON_CLASS_STATE = "class_state";
    public static final String ROOM_SIGNAL_STUDENTS = "students";
    public static final String ROOM_SIGNAL_STUDENTS_STU_DEVICE_ID = "stu_device_id";
    public static final String ROOM_SIGNAL_STUDENTS_STU_D_TOKEN = "d_token";
    public static final String ROOM_SIGNAL_USERS = "users";
    /**
     * Equal to ROOM_SIGNAL_USERS; both are users.
     */
    public static final String ROOM_SIGNAL_ROOM_USERS = "users";
    public static final String ROOM_SIGNAL_ROOM_USERS_STUHARDWAREID = "stu_hardware_id";
    public static final String ROOM_SIGNAL_USERS_CONTROL_SCENE = "remote_scene";


}
