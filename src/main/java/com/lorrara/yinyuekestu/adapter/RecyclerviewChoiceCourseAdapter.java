/*
 * Binds a list of ScheduleResult lessons to RecyclerView rows with a checkbox, an avatar, a name
 * label, a start time and a day header. getItemViewType picks one of two layouts by how soon the
 * lesson starts, and onCreateViewHolder inflates that layout into the shared ViewHolder.
 * onBindViewHolder fills the row from mDatas and compares each row's day with the row above to
 * decide whether the header appears. Clicking a row makes it the only checked item, redraws the
 * list and then reports the position to the CourseItemClickListener; addItem replaces the list's
 * contents in place.
 */
package com.lorrara.yinyuekestu.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.model.result.ScheduleResult;
import com.lorrara.yinyuekestu.service.ImageLoaderService;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.view.CircleImg;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * RecyclerviewChoiceCourseAdapter
 * 增加判断上课中的布局类型
 */
public class RecyclerviewChoiceCourseAdapter extends RecyclerView.Adapter{

	/**
	 * The same list object the caller passed in; addItem and the click handler change it in place,
	 * so the caller sees those changes too.
	 */
	private List<ScheduleResult> mDatas;
	private boolean iselecting=false;
	/** The image loader service. & 图片加载*/
	private ImageLoaderService imageLoaderService;
	
	
	public RecyclerviewChoiceCourseAdapter(List<ScheduleResult> datas) {
		this.mDatas=datas;
		//图片加载
		imageLoaderService = new ImageLoaderService();
		Log.d(TAG, "RecyclerviewChoiceCourseAdapter构造方法.");
	}

	//点击事件接口
	public interface CourseItemClickListener{
		void onItemClick(View view, int position);
	}

	/**
	 * May be null; it is handed to each ViewHolder when that holder is created, so a listener set
	 * later reaches only holders created after that.
	 */
	private CourseItemClickListener mItemClickListener;
	//Listener设置
	public void setOnItemClickListener(CourseItemClickListener listener) {
		this.mItemClickListener = listener;
	}
	
	private static final String TAG="data";

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		Log.d(TAG, "onCreateViewHolder方法.");

		View view = null;
		RecyclerView.ViewHolder holder=null;
		// Only 1 and 2 come from getItemViewType; both layouts are bound through the same
		// ViewHolder, so each must contain every view id it looks up.
		switch (viewType) {
		case 1:
			view=LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_course_activity_recyclerview_item, parent,false);
			holder= new ViewHolder(view, mItemClickListener);
			break;
		case 2:
			view=LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_course_activity_recyclerview_item_sub, parent,false);
			holder= new ViewHolder(view, mItemClickListener);
			break;
		}
		return holder;
	}
	private DisplayImageOptions options;
	/**
	 * One listener instance serves every row; its record of shown images is static and so is
	 * shared by all adapters.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder方法.");
		final ViewHolder viewHolder= (ViewHolder) holder;

		//这样get避免了重复获得position
		final ScheduleResult data = mDatas.get(position);

		//加判断，显示item type1时显示今天课程，隔天显示更早时间 mDatas
		Date d1 =DateUtil.parseDateTimeToYMDHMS(mDatas.get(position).getStart_time());
		Date d2 = new Date();
		// The whole date is compared, so the same day of the month in another month or year counts
		// as another day.
		String day1 = DateUtil.formatDate(d1, "yyyy-MM-dd");
		String day2 = DateUtil.formatDate(d2, "yyyy-MM-dd");
		// The first row always shows a header, "今天" if it starts today and its full date
		// otherwise; a later row shows one only when its day differs from the previous row's. For
		// example, rows at 09:00 and 14:00 on one day followed by a row on the next day give
		// headers on rows 0 and 2 only.
		if (position == 0) {
			if (day1.equals(day2)) {
				viewHolder.getTextViewTimeDay().setText("今天");
				viewHolder.getTextViewTimeDay().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getTextViewTimeDay().setText(DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(data.getStart_time()), "yyyy年MM月dd日"));
				viewHolder.getTextViewTimeDay().setVisibility(View.VISIBLE);
			}
		} else {
			String lastday = DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(mDatas.get(position - 1).getStart_time()), "yyyy-MM-dd");
			if (day1.equals(lastday)) {
				viewHolder.getTextViewTimeDay().setVisibility(View.GONE);
			} else {
				viewHolder.getTextViewTimeDay().setText(DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(data.getStart_time()), "yyyy年MM月dd日"));
				viewHolder.getTextViewTimeDay().setVisibility(View.VISIBLE);
			}
		}
		// 显示老师头像
		updateStudentHeadImg(viewHolder.getImageView(), data.getT_uid()+ "", data.getHead());

		// With getT_name and getName both non-empty the label is the two joined as A(B); otherwise
		// "姓名" is put in front, and a null name appears as the text null.
		if (!TextUtils.isEmpty(data.getT_name())&& !TextUtils.isEmpty(data.getName())) {
			viewHolder.getTextViewName().setText(data.getT_name() + "(" + data.getName() + ")");
		} else {
			viewHolder.getTextViewName().setText("姓名" + "(" +  data.getName() + ")");
		}

		// This block runs after the header logic and sets the header text to the full date again,
		// except on the first row labelled "今天" above.
		if (!TextUtils.isEmpty(data.getStart_time())) {
			if (!TextUtils.isEmpty(DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(data.getStart_time()), "MM-dd HH:mm"))) {

				// The row itself shows only the hour and minute, leaving the day to the header.
				viewHolder.getTextViewTime().setText(DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(data.getStart_time()), "HH:mm"));
				if (!(position == 0 && day1.equals(day2))) {
					viewHolder.getTextViewTimeDay().setText(DateUtil.formatDate(DateUtil.parseDateTimeToYMDHMS(data.getStart_time()), "yyyy年MM月dd日"));
				}
			}
		} else {
			viewHolder.getTextViewTime().setText("--:--");
			viewHolder.getTextViewTimeDay().setText("----年--月--日");
		}
		// Set on every bind, so a recycled holder does not keep the previous item's check state.
		viewHolder.getCheckBox().setChecked(data.isChecked());

	}

	@Override
	public int getItemCount() {
		Log.d(TAG, "getItemCount.");

		return mDatas.size();
	}
	//根据开始时间判断上课中的布局类型
	@Override
	public int getItemViewType(int position) {
		// Compares the start time with the current time in whole seconds. Type 2 applies only when
		// the lesson starts strictly later than now and less than 2640 seconds (44 minutes) ahead.
		// Every other case is type 1, including lessons already started or starting exactly now; a
		// start 1800 seconds away gives 2, one 2700 seconds away gives 1.
		int type = 1;
		//获取开课时间的时间戳
		long getStartTime = DateUtil.parseDateTimeToYMDHMS(mDatas.get(position).getStart_time()).getTime() / 1000;
		LogUtils.info(TAG, "获取的开始时间的时间戳：" + getStartTime, 0);
		//获得当前时间的时间戳
		long getCurrentTime = System.currentTimeMillis() / 1000;
		LogUtils.info(TAG, "获取的当期时间的时间戳：" + getCurrentTime, 0);
		if ((0 < getStartTime - getCurrentTime) && (getStartTime - getCurrentTime < 2640)) {
			type = 2;
			LogUtils.info(TAG, " TYPE 2时间差：" + (getCurrentTime - getStartTime), 0);
		} else {
			type = 1;
			LogUtils.info(TAG, "TYPE  1时间差：" + (getCurrentTime - getStartTime), 0);
		}
		return type;
	}

	//AnimateFirstDisplayListener
		private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
			/**
			 * Static and synchronized, so every adapter shares it; it only grows, gaining each URI
			 * the first time that image is shown.
			 */
			static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					// The fade-in of 500 ms runs only on an image's first display; later loads of
					// the same URI appear without it.
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);// 淡入
						displayedImages.add(imageUri);
					}
				}
			}
		}

	/**
	 * 更新头像 updateStudentHeadImg.
	 * 
	 * @param studentImg
	 *            头像View
	 * @param studentId
	 *            用户ID
	 * @param isChangeHeadImg
	 *            头像地址
	 */
	private void updateStudentHeadImg(ImageView studentImg, String studentId, String isChangeHeadImg) {
		// 调用加载方法
		if (null != imageLoaderService) {
			LogUtils.info("testtesttesttest：", "null != isChangeHeadImg", 0);

			// Passes the placeholder drawable, the id, the avatar address, the display options and
			// the fade-in listener to the image service.
			imageLoaderService.setTeaHeadForList(R.drawable.laoshi_zhanwei, studentImg, studentId, isChangeHeadImg, options,
					animateFirstListener);
		}
	}

	//数据添加
	public void addItem(List<ScheduleResult> newDatas){
		Log.d(TAG, "addItem方法.");

		// removeAll with the list itself empties it; if newDatas is this same list, it ends empty
		// because it was cleared before the copy.
		mDatas.removeAll(mDatas);
		mDatas.addAll(0, newDatas);
		iselecting = false;
		// A full refresh is needed because each row's header depends on the row above it.
		notifyDataSetChanged();
	}

	private void initOptions() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.laoshi_zhanwei).showImageForEmptyUri(R.drawable.laoshi_zhanwei)
				.showImageOnFail(R.drawable.laoshi_zhanwei).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}


	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		private CircleImg imageView;

		private TextView textViewTimeDay;
		private TextView textViewTime;
		private TextView textViewName;
		private CheckBox checkBox;
		private View line;
		private View root;
		private CourseItemClickListener mListener;
		public ViewHolder(View view, CourseItemClickListener listener) {
			super(view);
			root=view;
			mListener= listener;
			imageView = (CircleImg) view.findViewById(R.id.choice_course_activity_recyclerview_item_image);
			textViewTimeDay = (TextView) view.findViewById(R.id.choice_course_activity_recyclerview_item_textview);
			textViewTime = (TextView) view.findViewById(R.id.choice_course_activity_recyclerview_item_textview_time);
			textViewName = (TextView) view.findViewById(R.id.choice_course_activity_recyclerview_item_textview_name);
			checkBox = (CheckBox) view.findViewById(R.id.choice_course_activity_recyclerview_item_checkbox);
			line = view.findViewById(R.id.choice_course_activity_recyclerview_item_line);
			root.setOnClickListener(this);
			Log.d(TAG, "ViewHolder构造方法.");

		}
		public TextView getTextViewTimeDay() {
			return textViewTimeDay;
		}
		public View getLine() {
			return line;
		}

		public CircleImg getImageView() {
			return imageView;
		}
		public TextView getTextViewTime() {
			return textViewTime;
		}

		public TextView getTextViewName() {
			return textViewName;
		}

		public CheckBox getCheckBox() {
			return checkBox;
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "onClick构造方法.");

			//	点击项切换选中，其余全部清除
			for (int i = 0; i < mDatas.size(); i++) {
				// At most one item stays checked: the clicked one flips and every other is
				// cleared, so clicking a checked row leaves none checked.
				if (i==this.getPosition()){
					mDatas.get(getPosition()).
							setIsChecked(!mDatas.get(getPosition()).isChecked());
				}else{
					mDatas.get(i).setIsChecked(false);
				}
			}
			// The rows are refreshed before the listener is called, and the listener finds the new
			// check states already in mDatas.
			notifyDataSetChanged();

			iselecting = true;

			if (mListener!=null){
				mListener.onItemClick(v,getPosition());
			}
		}

	}
}
