/*
 * Static helpers that format, parse and shift dates with SimpleDateFormat and Calendar.
 * parseDateTimeToYMDHMS and formatDate work as a pair: a failed parse yields null, and formatDate
 * turns null into an empty string.
 */
package com.lorrara.yinyuekestu.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的格式化与解析，使用设备的默认时区.
 */
public class DateUtil {

    //服务端返回的时间格式
    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";

    /**
     * 把毫秒时间按 pattern 格式化，如 getDateTime(System.currentTimeMillis(), "yyyy-MM")
     */
    public static String getDateTime(long millis, String pattern) {
        // A new SimpleDateFormat is made on each call rather than shared, since the class is not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * 今天之后第 day 天的此刻，格式为 yyyy-MM-dd HH:mm:ss
     */
    public static String getAfterDay(int day) {
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls the month and year over, so adding 1 to the last day of a
        // month gives the 1st of the next.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return formatDate(calendar.getTime(), YMDHMS);
    }

    /**
     * 按 pattern 格式化日期；date 为 null（如解析失败）时返回空字符串
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 格式的时间，解析失败返回 null
     */
    public static Date parseDateTimeToYMDHMS(String dateTime) {
        try {
            // Only ParseException is caught, so a null dateTime is not handled; the default
            // lenient parser accepts out-of-range parts by rolling them over.
            return new SimpleDateFormat(YMDHMS).parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 日期是当月的第几天（1-31）
     */
    public static int getDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
