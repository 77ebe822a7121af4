/*
 * Binds a list of teacher records to list rows that show subject, price, photo, name, gender icon,
 * teaching years, school and a follow button. getView reuses row views through a ViewHolder kept
 * in the view tag. It puts placeholder text or zero in place of missing fields and loads the photo
 * through ImageService with this adapter's DisplayImageOptions and fade-in listener. The
 * followed-uid list and the service come from the caller; clicking an enabled follow button hands
 * the uid, the button, this adapter and that list to TeacListService.addCare.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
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
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.service.ImageService;
import com.lorrara.yinyuekestu.service.TeacListService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TeacherListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private List<TeacherResult> teacherList;
	private List<String> caredTeacUIdList;//已经关注的老师uid
	private TeacListService teacListService;
	/**
	 * Each adapter has its own listener, but the record of already-shown URIs it checks is static,
	 * so fade-in state is shared by every adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageService imageService;
	
	/**
	 * The lists are stored as given, and getCount and getItem read teacherList directly, so the
	 * caller must call notifyDataSetChanged after changing it.
	 */
	public TeacherListAdapter(Context context,List<TeacherResult> teacherList,List<String> caredTeacUIdList,
			TeacListService teacListService) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.teacherList = teacherList;
		this.caredTeacUIdList = caredTeacUIdList;
		this.teacListService = teacListService;
		imageService = new ImageService();
		
		initOptions();
	}
	
	private void initOptions()
	{
		// One placeholder is used while loading, for an empty URI and on failure. RGB_565 takes 2
		// bytes per pixel instead of the 4 of ARGB_8888. Resetting the view before loading stops a
		// recycled row from briefly showing the previous teacher's photo.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.laoshi_zhanwei)
				.showImageForEmptyUri(R.drawable.laoshi_zhanwei)
				.showImageOnFail(R.drawable.laoshi_zhanwei)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))   
				.build();
	}

	@Override
	public int getCount() {
		return teacherList.size();
	}

	@Override
	public Object getItem(int position) {
		return teacherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views are looked up once; later calls reuse the holder
		// from the tag and skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.find_teacher_teac_list_item, null);
			holder = new ViewHolder();
			holder.teacListCourseNameLayout = (ViewGroup) convertView.findViewById(R.id.teacListCourseNameLayout);
			holder.teacListCourseName = (TextView) convertView.findViewById(R.id.teacListCourseName);
			holder.teacListCoursePrice = (TextView)convertView.findViewById(R.id.teacListCoursePrice);
			holder.teacListTeacImg = (ImageView)convertView.findViewById(R.id.teacListTeacImg);
			holder.teacListTeacName = (TextView)convertView.findViewById(R.id.teacListTeacName);
			holder.teacListTeacSexImg = (ImageView)convertView.findViewById(R.id.teacListTeacSexImg);
			holder.teacListTeacWAge = (TextView)convertView.findViewById(R.id.teacListTeacWAge);
			holder.teacListTeacSchool = (TextView)convertView.findViewById(R.id.teacListTeacSchool);
			holder.teacListAddCare = (ImageView)convertView.findViewById(R.id.teacListAddCare);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		TeacherResult teacherData = teacherList.get(position);
		String subjectname = teacherData.getSubject_name();
		// The uid is turned into a string because contains() below compares it with the string
		// entries of the followed list by equals; uid 42 becomes "42".
		final String tuid = String.valueOf(teacherData.getUid());
		if(TextUtils.isEmpty(subjectname)){
			subjectname = "科目";
		}
		// A missing price shows as "0.0", since String.valueOf on a Float always prints at least
		// one decimal place.
		Float price = teacherData.getCourse_price();
		if(price==null){
			price = 0F;
		}
		
		imageService.setHeadPortraitImageLoader(R.drawable.laoshi_zhanwei,holder.teacListTeacImg, teacherData.getUid(), teacherData.getHead(), options, animateFirstListener);
		String name = teacherData.getName();
		if(TextUtils.isEmpty(name)){
			name = "姓名";
		}
		String gender = teacherData.getGender();
		int genderImgId = R.drawable.nanxingimg;
		// Only the value "2" selects the second gender icon; null, empty and any other value keep
		// the first.
		if(!TextUtils.isEmpty(gender)&&"2".equals(gender)){
			genderImgId = R.drawable.nvxingimg;
		}
		Integer workAge = teacherData.getSchool_age();
		if(workAge==null){
			workAge = 0;
		}
		String school = teacherData.getSchool_name();
		if(TextUtils.isEmpty(school)){
			school = "院校";
		}
		holder.teacListCourseName.setText(subjectname);
		GradientDrawable gd = (GradientDrawable) context.getResources().getDrawable(R.drawable.rect_background);
		gd.setStroke(1, context.getResources().getColor(R.color.theme_green));
		holder.teacListCoursePrice.setText(String.valueOf(price));
		holder.teacListTeacName.setText(name);
		holder.teacListTeacSexImg.setImageResource(genderImgId);
		holder.teacListTeacWAge.setText(workAge+"年教龄");
		holder.teacListTeacSchool.setText(school);
		LogUtils.info("TeacherListAdapter", "caredTeacUIdList: "+String.valueOf(caredTeacUIdList)+" teacherData.getUid(): "+teacherData.getUid(), 0);
		// Both branches set image, clickable and enabled, because a recycled row may still carry
		// the previous teacher's follow state. For example, a disabled row reused for an
		// unfollowed teacher would otherwise stay disabled. A null list treats every teacher as
		// not followed.
		if(caredTeacUIdList!=null&&caredTeacUIdList.contains(tuid)){
			LogUtils.info("TeacherListAdapter", "contain", 0);
			holder.teacListAddCare.setImageDrawable(LorraRaSApplication.getInstance().getResources().getDrawable(R.drawable.yiguanzhu));
			holder.teacListAddCare.setClickable(false);
			holder.teacListAddCare.setEnabled(false);
		}else{
			LogUtils.info("TeacherListAdapter", "notcontain", 0);
			holder.teacListAddCare.setImageResource(R.drawable.weiguanzhuwomen);
			holder.teacListAddCare.setClickable(true);
			holder.teacListAddCare.setEnabled(true);
		}
		
		// A new listener is set on every bind so it captures this row's tuid and holder, not those
		// of the teacher the view showed last.
		holder.teacListAddCare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(R.id.teacListAddCare==v.getId()){
					UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FIND_TEACHER_ADDATTENTION);
					// Passes the same list and adapter that the constructor received, so any
					// change addCare makes to the list is what the next getView reads.
					teacListService.addCare(tuid, holder.teacListAddCare, context,TeacherListAdapter.this, caredTeacUIdList);
				}
			}
		});
		
		return convertView;
	}

	static class ViewHolder {
		ViewGroup teacListCourseNameLayout;
		TextView teacListCourseName;
		TextView teacListCoursePrice;
		ImageView teacListTeacImg;
		TextView teacListTeacName;
		ImageView teacListTeacSexImg;
		TextView teacListTeacWAge;
		TextView teacListTeacSchool;
		ImageView teacListAddCare;
	}
	
	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading in this process;
	 * later loads of the same URI, such as when a row scrolls back into view, show it without that
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{

		/**
		 * Static, so it is shared by every listener instance; the synchronized wrapper makes each
		 * single add or contains call synchronized.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A null bitmap leads to no animation and no record, so that URI can still fade in
			// after a later successful load.
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
