/*
 * Shows one teacher's lesson time slots as text chips and styles each chip from id lists kept in
 * GlobalMap. The selection list under "selectedItemList" is read once in the constructor, while
 * the bought and expired lists under "current_course_ids" and "expire_course_ids" are read again
 * on every bind. Styling runs in the order selected or unselected, then bought, then expired, so a
 * later match overrides an earlier one.
 */
package com.lorrara.yinyuekestu.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.CourseTimesResult;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 授课时间的适配器
 *
 */
public class CourseTimesAdapter extends BaseAdapter {
    private List<CourseTimesResult> courseTimesList;
    private String TAG = "CourseTimesAdapter";

    /**
     * 用来存储选中的item
     */
    private List<String> selectedItemList = new ArrayList<String>();


    public CourseTimesAdapter(List<CourseTimesResult> courseTimesList) {
        this.courseTimesList = courseTimesList;
        // Replaces the empty list made at the field declaration, so selection is whatever list
        // object GlobalMap holds at construction time, matched by string ids.
        selectedItemList = (List<String>) GlobalMap.getValue("selectedItemList", false);
        LogUtils.info("授课时间的适配器", "courseTimesList的尺寸： " + courseTimesList.size(), 0);
    }

    @Override
    public int getCount() {
        LogUtils.info("授课时间的适配器", "courseTimesList的尺寸getCount： " + courseTimesList.size(), 0);
        return courseTimesList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseTimesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {

            convertView = LayoutInflater.from(LorraRaSApplication.getInstance()).inflate(R.layout.find_teacher_teac_info_item, null);
            viewHolder = new ViewHolder();

            viewHolder.teacherInfoItem = (TextView) convertView.findViewById(R.id.teacherInfoItem);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CourseTimesResult courseTimesResult = courseTimesList.get(position);
        // Keeps characters 11 to 15 of each timestamp, so a value shaped like "yyyy-MM-dd
        // HH:mm:ss" yields "HH:mm"; both start and end times must be at least 16 characters long.
        final String startTime = courseTimesList.get(position).getStart_time().substring(11, 16);
        final String endTime = courseTimesList.get(position).getEnd_time().substring(11, 16);
        // The numeric id is turned into a string because the selection and bought lists hold
        // strings.
        final String courseId = String.valueOf(courseTimesResult.getId());
        viewHolder.teacherInfoItem.setText(startTime + "-" + endTime);

        LogUtils.info(TAG, "授课时间的适配器startTime-endTime:" + startTime + "-" + endTime, 0);


        /**选中*/
        if (selectedItemList.contains(courseId)) {
            // Selected chips get the highlighted background with white text; others get the
            // unselected background with grey text.
            viewHolder.teacherInfoItem.setBackgroundResource(R.drawable.rectangle_course_time_yuanjuxing_xuanzhong);
            viewHolder.teacherInfoItem.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            viewHolder.teacherInfoItem.setBackgroundResource(R.drawable.rectangle_course_time_yuanjuxing_weixuan);
            viewHolder.teacherInfoItem.setTextColor(Color.argb(255, 124, 124, 124));
        }

        /**若已购买，则改为已购买的图片样式*/
        Object objectCurrentCourseIds = GlobalMap.getValue("current_course_ids", false);

        // This lookup happens on every bind, so a change to the bought list in GlobalMap shows on
        // the next redraw, overriding the selection style set above.
        if (objectCurrentCourseIds != null) {
            List<String> currentCourseIds = (List<String>) objectCurrentCourseIds;
            if (currentCourseIds != null && currentCourseIds.contains(courseId)) {

                viewHolder.teacherInfoItem.setBackgroundResource(R.drawable.rectangle_course_time_yuanjuxing_yimai);
                viewHolder.teacherInfoItem.setTextColor(Color.argb(255, 223, 223, 223));
                LogUtils.info(TAG, "CourseTimesAdapter: 已买", 0);
            }
        }

        /**查看该课程是否过期*/
        Object objectExpireCourseIds = GlobalMap.getValue("expire_course_ids", false);

        if (objectExpireCourseIds != null) {
            // Unlike the other two lists, expired ids are compared with the raw value from getId
            // rather than its string form.
            List<Integer> expireCourseIds = (List<Integer>) objectExpireCourseIds;
            LogUtils.info(TAG, "已过期课程的数量：" + expireCourseIds.size(), 0);
            if (expireCourseIds != null && expireCourseIds.contains(courseTimesResult.getId())) {
                // Expired slots get the same dimmed chip and text colour as bought ones, and since
                // this check runs last it wins over both earlier styles.
                viewHolder.teacherInfoItem.setBackgroundResource(R.drawable.rectangle_course_time_yuanjuxing_yimai);
                viewHolder.teacherInfoItem.setTextColor(Color.argb(255, 223, 223, 223));
            }
        }


        return convertView;
    }

    /**
     * 控件
     */
    class ViewHolder {

        TextView teacherInfoItem;

    }

}
