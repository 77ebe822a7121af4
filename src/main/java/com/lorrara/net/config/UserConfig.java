/*
 * Defines the two user role codes, held as strings rather than ints.
 */
package com.lorrara.net.config;

/**
 * 用户角色
 */
public class UserConfig {


    public static final String STU_ROLE = "0";//学生
    public static final String TEC_ROLE = "1";//老师

}
