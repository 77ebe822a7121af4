/*
 * Shows a recommend-to-friends page with a row of share icons. Each icon click logs its analytics
 * key and calls the matching share method on a SharedService. That service is created lazily in
 * onResume from the activity, so share clicks depend on onResume having run first. The header back
 * view returns to the settings home entry.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.SharedService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * 
 * @ClassName: PersonalSetupRecommond <BR>
 * @Description: 推荐给好友<BR>
 * 
 */
public class PersonalSetupRecommond extends ContainerHeadFragment implements View.OnClickListener{

	private View view;
	private Context context;
	private ImageView personalRecommendImage;
	private ImageView personalRecommendWeixin;
	private ImageView personalRecommendWeibo;
	private ImageView personalRecommendQQ;
	private ImageView personalRecommendQZone;
	/**
	 * Null until the first onResume; created once there and reused on later resumes.
	 */
	private SharedService sharedService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.personal_setup_recommend,
				container, true);
		getViewObject();
		// Header setup runs once at creation here, so the title is not reapplied on resume.
		setInitView();
		registerListener();
		return view;
	}
		
	/**
	 * 
	 * @Title: getViewObject <BR>
	 * @Description: 获取各个控件对象<BR>
	 * void<BR>
	 */
	private void getViewObject() {
		personalRecommendImage = (ImageView) view.findViewById(R.id.personalRecommendImage);
		personalRecommendWeixin= (ImageView) view.findViewById(R.id.personalRecommendWeixin);
		personalRecommendWeibo= (ImageView) view.findViewById(R.id.personalRecommendWeibo);
		personalRecommendQQ = (ImageView) view.findViewById(R.id.personalRecommendQQ);
		personalRecommendQZone = (ImageView) view.findViewById(R.id.personalRecommendQZone);
	}

	/**
	 * 
	 * @Title: setInitView <BR>
	 * @Description: 设置页面初值<BR>
	 * void<BR>
	 */
	private void setInitView() {
		middleText.setText("推荐给好友");
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
	}
	
	
	private void registerListener(){
		
		leftView.setOnClickListener(this);
		personalRecommendImage.setOnClickListener(this);
		personalRecommendWeixin.setOnClickListener(this);
		personalRecommendWeibo.setOnClickListener(this);
		personalRecommendQQ.setOnClickListener(this);
		personalRecommendQZone.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}
	
	/**
	 * 
	 * @Title: initData <BR>
	 * @Description: 初始化页面数据<BR>
	 * void<BR>
	 */
	private void initData(){
		// The null check keeps one service across repeated resumes instead of building a new one
		// each time.
		if(sharedService == null){
			sharedService = new SharedService(getActivity());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Each share case logs its analytics key before starting the share, so the count is
		// recorded whatever the share call then does.
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
		case R.id.personalRecommendWeixin:
			//试图点击统计
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SHARED_WECHAT);
			//关于微信分享
			sharedService.weixinShared();
			break;
		case R.id.personalRecommendWeibo:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SHARED_SINAWEIBO);
			//关于新浪分享
			sharedService.sinaweiboShare();
			break;
		case R.id.personalRecommendQQ:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SHARED_QQ);
			//关于QQ分享
			sharedService.qqShared();
			break;
		case R.id.personalRecommendQZone:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SHARED_QZONE);
			//QQ空间分享
			sharedService.qqZoneShared();
			break;
		default:
			break;
		}
	}

	/**
	 * These lifecycle overrides only delegate to super and add no behaviour.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
