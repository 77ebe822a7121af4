/*
 * Shows a teacher's lesson slots for one weekday plus all Saturday and Sunday slots, lets the
 * student pick free slots, prices the picks and submits a purchase. Each resume calls init, which
 * fetches the slot list and classifies bought and expired slots; sortForCourseTimes then sorts the
 * list and sortTimesByWeek splits it into the three grid lists. The three grid lists are refilled
 * in place, so the adapters and item listeners built in setAdapterForGridView keep seeing current
 * data. Item taps toggle ids in selectedItemList, confirm opens a dialog wired to handler, and
 * buyCourse sends the selection and resets the board.
 */
package com.lorrara.yinyuekestu.fragment.findteacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.CourseTimesAdapter;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.CommonMessageDialogNoHead;
import com.lorrara.yinyuekestu.model.result.BuyCourseResult;
import com.lorrara.yinyuekestu.model.result.CourseTimesResult;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.service.ErrorFailCodeService;
import com.lorrara.yinyuekestu.util.CourseTimeComparator;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 描述：新学生在教室详情选课页面
 */
public class TeacherInfoCarbonFragment extends ContainerHeadFragment {
    private final String TAG = TeacherInfoCarbonFragment.class.getSimpleName();
    private View view;
    private Button teaInfoCourseMondayBn;
    private Button teaInfoCourseTuesdayBn;
    private Button teaInfoCourseWednBn;
    private Button teaInfoCourseThursBn;
    private Button teaInfoCourseFridayBn;
    private GridView teaInfoCourseTimeGrid;
    private GridView teaInfoCourseTimeGridSaturday;// 选课周六课时表
    private GridView teaInfoCourseTimeGridSunday;// 选课周日课时表
    private TextView teaInfoCoursePrice;
    private TextView teaInfoCourseCalcuPrice;
    private TextView teaInfoCourseAllPrice;
    private TextView teaInfoCourseConfirmPrice;//确认价格
    private CourseTimesAdapter courseTimesAdapter;// 周一到周五的课时适配器
    private CourseTimesAdapter courseTimesAdapterSatur;// 周六的课时适配器
    private CourseTimesAdapter courseTimesAdapterSun;// 周日的课时适配器
    private FragmentActivity context;
    private TeacherResult teacherData;
    /**
     * Per-slot price from the teacher record; null is replaced by 0, and a zero price later makes
     * every total zero, so confirm refuses it.
     */
    private Float price;
    /**
     * Rounded total of the current selection, recomputed on each item tap and tested against zero
     * when confirm is pressed.
     */
    private float allPrice;
    private String tuid;
    private String courseName;
    /**
     * Set to 1 on every resume and appended to each selected id as "id/weekNum" in buyCourse.
     */
    private Integer weekNum;//现在默认选择周一日期
    /**
     * Day number of the last filter applied after a successful load; a failed purchase reloads
     * with it so the grid stays on that day.
     */
    private int week;//按周几排序的数字
    /**
     * Whole sorted reply from the last load; sortTimesByWeek filters from this list, not from the
     * grid lists.
     */
    private List<CourseTimesResult> courseTimesListByStart = new ArrayList<>();
    /**
     * The Saturday, Sunday and weekday lists are only cleared and refilled, never reassigned,
     * because adapters and MyItemClickListener instances hold these exact objects.
     */
    private List<CourseTimesResult> courseTimesListSatur = new ArrayList<>();//周六的课时集合
    private List<CourseTimesResult> courseTimesListSun = new ArrayList<>();//周日的课时集合
    private List<CourseTimesResult> courseTimesListByWeek = new ArrayList<>();
    /**
     * Ids of bought slots as strings; buyCourse appends newly bought ids so taps on them are
     * refused before the next reload.
     */
    private List<String> courseIdList = new ArrayList<>();//定义一个课时id集，以防丢失
    /**
     * Ids as Integer, compared with the slot's id directly in onItemClick.
     */
    private List<Integer> expireCourseIdList = new ArrayList<>();//点击显示购买成功信息后，用于显示已过期课程的id！！！
    /**
     * Ids of slots the student has tapped, kept across weekday switches, since a day button clears
     * only the weekday grid list.
     */
    private List<String> selectedItemList;// 被选中的view,
    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.find_teacher_teac_info_carbon,container,true);
        getViewObject();//获取控件
        setInitView();//设置默认值
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.info(TAG, "onResume被调用了", 0);
        // The purchase suffix and the first filter both start at Monday; isUpdate false makes the
        // load build fresh adapters.
        weekNum = 1;
        init(false, 1);
    }

    private void getViewObject() {
        context = getActivity();
        teaInfoCoursePrice = (TextView) view.findViewById(R.id.teaInfoCoursePrice);
        teaInfoCourseMondayBn = (Button) view.findViewById(R.id.teaInfoCourseMondayBn);
        teaInfoCourseTuesdayBn = (Button) view.findViewById(R.id.teaInfoCourseTuesdayBn);
        teaInfoCourseWednBn = (Button) view.findViewById(R.id.teaInfoCourseWednBn);
        teaInfoCourseThursBn = (Button) view.findViewById(R.id.teaInfoCourseThursBn);
        teaInfoCourseFridayBn = (Button) view.findViewById(R.id.teaInfoCourseFridayBn);
        teaInfoCourseTimeGrid = (GridView) view.findViewById(R.id.teaInfoCourseTimeGrid);
        teaInfoCourseTimeGridSaturday = (GridView) view.findViewById(R.id.teaInfoCourseTimeGridSaturday);//周六的课时表
        teaInfoCourseTimeGridSunday = (GridView) view.findViewById(R.id.teaInfoCourseTimeGridSunday);//周日的课时表
        teaInfoCourseCalcuPrice = (TextView) view.findViewById(R.id.teaInfoCourseCalcuPrice);//计算价格
        teaInfoCourseAllPrice = (TextView) view.findViewById(R.id.teaInfoCourseAllPrice);//用于显示小黑板的总价格
        teaInfoCourseConfirmPrice = (TextView)view.findViewById(R.id.teaInfoCourseConfirmPrice);
        // Teacher data is read from GlobalMap; when it is absent, price, tuid and courseName keep
        // their previous values.
        teacherData = (TeacherResult) GlobalMap.getValue("teacher_result", false);
        if (teacherData != null) {
            price = teacherData.getCourse_price();
            tuid = String.valueOf(teacherData.getUid());
            courseName = teacherData.getSubject_name();
            if (price==null){
                price = 0.0f;//非空判断
            }
            teaInfoCourseCalcuPrice.setText(price + " x 0 = ￥");
        }

        // Created once per fragment instance and published in GlobalMap under the same key that
        // onDestroy removes.
        if (selectedItemList == null) {
            selectedItemList = new ArrayList<String>();
            GlobalMap.putValue("selectedItemList", selectedItemList);//目的为了可在本地保存while确定选课
        }
    }

    /**
     * 去后台请求所选老师的所有课程数据（每次选课更都新一次）
     */
    private void init(final boolean isUpdate, final int week) {
        Log.d("获取指定老师所有课程列表：","连接成功的返回Token: ***");
        // Asynchronous fetch; results only arrive through the listener, so week filtering and
        // adapter setup happen in the callback.
        StuHttpApi.getLectureList(context, tuid, (String) GlobalMap.getValue("access_token", false), "", new HttpUtils.OnConnectionListerner() {

            @Override
            public void onSuccessConnection(String data) {
                Log.d("获取指定老师所有课程列表：","连接成功的返回: "+ data);
                //数据请求有问题时栈信息提示
                try {
                    // An error reply is an object; when parsing as ErrorResult throws
                    // JSONException, as for a JSON array, the reply is treated as the slot list.
                    ErrorResult errorResult = JSON.parseObject(data,ErrorResult.class);
                    if (errorResult.getError_code()!=null)
                        //提示文字 错误码
                        ToastUtil.showMsgShort("数据请求失败");
                } catch (JSONException e) {
                    // A null result skips classification, but the existing id lists are still
                    // published below.
                    List<CourseTimesResult> courseTimesResult = JSON.parseArray(data, CourseTimesResult.class);
                    //判断是否有课时数据
                    if (courseTimesResult != null) {
                        List<String > occupiedIdList = new ArrayList<String>();
                        List<Integer> expireIdList = new ArrayList<Integer>();
                        for (CourseTimesResult course : courseTimesResult) {
                            // Status 1 marks a bought slot; expire 1 counts only for unbought
                            // slots, so a bought expired slot is only in the bought list.
                            if (1 ==course.getStatus()) {
                                occupiedIdList.add(String.valueOf(course.getId()));//已被购买的课程
                            }
                            if (1 ==course.getExpire()&& course.getStatus()==0)
                                expireIdList.add(course.getId());
                        }
                        // Cleared before adding so repeated loads, such as each day-button press,
                        // do not duplicate ids.
                        courseIdList.clear();//可为了可能更新数据后会导致重复数据
                        expireCourseIdList.clear();//为了避免重复数据
                        courseIdList.addAll(occupiedIdList);//将重复的数据先清空，然后将查到已选课程的集合保存起来
                        expireCourseIdList.addAll(expireIdList);//定义好课程过期后点击时显示不同的数据
                        LogUtils.info(TAG, "选课前有多少课时为占用状态: " + courseIdList.size(), 0);
                        LogUtils.info(TAG, "选课前有多少课时为过期状态: " + expireCourseIdList.size(), 0);
                        // Runs after the id lists are rebuilt, so adapters notified during sorting
                        // see the current bought and expired state.
                        sortForCourseTimes(courseTimesResult, isUpdate, week);
                    }
                    GlobalMap.putValue("current_course_ids", courseIdList);
                    GlobalMap.putValue("expire_course_ids", expireCourseIdList);//选课点击课程后，防止课程为过期而定义的课程保存点
                }
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                Log.d("获取指定老师所有课程列表：","连接错误: "+ errorMsg+"连接错误状态码： "+errorCode);
                ToastUtil.showMsgShort("网络接连失败");
            }

            @Override
            public void isConnection(boolean isSuccess, String data) {
                Log.d("获取指定老师所有课程列表：","是否连接: "+ isSuccess+"连接类型： "+data);
            }
        });
    }

    /**
     * 初始化页面控件
     */
    private void setInitView() {
        leftImage.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        middleText.setText("预约时间");
        rightImage.setImageResource(R.drawable.question);
        // Shows the per-slot price read in getViewObject, which runs just before this method.
        teaInfoCoursePrice.setText("￥" + price);
    }

    /**
     * 注册事件
     */
    private void registerListener() {
        // A single listener instance serves the back view, confirm and all five day buttons and
        // dispatches by view id.
        MyOnClickListener onClickListener = new MyOnClickListener();
        leftView.setOnClickListener(onClickListener);
        teaInfoCourseConfirmPrice.setOnClickListener(onClickListener);
        teaInfoCourseMondayBn.setOnClickListener(onClickListener);
        teaInfoCourseTuesdayBn.setOnClickListener(onClickListener);
        teaInfoCourseWednBn.setOnClickListener(onClickListener);
        teaInfoCourseThursBn.setOnClickListener(onClickListener);
        teaInfoCourseFridayBn.setOnClickListener(onClickListener);
        //周一到周五的课时表
        teaInfoCourseTimeGrid.setOnItemClickListener(new MyItemClickListener(courseTimesListByWeek, courseTimesAdapter));
        //周六的课时表
        teaInfoCourseTimeGridSaturday.setOnItemClickListener(new MyItemClickListener(courseTimesListSatur, courseTimesAdapterSatur));
        //周日的课时表
        teaInfoCourseTimeGridSunday.setOnItemClickListener(new MyItemClickListener(courseTimesListSun, courseTimesAdapterSun));
    }

    /**
     * 查询到相关老师的课程列表时根据课程开始时间进行排序
     *
     * @param courseTimesResult 返回的老师课时数据(全部)
     */
    protected void sortForCourseTimes(List<CourseTimesResult> courseTimesResult, boolean isUpdate, int week) {
        //先对数据按照课程开始时间进行升序排序
        Collections.sort(courseTimesResult, new CourseTimeComparator());
        // The sorted list is kept so later day filters reuse the order without sorting again.
        courseTimesListByStart = courseTimesResult;//对课程进行排序后先保存起来，保证多次点击星期总是通过courseTimesListByStart获取星期数
        sortTimesByWeek(week);//选课老师课程细排序化
        this.week = week;//按周几排序的数字，将该值实时更新，确保点击上课参数正确
        List<String> listTimes = new ArrayList<String>();
        for (CourseTimesResult courseTime : courseTimesResult) {
            listTimes.add(courseTime.getStart_time());
        }
        LogUtils.info("获取指定老师所有课程列表", "打印按时间排序后的课程时间列表：" + listTimes.toString(), 0);
        // A first load builds adapters and listeners; updates only notify, and do so only when all
        // three adapters already exist.
        if (!isUpdate) {
            //如果不是更新最新的数据就重新设置适配器
            setAdapterForGridView();
        } else if (courseTimesAdapter != null && courseTimesAdapterSatur != null && courseTimesAdapterSun != null) {
            courseTimesAdapter.notifyDataSetChanged();
            courseTimesAdapterSatur.notifyDataSetChanged();
            courseTimesAdapterSun.notifyDataSetChanged();
        }
    }

    /**
     * 按选中的周几筛选课时，周六、周日的课时单独存放
     *
     * @param whichWeek 选中框的周几数
     */
    private void sortTimesByWeek(int whichWeek) {
        // Weekend slots are collected whatever whichWeek is; for weekdays only an exact match is
        // kept, e.g. whichWeek 3 with weeks [3,6,2,7,3] yields two weekday slots, one Saturday and
        // one Sunday slot.
        List<CourseTimesResult> couserTimesTemp = new ArrayList<CourseTimesResult>();
        courseTimesListSatur.clear();//全部清空课时集合，保证准确性
        courseTimesListSun.clear();//全部清空课时集合，保证准确性
        for (CourseTimesResult times : courseTimesListByStart) {
            int temp = times.getWeek();
            if (6 == temp) {
                courseTimesListSatur.add(times);
            } else if (7 == temp) {
                courseTimesListSun.add(times);
            } else {
                if (whichWeek == temp) {
                    couserTimesTemp.add(times);
                }
            }
        }
        List<String> listTimes = new ArrayList<String>();
        for (CourseTimesResult courseTime : couserTimesTemp) {
            listTimes.add(courseTime.getStart_time());
        }
        LogUtils.info("获取指定老师所有课程列表", "打印按周筛选后的课程时间列表：" + listTimes.toString(), 0);
        LogUtils.info("获取指定老师所有课程列表", "周日的时间数："+courseTimesListSun.toString(), 0);//显示周日的时间
        // Refilled in place rather than replaced, so courseTimesAdapter and the weekday listener
        // keep the same list object.
        courseTimesListByWeek.clear();
        courseTimesListByWeek.addAll(couserTimesTemp);
    }

    /**
     * 给课程GridView设置适配器
     */
    private void setAdapterForGridView() {
        // The list field is initialised at declaration and never reassigned, so this branch runs
        // on every first load.
        if (courseTimesListByWeek != null) {
            courseTimesAdapter = new CourseTimesAdapter(courseTimesListByWeek);
            courseTimesAdapterSatur = new CourseTimesAdapter(courseTimesListSatur);
            courseTimesAdapterSun = new CourseTimesAdapter(courseTimesListSun);
            teaInfoCourseTimeGrid.setAdapter(courseTimesAdapter);
            teaInfoCourseTimeGridSaturday.setAdapter(courseTimesAdapterSatur);
            teaInfoCourseTimeGridSunday.setAdapter(courseTimesAdapterSun);
            // Registered after the adapters are created, because MyItemClickListener captures the
            // adapter references passed in here.
            registerListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info(TAG, "onPause被调用了", 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info(TAG, "onStop被调用了", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "onDestroy被调用了", 0);
        // The selection is emptied and its GlobalMap entry dropped, so a later visit starts with
        // no selected slots.
        if (selectedItemList != null)
            selectedItemList.clear();
        //完成学生选课后，将该值从全局变量中删除,以免下次重新选课时看不到最新的数据
        GlobalMap.removeValue("selectedItemList");
    }

    //请求后台购课的方法
    public void buyCourse() {
        // Ids are sent as "id/weekNum" joined by commas; with selections "12" and "15" and weekNum
        // 1 the request carries "12/1,15/1" after the last comma is cut.
        StringBuilder idBuffer = new StringBuilder();
        // Snapshot of the ids sent, so slots tapped while the request is pending are not marked as
        // bought.
        final List<String > idTempList = new ArrayList<String>();//增加定义一个课时id集
        for (String item : selectedItemList) {
            idBuffer.append(item + "/" + weekNum + ",");
            idTempList.add(item);//增加一次添加一个课时id
        }
        // In the shown code buyCourse is only reached from the handler after it checks that at
        // least one slot is selected.
        String ids = idBuffer.substring(0, idBuffer.length() - 1);
        // An empty subject name is replaced by a default label before it is sent.
        if (TextUtils.isEmpty(courseName)) {
            courseName = "科目";
        }
        Log.d("根据老师id购买课程：","请求参数数据打印：uid: "+tuid +"courseName接类型： "+courseName +" courseIds : "+ids);
        StuHttpApi.buyCourse(context, (String) GlobalMap.getValue("access_token", false), tuid, courseName, ids, new HttpUtils.OnConnectionListerner() {

            @Override
            public void onSuccessConnection(String data) {
                Log.d("根据老师id购买课程：","连接成功的返回: "+ data);
                try {
                    // Success is a non-empty array whose first element is non-null; an array that
                    // is empty or starts with null only gives a toast.
                    List<BuyCourseResult> courseResults = JSON.parseArray(data, BuyCourseResult.class);
                    if (courseResults != null && courseResults.size()>0 && courseResults.get(0)!=null){
                        // The count comes from selectedItemList before it is cleared further down,
                        // so this message must run first.
                        ToastUtil.showMsgShort("恭喜，您已成功购买" + selectedItemList.size() + "节课程");
                        //更新小黑板，每次购买成功后将旁边黑板清空
                        teaInfoCourseCalcuPrice.setText(price + " x 0 = ￥");
                        teaInfoCourseAllPrice.setText("0.0");
                        teaInfoCourseAllPrice.setTextColor(getResources().getColor(R.color.black));//变为原来颜色
                        teaInfoCourseConfirmPrice.setBackgroundColor(getResources().getColor(R.color.common_light_gray));
                        Log.d("根据老师id购买课程：","重新购买前共购买课程的数量: "+courseIdList.size() +"当前购买的课时数量"+idTempList.size());
                        // Marks the bought slots locally, so onItemClick refuses them and the
                        // board changes without waiting for a reload.
                        courseIdList.addAll(idTempList);//刷新购课列表，保证购得课时”小黑板“及时变为已购得
                        Log.d("根据老师id购买课程：","重新购买后总共购买课程的数量: "+courseIdList.size() + "courseIdList: "+courseIdList.toString());
                        GlobalMap.putValue("current_course_ids", courseIdList);
                        //选课成功后就将全局变量的以选择list置空保证当前在此页面不会导致上一次选择的还存在
                        selectedItemList.clear();
                        //清空课程后，一定要更新适配器，否则显示不生效
                        courseTimesAdapter.notifyDataSetChanged();
                        courseTimesAdapterSatur.notifyDataSetChanged();
                        courseTimesAdapterSun.notifyDataSetChanged();
                    }else ToastUtil.showMsgShort("暂无课程可买");
                } catch (JSONException e) {
                    //提示错误栈信息
                    ErrorResult errorResult = JSON.parseObject(data,ErrorResult.class);
                    if (errorResult!=null && errorResult.getError_code()!=null){
                        //自定义错误码保存
                        ErrorFailCodeService.setBuyCourseRequestCode(Integer.valueOf(errorResult.getError_code()));
                        selectedItemList.clear();//先将黑板原来的数据删除
                        //重新请求数据设置适配器，显示已买的课程并进行判断
                        init(true, week);//并将当前选课周细排序重置，否则点击购买成功后默认是周一
                        teaInfoCourseCalcuPrice.setText(price + " x 0 = ￥");
                        teaInfoCourseAllPrice.setText("0.0");
                        teaInfoCourseAllPrice.setTextColor(getResources().getColor(R.color.black));//变为原来颜色
                        teaInfoCourseConfirmPrice.setBackgroundColor(getResources().getColor(R.color.common_light_gray));
                    }
                }
            }

            @Override
            public void onFailConnection(String errorMsg, int errorCode) {
                Log.d("根据老师id购买课程：","连接错误: "+ errorMsg+"连接错误状态码： "+errorCode);
                ToastUtil.showMsgShort("网络连接失败");
            }

            @Override
            public void isConnection(boolean isSuccess, String data) {
                Log.d("根据老师id购买课程：","是否连接: "+ isSuccess+"连接类型： "+data);
            }
        });

    }
    /**
     * 设置某些周Button背景颜色和字体颜色
     */
    private void setWeekCocor(Button t1, Button t2, Button t3, Button t4, Button t5) {
        // Highlights the first button and restores the default style on the other four; callers
        // pass the pressed day first.
        t1.setBackgroundResource(R.drawable.rectangle_course_time_week_button_select);
        t1.setTextColor(getResources().getColor(R.color.white));

        t2.setBackgroundResource(R.drawable.rectangle_course_time_week_button_bg);
        t2.setTextColor(getResources().getColor(R.color.text_black));
        t3.setBackgroundResource(R.drawable.rectangle_course_time_week_button_bg);
        t3.setTextColor(getResources().getColor(R.color.text_black));
        t4.setBackgroundResource(R.drawable.rectangle_course_time_week_button_bg);
        t4.setTextColor(getResources().getColor(R.color.text_black));
        t5.setBackgroundResource(R.drawable.rectangle_course_time_week_button_bg);
        t5.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * 响应事件
     */
    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each day button clears the weekday grid list and notifies, so stale slots vanish
            // while init reloads with that day's number.
            switch (v.getId()) {
                case R.id.HeadLeftView:
                    // Pops back entries whose names contain the given fragment name, returning to
                    // the teacher detail screen.
                    popBackStackByNameContain("TeacherInfoContentFragment");
                    break;
                case R.id.teaInfoCourseMondayBn:
                    //重新刷新适配器并设置星期一按周筛选
                    LogUtils.info("获取指定老师所有课程列表", "周一被点击了：", 0);
                    setWeekCocor(teaInfoCourseMondayBn, teaInfoCourseTuesdayBn, teaInfoCourseWednBn, teaInfoCourseThursBn, teaInfoCourseFridayBn);
                    // The weekday list is cleared right away and the grid told, so it does not show
                    // the previous day's slots while the reload is in progress.
                    courseTimesListByWeek.clear();
                    courseTimesAdapter.notifyDataSetChanged();
                    init(true, 1);
                    break;
                case R.id.teaInfoCourseTuesdayBn:
                    //重新刷新适配器并设置星期二按周筛选
                    LogUtils.info("获取指定老师所有课程列表", "周二被点击了：", 0);
                    setWeekCocor(teaInfoCourseTuesdayBn, teaInfoCourseMondayBn, teaInfoCourseWednBn, teaInfoCourseThursBn, teaInfoCourseFridayBn);
                    courseTimesListByWeek.clear();
                    courseTimesAdapter.notifyDataSetChanged();
                    init(true, 2);
                    break;
                case R.id.teaInfoCourseWednBn:
                    //重新刷新适配器并设置星期三按周筛选
                    LogUtils.info("获取指定老师所有课程列表", "周三被点击了：", 0);
                    setWeekCocor(teaInfoCourseWednBn, teaInfoCourseTuesdayBn, teaInfoCourseMondayBn, teaInfoCourseThursBn, teaInfoCourseFridayBn);
                    courseTimesListByWeek.clear();
                    courseTimesAdapter.notifyDataSetChanged();
                    init(true, 3);
                    break;
                case R.id.teaInfoCourseThursBn:
                    //重新刷新适配器并设置星期四按周筛选
                    LogUtils.info("获取指定老师所有课程列表", "周四被点击了：", 0);
                    setWeekCocor(teaInfoCourseThursBn, teaInfoCourseTuesdayBn, teaInfoCourseWednBn, teaInfoCourseMondayBn, teaInfoCourseFridayBn);
                    courseTimesListByWeek.clear();
                    courseTimesAdapter.notifyDataSetChanged();
                    init(true, 4);
                    break;
                case R.id.teaInfoCourseFridayBn:
                    //重新刷新适配器并设置星期五按周筛选
                    LogUtils.info("获取指定老师所有课程列表", "周五被点击了：", 0);
                    setWeekCocor(teaInfoCourseFridayBn, teaInfoCourseTuesdayBn, teaInfoCourseWednBn, teaInfoCourseThursBn, teaInfoCourseMondayBn);
                    courseTimesListByWeek.clear();
                    courseTimesAdapter.notifyDataSetChanged();
                    init(true, 5);
                    break;
                case R.id.teaInfoCourseConfirmPrice:
                    // An empty selection stops here with a toast, before any total check or
                    // dialog.
                    if (selectedItemList.size()==0){
                        ToastUtil.showMsgShort("您还没选课噢");
                        break;
                    }
                    LogUtils.info(TAG, "点击提交购买 ：" + (allPrice - 0.0f), 0);
                    // Compares with a tolerance instead of ==, since allPrice is a float; a zero
                    // per-slot price lands here whatever the count.
                    if (Math.abs(allPrice - 0.0f) < 0.00001)
                        ToastUtil.showMsgShort("该课程不是有效的课程");
                    else {
                        // The handler goes to the dialog together with the value 1, which matches
                        // the only case handleMessage acts on.
                        new CommonMessageDialogNoHead(context, handler, "本次选课需支付￥" + allPrice + "元", "取消", "支付", 1).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A message with what 1 leads to buyCourse, after a second empty-selection check.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (selectedItemList.size()<1){
                        ToastUtil.showMsgShort("请选择课程");
                    }else {
                        //请求购课接口
                        buyCourse();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 课程时间表item点击事件
     *  PS: 背景颜色点击有相应变化
     */
    private class MyItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * List and adapter of one grid, passed in registerListener; the list is the same object
         * the adapter shows.
         */
        private List<CourseTimesResult> courseTimesList;
        private CourseTimesAdapter adapter;

        public MyItemClickListener(List<CourseTimesResult> courseTimesList, CourseTimesAdapter adapter) {
            this.courseTimesList = courseTimesList;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            //变色应该控制在适配器的viewHolder里,这里应该写逻辑获取该item相应信息
            CourseTimesResult times = courseTimesList.get(position);
            // The id is compared as a string with courseIdList and selectedItemList, and as a raw
            // id with expireCourseIdList.
            String courseId = String.valueOf(times.getId());//获取课时ID
            LogUtils.info(TAG, "已被买课程id集->onItemClick-courseIdList： " + courseIdList.size() + "courseIdList: " + courseIdList.toString(), 0);
            // Bought or expired slots are refused with a toast; other slots toggle in and out of
            // selectedItemList on each tap.
            if (!courseIdList.contains(courseId) && !expireCourseIdList.contains(times.getId())) {//没被购买且未过期
                if (selectedItemList.contains(courseId)) {
                    selectedItemList.remove(courseId);
                } else {
                    selectedItemList.add(courseId);
                }
                int selectNum = selectedItemList.size();//获取点击课时的数量
                LogUtils.info(TAG, "学生在教室详情选课被选课的个数： " + selectNum, 0);
                // Price and board updates happen only when the adapter is present; the count
                // covers every selected slot, across all days.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    LogUtils.info(TAG, "学生在教室详情选课点击选课后，适配器更新数据", 0);
                    //点选的时候，将每课的单价*课程数量就能得到总的个数
                    Float primaryPrice = price * selectNum;
                    //将float类型数据转为两位小数
                    DecimalFormat df = new DecimalFormat("########.00", DecimalFormatSymbols.getInstance(Locale.US));//格式化小数，小数点固定为"."以便parseFloat
                    // Rounds to two decimals through text: 33.333 x 3 = 99.999 formats as "100.00"
                    // and parses to 100.0; with no selection the pattern gives ".00", which parses
                    // to 0.0.
                    allPrice = Float.parseFloat(df.format(primaryPrice));
                    teaInfoCourseCalcuPrice.setText(price + " x " + selectNum + " = ￥");
                    teaInfoCourseAllPrice.setText(String.valueOf(allPrice));
                    // Zero selections greys the confirm view; any selection colours it blue-green.
                    if (selectNum==0){
                        teaInfoCourseAllPrice.setTextColor(getResources().getColor(R.color.black));
                        teaInfoCourseConfirmPrice.setBackgroundColor(getResources().getColor(R.color.common_light_gray));
                    }else {
                        teaInfoCourseAllPrice.setTextColor(getResources().getColor(R.color.black));
                        teaInfoCourseConfirmPrice.setBackgroundColor(getResources().getColor(R.color.blue_green));//这里是当选课数不为空时，确认购课显示变色
                    }
                }
            } else {
                ToastUtil.showMsgShort("该课程已被购买");
            }
        }
    }
}
