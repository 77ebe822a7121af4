/*
 * Binds OwnerCourseResult items to rows of a past-course list. Each row shows the start hour and
 * minute with the teacher name, the course name in parentheses, the start date and the teacher's
 * head image. Rows are grouped by month: a row shows the month header when it is first or its
 * year-month differs from the previous item's, and a short line otherwise. Head images load
 * through ImageLoaderService with options built once in initOptions, and
 * AnimateFirstDisplayListener adds a fade the first time each image URI finishes loading.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.model.result.OwnerCourseResult;
import com.lorrara.yinyuekestu.service.ImageLoaderService;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HisCourseAdapter extends BaseAdapter {

	private static final String 		TAG = "HisCourseAdapter";
	private ImageLoaderService 			imageLoaderService;  				//图片加载服务对象
	/**
	 * The set of already-shown URIs this listener checks is static, so it is shared by every
	 * adapter instance in the process.
	 */
	private ImageLoadingListener 		animateFirstListener = new AnimateFirstDisplayListener(); //图片加载监听器
	private DisplayImageOptions         options; 
	// 上下文引用
	private LorraRaSApplication 		context = LorraRaSApplication.getInstance();
	private Activity        			activity;
	private Handler						handler;
	private LayoutInflater				inflater;
	/**
	 * The caller's list itself is kept, not a copy, so changes to it show once
	 * notifyDataSetChanged is called.
	 */
	private List<OwnerCourseResult> 	hisCourseList;
	
	public HisCourseAdapter(Activity activity, Handler handler, List<OwnerCourseResult> hisCourseList) {
		super();
		this.activity = activity;
		this.handler  = handler;
		this.hisCourseList = hisCourseList;
		this.imageLoaderService = new ImageLoaderService();
		this.inflater = LayoutInflater.from(context);
		initOptions();
	}

	@Override
	public int getCount() {
		return hisCourseList.size();
	}

	@Override
	public Object getItem(int position) {
		return hisCourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its child views looked up once; a recycled row brings its
		// ViewHolder back from the tag, so every field below must be set on each call or the
		// previous item's value stays visible.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.curriculum_schedule_his_item, null);
			viewHolder = new ViewHolder();
			viewHolder.hisCourseItemMonthLay = (ViewGroup) convertView.findViewById(R.id.hisCourseItemMonthLay);
			viewHolder.hisCourseItemMonth = (TextView) convertView.findViewById(R.id.hisCourseItemMonth);
			viewHolder.hisCourseItemShortLine = convertView.findViewById(R.id.hisCourseItemShortLine);
			viewHolder.hisCourseItemImg = (ImageView) convertView.findViewById(R.id.hisCourseItemImg);
			viewHolder.hisCourseItemName = (TextView) convertView.findViewById(R.id.hisCourseItemName);
			viewHolder.hisCourseSubject  = (TextView) convertView.findViewById(R.id.hisCourseSubject);
			viewHolder.hisCourseItemTime = (TextView) convertView.findViewById(R.id.hisCourseItemTime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		OwnerCourseResult result = hisCourseList.get(position);
		String startDateTime = result.getStart_time();
		String teacher_name = result.getT_name();
		String sub_name = result.getName();
		int tea_uid = result.getT_uid();
		// With an empty start_time the row shows no month header, time or date, only the teacher,
		// course and image (see the else branch), so a recycled row keeps nothing of its last item.
		if (!TextUtils.isEmpty(startDateTime)) {
			// The fixed substrings assume start_time begins as yyyy-MM-dd HH:mm: 0-4 is the year,
			// 5-7 the month, 8-10 the day and 0-7 the year-month used for grouping; a shorter
			// non-empty string throws StringIndexOutOfBoundsException.
			String showYear = startDateTime.substring(0, 4);
			String showMonth = startDateTime.substring(5, 7);
			String showDay = startDateTime.substring(8, 10);
			String showYearMonth = startDateTime.substring(0, 7);
			// Formatted in the same yyyy and yyyy-MM shapes so they compare as plain strings with
			// the values cut above.
			String currYear = DateUtil.getDateTime(System.currentTimeMillis(),"yyyy");
			String currYearMonth = DateUtil.getDateTime(System.currentTimeMillis(),"yyyy-MM");
			LogUtils.info(TAG, "currYear-year" + currYear + "-" + showYear, 0);
			String monthTitle = "";
			// The title is 本月 for the current month, only the month plus 月 for another month of
			// this year, and the year plus 年 then the month plus 月 for another year.
			if(showYearMonth.equals(currYearMonth)){
				monthTitle = "本月";
			}else{
				if(currYear.equals(showYear)){
					showYear = "";
				}else{
					showYear = showYear + "年";
				}
				monthTitle = showYear + showMonth + "月";
			}
			// The first row always shows its header, since no earlier item can share its month.
			if(position == 0){
				viewHolder.hisCourseItemMonthLay.setVisibility(View.VISIBLE);
				viewHolder.hisCourseItemShortLine.setVisibility(View.GONE);
				viewHolder.hisCourseItemMonth.setText(monthTitle);
			}
			if(position > 0){
				// A previous item with an empty start_time counts as another month, so this row
				// shows its month header.
				String preDateTime = hisCourseList.get(position-1).getStart_time();
				String preYearMonth = TextUtils.isEmpty(preDateTime) ? "" : preDateTime.substring(0, 7);
				LogUtils.info(TAG, "preYearMonth-yearMonth" + preYearMonth + "-" + showYearMonth, 0);
				// Same year-month as the row above: the header is hidden and the short divider
				// shown, so one month's rows sit under a single header.
				if(showYearMonth.equals(preYearMonth)){
					viewHolder.hisCourseItemMonthLay.setVisibility(View.GONE);
					viewHolder.hisCourseItemShortLine.setVisibility(View.VISIBLE);
				}else{
					viewHolder.hisCourseItemMonthLay.setVisibility(View.VISIBLE);
					viewHolder.hisCourseItemShortLine.setVisibility(View.GONE);
					viewHolder.hisCourseItemMonth.setText(monthTitle);
				}
			}
			// Characters 11-16 are the HH:mm part shown before the teacher name; 0-10 below is the
			// full date.
			String showDate = startDateTime.substring(11, 16);
			viewHolder.hisCourseItemName.setText(showDate + "  " + teacher_name);
			viewHolder.hisCourseSubject.setText("(" + sub_name + ")");
			String showTime = startDateTime.substring(0, 10);
			viewHolder.hisCourseItemTime.setText(showTime);
			// 加载老师头像
			if(imageLoaderService == null){
				imageLoaderService = new ImageLoaderService();
			}
			imageLoaderService.setTeaHeadForList(R.drawable.laoshi_zhanwei,
					viewHolder.hisCourseItemImg, tea_uid, result.getHead(), options, animateFirstListener);
		}else{
			viewHolder.hisCourseItemMonthLay.setVisibility(View.GONE);
			viewHolder.hisCourseItemShortLine.setVisibility(View.VISIBLE);
			viewHolder.hisCourseItemName.setText(teacher_name);
			viewHolder.hisCourseSubject.setText("(" + sub_name + ")");
			viewHolder.hisCourseItemTime.setText("");
			imageLoaderService.setTeaHeadForList(R.drawable.laoshi_zhanwei,
					viewHolder.hisCourseItemImg, tea_uid, result.getHead(), options, animateFirstListener);
		}
		return convertView;
	}
	
	/**读取学生uid，读取失败时提示重新登录
	 */
	public void updateUserImg(){
		String studentUid = SharedPreferencesUtil.readSharedPreferences("student_uid");
		if(studentUid == null) {
			ToastUtil.showMsgShort("获取学生信息失败，请重新登录");
			return;
		}
		
	}
    
	/**
	 * Built once and shared by all rows; resetViewBeforeLoading clears a recycled ImageView so the
	 * previous teacher's head does not linger, and the same placeholder shows while loading, for
	 * an empty URI and on failure.
	 */
	private void initOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.laoshi_zhanwei) //加载中显示图片
				.showImageForEmptyUri(R.drawable.laoshi_zhanwei) //图片url为空时
				.showImageOnFail(R.drawable.laoshi_zhanwei) //加载失败时显示图片
				.cacheInMemory(true) //是否将图片缓存到内存
				.cacheOnDisk(true) //是否将图片缓存到磁盘
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)   //图片编码，RGB565质量没ARGB8888好
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();
	}
	
	private class ViewHolder{
		ViewGroup hisCourseItemMonthLay;
		TextView hisCourseItemMonth;
		View hisCourseItemShortLine;
		ImageView hisCourseItemImg;
		TextView hisCourseItemName;
		TextView hisCourseSubject;
		TextView hisCourseItemTime;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static, so shown URIs are remembered across all adapters; entries are only ever added in
		 * this code.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Only a loaded bitmap is handled; a URI gets the 500 ms fade on its first completion
			// only, so later loads of it, such as on scrolling back, skip it.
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
}
