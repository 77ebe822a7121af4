/*
 * Orders CourseTimesResult items by start_time parsed as "yyyy-MM-dd HH:mm:ss", earliest first,
 * with missing or unparseable times placed after all valid ones.
 */
package com.lorrara.yinyuekestu.util;

import com.lorrara.yinyuekestu.model.result.CourseTimesResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class CourseTimeComparator implements Comparator<CourseTimesResult>{
    @Override
    public int compare(CourseTimesResult lhs, CourseTimesResult rhs) {
        //传过来两个CourseTimeResult类型的参数
        String startTime1 = lhs.getStart_time();
        String startTime2 = rhs.getStart_time();
        //通过parse把string转成Date类型
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        int compareResult = 0;
        try {
            Date start1 = sdf.parse(startTime1);
            Date start2 = sdf.parse(startTime2);
            compareResult = start1.compareTo(start2);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            //缺少或无法解析的时间排在最后，两个都如此时相等，排序规则才一致
            compareResult = Boolean.compare(null == startTime1 || null == sdf.parse(startTime1, new ParsePosition(0)),
                    null == startTime2 || null == sdf.parse(startTime2, new ParsePosition(0)));
        }
        return compareResult;
    }
}
