/*
 * Binds course entries to the rows of a schedule list and groups the rows by day and month. A row
 * shows its month, day and weekday headers and a full divider only when its start time falls on a
 * different day or month from the entry before it. Otherwise it shows a shorter divider. The
 * start-time string is cut at fixed offsets and compared with the current clock to label today and
 * tomorrow, and for today to show the hours and minutes left before the course. Teacher avatars
 * load through ImageService with shared display options and a listener that fades in each image
 * URI only the first time. Tapping a row's action text opens CurriculumSchedulePopupWindow for
 * that course id and hands it the Handler given to the constructor.
 */
package com.lorrara.yinyuekestu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.dialog.CurriculumSchedulePopupWindow;
import com.lorrara.yinyuekestu.model.result.OwnerCourseResult;
import com.lorrara.yinyuekestu.service.ImageService;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OwnerCourseHorizontalSlideAdapter extends BaseAdapter {
	private String TAG = "OwnerCourseHorizontalSlideAdapter";
	private List<OwnerCourseResult> list;
	  private DisplayImageOptions options;
	private Activity mActivity;
	/**
	 * A single click listener is shared by every row; it finds the row from the position stored in
	 * the clicked view's tag.
	 */
	private MyOnclickImpl mDelOnclickImpl;
	public HorizontalScrollView mScrollView;
	public boolean mLockOnTouch = false; 
	    /**
	     * All image loads go through this listener, so the fade-in-once rule covers every avatar
	     * in the list.
	     */
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * This handler is not used by the adapter itself; it is passed on to each popup window opened
	 * from a row.
	 */
	private Handler  handler;
	private ImageService imageLoaderService;
	private LorraRaSApplication context;

	/**
	 * The list is kept by reference, not copied. initOptions runs here because
	 * updateStudentHeadImg passes options to every avatar load.
	 */
	public OwnerCourseHorizontalSlideAdapter(Activity activity,Handler handler,
			List<OwnerCourseResult> list) {
		context = LorraRaSApplication.getInstance();
		this.mActivity = activity;
		this.list = list;
		this.handler = handler;
		mDelOnclickImpl = new MyOnclickImpl();
		imageLoaderService = new ImageService();
		initOptions();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids follow list order rather than course
		// identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OwnerCourseResult result;
		ViewHolder holder;
		// A new row is inflated only when none is recycled; the ViewHolder stored in the tag saves
		// repeated findViewById lookups.
		if (convertView == null) {
             // Inflating with a null parent means the layout_* attributes on the item layout's
             // root are not applied.
             convertView =  LayoutInflater.from(context).inflate(R.layout.curriculum_schedule_item, null);
			holder = new ViewHolder();
			holder.curriculumScheduleDateMonth = (TextView) convertView
					.findViewById(R.id.curriculumScheduleDateMonth);
			holder.curriculumScheduleFullLine = convertView
					.findViewById(R.id.curriculumScheduleFullLine);
			holder.curriculumScheduleSubLine = convertView
					.findViewById(R.id.curriculumScheduleSubLine);
			holder.curriculumScheduleDateDay = (TextView) convertView
					.findViewById(R.id.curriculumScheduleDateDay);
			holder.curriculumScheduleDateWeek = (TextView) convertView
					.findViewById(R.id.curriculumScheduleDateWeek);
			holder.curriculumScheduleTeaImg = (ImageView) convertView
					.findViewById(R.id.curriculumScheduleTeaImg);
			holder.curriculumScheduleTimeHourMinute = (TextView) convertView
					.findViewById(R.id.curriculumScheduleTimeHourMinute);
			holder.curriculumScheduleTeacNameSubject = (TextView) convertView
					.findViewById(R.id.curriculumScheduleTeacNameSubject);
			holder.curriculumScheduleTimeLately = (TextView) convertView
					.findViewById(R.id.curriculumScheduleTimeLately);
			holder.curriculumScheduleOther = (TextView) convertView
					.findViewById(R.id.curriculumScheduleOther);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		result = list.get(position);
		// Start time is read as a string with the date in chars 0–10, year-month in 0–7 and
		// hour:minute in 11–16. It must be at least 16 characters long, or substring throws.
		String startDateTime = result.getStart_time();
		// When the start time is null, none of the row's content or visibility is updated, so a
		// recycled row keeps the previous item's display; only the click tag below is refreshed.
		if(null != startDateTime){
			String yearMonthDay = startDateTime.substring(0,10);
			String yearMonth = startDateTime.substring(0,7);
			String year = startDateTime.substring(0,4);
			String month = startDateTime.substring(5,7);
			String day = startDateTime.substring(8,10);
			String hourMinute = startDateTime.substring(11,16);
			int hour = Integer.valueOf(startDateTime.substring(11,13));
			int minute = Integer.valueOf(startDateTime.substring(14,16));
			//当前系统时间获取
			String currDateTime = DateUtil.getDateTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
			String currYearMonthDay = currDateTime.substring(0,10);
			String currYearMonth = currDateTime.substring(0,7);
			String currMonth = currDateTime.substring(5,7);
			String currDay = currDateTime.substring(8,10);
			int currHour = Integer.valueOf(currDateTime.substring(11,13));
			int currMinute = Integer.valueOf(currDateTime.substring(14,16));
			// Only the first 10 characters of this value are used, compared against yearMonthDay,
			// so they must follow the same yyyy-MM-dd layout.
			String tomorrowDate = DateUtil.getAfterDay(1);
			String tomorrowYearMonthDay = tomorrowDate.substring(0,10);
			String tomorrowTime = currDateTime.substring(11,16);
			LogUtils.info(TAG, "currDay-tomorrowDate: "+currDay+"-"+tomorrowDate, 0);
			// The gap uses only hours and minutes, not the date, and it is shown only for today's
			// rows. For example, a start of 09:05 at 08:50 gives 1 hour and -45 minutes; the
			// borrow below turns this into 0 hours and 15 minutes.
			int gapHour = hour-currHour;
			int gapMunite = minute - currMinute;
			if(gapMunite<0){
				gapHour --;
				gapMunite = gapMunite+60;
			}
			String monthText;
			// The year is shown only when the course's year-month differs from the current one.
			if(currYearMonth.equals(yearMonth)){
				monthText = month+"月";
			}else{
				monthText = year+"年"+month+"月";
			}
			//line
			if(position==0){
				holder.curriculumScheduleFullLine.setVisibility(View.VISIBLE);
				holder.curriculumScheduleSubLine.setVisibility(View.GONE);
				holder.curriculumScheduleDateMonth.setVisibility(View.VISIBLE);
				holder.curriculumScheduleDateDay.setVisibility(View.VISIBLE);
				holder.curriculumScheduleDateWeek.setVisibility(View.VISIBLE);
			}
			
			if(position>=1){
				// A previous item without a start time counts as another day and month, so this
				// row shows its headers.
				OwnerCourseResult presult = list.get(position-1);
				String preDateTime = presult.getStart_time();
				String preYearMonthDay = null == preDateTime ? "" : preDateTime.substring(0,10);
				String preYearMonth = null == preDateTime ? "" : preDateTime.substring(0,7);
				LogUtils.info(TAG, "preYearMonthDay-yearMonthDay: "+preYearMonthDay+"-"+yearMonthDay, 0);
				// A row on the same date as the previous one hides its day and weekday headers and
				// uses the short divider, so a day's courses read as one group.
				if(preYearMonthDay.equals(yearMonthDay)){
					holder.curriculumScheduleDateDay.setVisibility(View.GONE);
					holder.curriculumScheduleDateWeek.setVisibility(View.GONE);
					holder.curriculumScheduleFullLine.setVisibility(View.GONE);
					holder.curriculumScheduleSubLine.setVisibility(View.VISIBLE);
				}else{
					holder.curriculumScheduleDateDay.setVisibility(View.VISIBLE);
					holder.curriculumScheduleDateWeek.setVisibility(View.VISIBLE);
					holder.curriculumScheduleFullLine.setVisibility(View.VISIBLE);
					holder.curriculumScheduleSubLine.setVisibility(View.GONE);
				}
				
				// The month header is decided separately from the day headers, so a new day in the
				// same month shows a day but no month.
				if(preYearMonth.equals(yearMonth)){
					holder.curriculumScheduleDateMonth.setVisibility(View.GONE);
				}else{
					holder.curriculumScheduleDateMonth.setVisibility(View.VISIBLE);
				}
				
			}

			
			// This runs after the grouping block, so today and tomorrow rows hide the weekday even
			// when they start a new day. The countdown is set visible or invisible on every bind,
			// so recycled rows never keep a stale one.
			if(yearMonthDay.equals(currYearMonthDay)){
				day = "今天";
				holder.curriculumScheduleDateWeek.setVisibility(View.GONE);
				holder.curriculumScheduleTimeLately.setVisibility(View.VISIBLE); //时间显示
			}else if(yearMonthDay.equals(tomorrowYearMonthDay)){
				day = "明天";
				holder.curriculumScheduleDateWeek.setVisibility(View.GONE);
				holder.curriculumScheduleTimeLately.setVisibility(View.INVISIBLE); //显示时间隐藏
			}else{
				holder.curriculumScheduleTimeLately.setVisibility(View.INVISIBLE); //显示时间隐藏
			}
			
			// Week values 1–7 map to Monday through Sunday; any other value leaves courseWeek
			// empty, so the label reads only 星期.
			Integer week = result.getWeek();
			String teacherName = result.getT_name();
			// A placeholder name is shown when the teacher name is null or empty.
			if (TextUtils.isEmpty(teacherName)) {
				teacherName = "姓名";
			}
			String courseWeek = "";
			if(1==week){
				courseWeek = "一";
			}else if(2==week){
				courseWeek = "二";
			}else if(3==week){
				courseWeek = "三";
			}else if(4==week){
				courseWeek = "四";
			}else if(5==week){
				courseWeek = "五";
			}else if(6==week){
				courseWeek = "六";
			}else if(7==week){
				courseWeek = "日";
			}
			
			holder.curriculumScheduleDateMonth.setText(monthText);
			holder.curriculumScheduleDateDay.setText(day); //date
			holder.curriculumScheduleDateWeek.setText("星期"+courseWeek);  //date
			holder.curriculumScheduleTimeHourMinute.setText(hourMinute); //time
			holder.curriculumScheduleTeacNameSubject.setText(teacherName+"("+result.getName()+")"); //teacher and content
			holder.curriculumScheduleTimeLately.setText("距离上课还有"+gapHour+"小时"+gapMunite+"分"); //lately
			
			updateStudentHeadImg(holder.curriculumScheduleTeaImg, result);
		}
		
		// These lines sit outside the null check, so every row, even one with no start time, gets
		// the listener and its current position.
		holder.curriculumScheduleOther.setOnClickListener(mDelOnclickImpl);// 为删除按钮赋listener
		holder.curriculumScheduleOther.setTag(position);// 为删除按钮赋位置信息
		return convertView;
	}

    /**
     * Hands the placeholder, the teacher uid, the head URL, the shared options and the fade
     * listener to ImageService, which does the actual load.
     */
    private void updateStudentHeadImg(ImageView personalUserImg,OwnerCourseResult result) {
		if (null != imageLoaderService) {
			LogUtils.info("testtesttesttest：", "null != isChangeHeadImg",0);
			
			 imageLoaderService.setHeadPortraitImageLoader(R.drawable.laoshi_zhanwei,personalUserImg, result.getT_uid(), result.getHead(),options, animateFirstListener);
			
		}
	}
 /**
  * The same placeholder is used while loading, for an empty URI and on failure. Images are cached
  * in memory and on disk and decoded as RGB_565. resetViewBeforeLoading clears a recycled
  * ImageView so it does not briefly show the previous row's avatar.
  */
 private void initOptions(){
	   options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.laoshi_zhanwei)
		.showImageForEmptyUri(R.drawable.laoshi_zhanwei)
		.showImageOnFail(R.drawable.laoshi_zhanwei).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
		.displayer(new FadeInBitmapDisplayer(100)).build();
 }
	/**
	 * The URI list is static and synchronized, so it is shared across all adapter instances and
	 * threads. URIs are only ever added, so each one fades in over 500 ms just once per process;
	 * later loads appear without that animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * 用户点击Item删除对应Item
	 * 
	 */
	private class MyOnclickImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			
			// The tag holds the row position set in getView. The popup gets that entry's cid as a
			// string and is anchored to the tapped view.
			case R.id.curriculumScheduleOther:
				int position = (Integer) v.getTag();
				LogUtils.info("OwnerCourseHorizontalSlideAdapter", "删除第：" + position+"项",0);
				new CurriculumSchedulePopupWindow(mActivity, 
						String.valueOf(list.get(position).getCid()),handler)
				.showPopupWindow(v);
				break;

			default:
				break;
			}

		}
	}
	/**
	 * Caches the row's views. The full and sub lines are plain Views whose visibility alone marks
	 * a new day versus a continuing one.
	 */
	class ViewHolder {
		TextView  curriculumScheduleDateMonth;  //月份显示
		View    curriculumScheduleFullLine;     //line demo
		View    curriculumScheduleSubLine;     //line demo  截掉一部分
		TextView   curriculumScheduleDateDay; //第几天
		TextView   curriculumScheduleDateWeek; //周几
		ImageView     curriculumScheduleTeaImg; //老师头像
		TextView   curriculumScheduleTimeHourMinute;//时间
		TextView   curriculumScheduleTeacNameSubject; //老师和课程目
		TextView   curriculumScheduleTimeLately; //距离上课时间
		TextView   curriculumScheduleOther; //课程删除修改 
	}
}
