/*
 * Builds the settings menu: each row pushes a child page onto the fragment stack, opens customer
 * service, checks for an app update, or asks to log out. Clicks from the header and from every row
 * go to onClick; the log-out dialog reports back through handler, whose what 1 message clears the
 * saved password and restarts at LoginActivity. Touches on the outer layout feed a GestureDetector
 * built in onResume, and a rightward fling, like the back button, finishes the running activity
 * with a slide animation. Child pages are pushed under TAG, the same string they use to pop back
 * here.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.dialog.CommonMessageLeftConfirmDialog;
import com.lorrara.yinyuekestu.service.ContactUsService;
import com.lorrara.yinyuekestu.service.UpdateAPKService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PermissionUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

// 设置
public class PersonalSetupHomeFragment extends ContainerHeadFragment implements View.OnTouchListener, View.OnClickListener, GestureDetector.OnGestureListener {
	/**
	 * Also the back-stack name for child pages, which pop back by matching the literal
	 * PersonalSetupHomeFragment, so the two must change together.
	 */
	private String TAG = "PersonalSetupHomeFragment";

	private View view;
	private ViewGroup setupHomeLayout, setupGoModifyPwLay, setupGoSugget,setupGoCustomService,
			setupGoAboutMusicH,setupGoUseHelp, setupGoodSay,setupGoRecFriend, setupGoCheckUpdate;
	private FragmentActivity context;
	private GestureDetector gestureDetector;
	private TextView setupExit;
	private UpdateAPKService updateService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_setup_home,container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	private void getViewObject() {
		context = getActivity();
		setupHomeLayout = (ViewGroup) view.findViewById(R.id.setupHomeLayout);
		setupGoModifyPwLay = (ViewGroup) view.findViewById(R.id.setupGoModifyPwLay);
		setupGoSugget = (ViewGroup) view.findViewById(R.id.setupGoSugget);
		setupGoCustomService = (ViewGroup) view.findViewById(R.id.setupGoCustomService);
		setupGoAboutMusicH = (ViewGroup) view.findViewById(R.id.setupGoAboutMusicH);
		setupGoUseHelp = (ViewGroup) view.findViewById(R.id.setupGoUseHelp);
		setupGoodSay = (ViewGroup) view.findViewById(R.id.setupGoCheckUpdateGoodSay);
		setupGoRecFriend = (ViewGroup) view.findViewById(R.id.setupGoCheckUpdateRecFriend);
		setupGoCheckUpdate = (ViewGroup) view.findViewById(R.id.setupGoCheckUpdateCheckUpdate);
		setupExit = (TextView) view.findViewById(R.id.setupExit);
	}

	private void registerListener() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		setupGoModifyPwLay.setOnClickListener(this);
		setupGoSugget.setOnClickListener(this);
		setupGoCustomService.setOnClickListener(this);
		setupGoAboutMusicH.setOnClickListener(this);
		setupGoUseHelp.setOnClickListener(this);
		setupGoodSay.setOnClickListener(this);
		setupGoRecFriend.setOnClickListener(this);
		setupGoCheckUpdate.setOnClickListener(this);
		setupExit.setOnClickListener(this);
		// Swipes that begin on a clickable row are consumed by that row and never reach this
		// listener; only touches on the layout itself feed the gesture detector.
		setupHomeLayout.setOnTouchListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setInitView();
		initData();
	}

	private void setInitView() {
		middleText.setText("设置");
		leftText.setVisibility(View.GONE);
		// Hides the whole right header area, so the click listener set on rightView has no visible
		// target on this page.
		rightView.setVisibility(View.GONE);
	}
		
	private void initData() {
		// onTouch uses this detector, so it is created here before the page can receive touches,
		// and it is rebuilt on each resume.
		gestureDetector = new GestureDetector(context, this);			// 手势识别器
	}
	
	@Override
	public void onClick(View v) {
			
		switch (v.getId()) {
		case R.id.HeadLeftView:
			// Finishes the whole running activity rather than popping a fragment;
			// overridePendingTransition comes right after finish so the slide replaces the default
			// exit animation.
			LorraRaSApplication.getInstance().getRunningActivity().finish();
			getActivity().overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);	// 左侧渐入动画
			break;
		case R.id.setupGoModifyPwLay:		// 跳转修改密码
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_CHANGE_PSD);
			replaceFragmentByStack(new PersonalSetupModifyPw());
			break;
		case R.id.setupGoSugget:		// 跳转意见反馈
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_SUGGESTION);
			replaceFragmentByStack(new PersonalSetupAttentionBack());
			break;
		case R.id.setupGoCustomService:		// 跳转客服
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_CONTACT_SERVICE);
			goContactUs();
			break;
		case R.id.setupGoAboutMusicH:		// 跳转关于页面
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_ABOUT_MUSIC);
			replaceFragmentByStack(new PersonalSetupAboutMusicFragment());
			break;
		case R.id.setupGoUseHelp:		// 跳转使用帮助
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_USEHELP);
			replaceFragmentByStack(new PersonalSetupUsehelpHomeFragment());
			break;
		case R.id.setupGoCheckUpdateGoodSay:		// 好评
			LogUtils.info(TAG, "setupGoCheckUpdateGoodSay", 0);
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_GOODAPPRAISER);
			replaceFragmentByStack(new PersonalSetupHaopingHomeFragment());
			break;
		case R.id.setupGoCheckUpdateRecFriend:		// 跳转向朋友推荐
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_RECOMMEND);
			replaceFragmentByStack(new PersonalSetupRecommond());
			break;
		case R.id.setupGoCheckUpdateCheckUpdate:		// 检查更新
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_CHECKUPDATE);
			// requestPermissions returns at once and the user's answer arrives later through the
			// activity under request code 50, so checkAPKUpdate starts before any answer.
			checkFilePermission();
			checkAPKUpdate();
			break;
		case R.id.setupExit:		// 退出当前账号
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_EXIT);
			// The dialog receives handler and the value 1; handler acts only on what 1, which
			// counts the confirmation and runs setExit.
			new CommonMessageLeftConfirmDialog(getActivity(), handler, "是否确定退出？", "取消", "退出", 1).show();
			break;
		default:
			break;
		}
	}
	
	private void checkFilePermission() {
		// 权限判断
		if (!PermissionUtils.selfPermissionGranted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				|| !PermissionUtils.selfPermissionGranted(android.Manifest.permission.READ_EXTERNAL_STORAGE)
				|| !PermissionUtils.selfPermissionGranted(android.Manifest.permission.CAMERA)) {

			// Reached when any one of the three permissions is missing, and then asks for all
			// three together.
			ActivityCompat.requestPermissions(getActivity(), new String[]{
					android.Manifest.permission.READ_EXTERNAL_STORAGE,
					android.Manifest.permission.CAMERA,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 50);
		}
	}
	
	// 跳转客服
	private void goContactUs(){
		ContactUsService contactUsService = new ContactUsService();
		// Opens customer service through ContactUsService's ZHICHIKF path instead of pushing a
		// page onto the stack like the other rows.
		contactUsService.showContactUsByZHICHIKF();
	}
	
	// 更新apk版本
	private void checkAPKUpdate(){
		// The singleton is fetched on first use and kept in updateService for later clicks.
		if (updateService == null) {
			updateService = UpdateAPKService.getInstance();
		}
		// Skips the version check when the fragment is not attached to an activity.
		if (getActivity() != null) {
			updateService.checkAPKVersion("arti", getActivity());
		}
	}
	
	
	private void replaceFragmentByStack(BaseFragment baseFragment){
		// Every child page goes into commonFragmentContain with TAG passed as both names and true
		// as the last argument.
		replaceFragmentByStack(R.id.commonFragmentContain, baseFragment, TAG, TAG, true);
	}
	
	// 退出登陆
	private void setExit(){
		// Order: the saved password entry is overwritten with null first, then the activity is
		// removed from the application's list and finished, LoginActivity starts, and exit_login
		// is set to 1 in GlobalMap last.
		SharedPreferencesUtil.writeSharedPreferences("student_user_password", null);
		LorraRaSApplication.getInstance().removeActivity(getActivity());
		getActivity().finish();
		startActivity(getActivity(), LoginActivity.class, new Intent(), false);
		GlobalMap.putValue("exit_login", 1);
	}
	
	/**
	 * Bound to the Looper of the thread that creates the fragment; any what other than 1 is
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_BUTTON_EXIT_CONFIRM);
				setExit();
				break;
			default:
				break;
			}
		};
	};
	
// --------------------------------------- 上一页控件体验 ---------------------------------------
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return true;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		
    }
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		LogUtils.info(TAG, "onFling", 0);
		// These are horizontal positions, so only a left-to-right swipe of more than 1 pixel
		// closes the page.
		float X1 = e1.getX();
		float X2 = e2.getX();
		
		// Example: a swipe from x 100 to x 300 gives 200 and closes the page; from 300 to 100
		// gives -200 and does nothing, yet the fling is still reported as handled.
		float distance = X2 - X1;
		if(distance>1){
			LogUtils.info(TAG, "onFling111", 0);
			LorraRaSApplication.getInstance().getRunningActivity().finish();
			getActivity().overridePendingTransition(R.anim.activity_in_left, R.anim.activity_out_right);
			// Dispatching the starting event to setupHomeLayout calls onTouch again, which feeds
			// that down event back into the detector.
			setupHomeLayout.dispatchTouchEvent(e1);
		}
		return true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		LogUtils.info(TAG, "onTouch", 0);
		// The detector's own result is dropped; returning true consumes the down event, which
		// keeps this layout receiving the rest of the gesture so onFling can be reached.
		return true;
	}

}
