/*
 * Builds the personal-centre tab. It inflates the layout, finds its text, image and row views, and
 * on every resume hands those views to a new UserInfoService, which fills in user data and counts.
 * Most row taps log a UMeng count and then either push a fragment into the main menu container or
 * start an activity. The scan row first checks camera and storage permissions, asking through the
 * fragment so the answer can open the scanner, and a scan result that reaches onActivityResult is
 * passed to an OwnerDeviceService. The remote button reads the stored device serial and token and
 * queries a Wilddog node to choose between the remote-control screen and the course-choice screen.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wilddog.client.DataSnapshot;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.Wilddog;
import com.wilddog.client.WilddogError;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.ChoiceCourseActivity;
import com.lorrara.yinyuekestu.activity.MipcaActivityCapture;
import com.lorrara.yinyuekestu.activity.RemoteControlActivity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalBasicInfoHomeActivity;
import com.lorrara.yinyuekestu.activity.personalinfoactivity.PersonalSetupHomeActivity;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.fragment.ImageDetailsFragment;
import com.lorrara.yinyuekestu.service.OwnerDeviceService;
import com.lorrara.yinyuekestu.service.UserInfoService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PermissionUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

public class IndexPersonalFragment extends ContainerHeadFragment implements
		View.OnClickListener {
	private Context context;
	private View view;
	private final static String TAG = "IndexPersonalFragment";
	private TextView personalCenterBlance;
	private ImageView personalCenterUserImg;
	private TextView personalCenterUserName;
	private TextView personalCenterLearningTime;

	private ViewGroup personalCenterMessageLay;
	private ViewGroup personalCenterGraduateLay;
	private ViewGroup personalCenterRedPaperLay;
	private ViewGroup personalCenterCareLay;
	private ViewGroup personalCenterDeviceLay;
	private ViewGroup personalCenterWalletLay;
	private ViewGroup personalCenterSetUpLay;
	private ViewGroup personalCenterScan;

	private TextView personalCenterGraduateNum;
	private TextView personalCenterRedPaperNum;
	private TextView personalCenterCareNum;
	private TextView personalCenterDeviceNum;
	private TextView personalCenterMessageNum;
	private TextView mTextViewLeft;
	private TextView mTextViewRight;

	private UserInfoService userInfoService;

	private OwnerDeviceService ownerDeviceService;
	private Dialog mDialog;
	/**
	 * Serial number and device token from shared preferences. Both start empty and are read again
	 * on every remote-button tap in gotoSweepCode.
	 */
	private String mDeviceNum = "";
	private String mD_token = "";
	/**
	 * Points at the device's room_id node. It is replaced each time gotoSweepCode finds both
	 * stored values.
	 */
	private Wilddog mClassStateRef;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		// With attachToRoot set to true, inflate returns the container itself, so view is the
		// parent the layout was added to and every later findViewById searches from it.
		view = inflater.inflate(R.layout.personal_home, container, true);
		setupStatusBarColor();
		getViewObject();
		setInitView();
		// Must run after getViewObject, because it sets listeners on the fields that getViewObject
		// fills.
		registerListener();
		return view;
	}

	/**
	 * 设置需要沉浸式布局的view的padding， 以达到沉浸式状态栏的效果
	 */
	public void setupStatusBarColor() {
		if (Build.VERSION.SDK_INT >= 19) {
			// 需要在设置窗口的flag，给状态栏设置透明色时用到
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 需要设置的View
			ViewGroup rootView = (ViewGroup) ((ViewGroup) view
					.findViewById(R.id.personalCenter)).getChildAt(0);
			// The first child of personalCenter pads itself by the status bar height, so its
			// content is not drawn under the translucent bar. Clip-to-padding keeps drawing inside
			// that padding.
			rootView.setFitsSystemWindows(true);
			rootView.setClipToPadding(true);
		}
	}

	@Override
	public void onResume() {
		LogUtils.info(TAG, "****onResume****", 0);
		super.onResume();
		// Stores 2 under current_sub_fragment in GlobalMap each time this tab becomes visible.
		GlobalMap.putValue("current_sub_fragment", 2);
		// Data loads on every resume, so coming back from a pushed fragment or an activity
		// refreshes the name, balance and counts.
		init();
	}

	private void init() {
		// A new instance is made on every resume. onStop cancels this instance's timer, and
		// onActivityResult sends scan results through it.
		ownerDeviceService = new OwnerDeviceService();

		userInfoService = new UserInfoService();
		// The service gets every view it has to fill before the three load calls below write into
		// them.
		userInfoService.setPersonalCenterUserImg(personalCenterUserImg);
		userInfoService.setTpersonalCenterUserName(personalCenterUserName);
		userInfoService
				.setPersonalCenterLearningTime(personalCenterLearningTime);
		userInfoService.setPersonalCenterBlance(personalCenterBlance);
		userInfoService.setPersonalCenterGraduateNum(personalCenterGraduateNum);
		userInfoService.setPersonalCenterRedPaperNum(personalCenterRedPaperNum);
		userInfoService.setPersonalCenterCareNum(personalCenterCareNum);
		userInfoService.setPersonalCenterDeviceNum(personalCenterDeviceNum);
		userInfoService.setPersonalCenterMessageNum(personalCenterMessageNum);
		// Loads the basic user info, then the avatar, then the counts shown on the rows.
		userInfoService.getUserInfo();
		userInfoService.updateUserImg();
		userInfoService.getOwnerInfoNum();

	}

	private void getViewObject() {
		context = getActivity();
		personalCenterBlance = (TextView) view
				.findViewById(R.id.personalCenterBlance);
		personalCenterUserImg = (ImageView) view
				.findViewById(R.id.personalCenterUserImg);
		personalCenterUserName = (TextView) view
				.findViewById(R.id.personalCenterUserName);
		personalCenterLearningTime = (TextView) view
				.findViewById(R.id.personalCenterLearningTime);

		personalCenterWalletLay = (ViewGroup) view
				.findViewById(R.id.personalCenterWalletLay);
		personalCenterGraduateLay = (ViewGroup) view
				.findViewById(R.id.personalCenterGraduateLay);
		personalCenterScan = (ViewGroup) view
				.findViewById(R.id.personalCenterScan);
		personalCenterGraduateNum = (TextView) view
				.findViewById(R.id.personalCenterGraduateNum);

		personalCenterRedPaperLay = (ViewGroup) view
				.findViewById(R.id.personalCenterRedPaperLay);
		personalCenterRedPaperNum = (TextView) view
				.findViewById(R.id.personalCenterRedPaperNum);

		personalCenterCareLay = (ViewGroup) view
				.findViewById(R.id.personalCenterCareLay);
		personalCenterCareNum = (TextView) view
				.findViewById(R.id.personalCenterCareNum);

		personalCenterDeviceLay = (ViewGroup) view
				.findViewById(R.id.personalCenterDeviceLay);
		personalCenterDeviceNum = (TextView) view
				.findViewById(R.id.personalCenterDeviceNum);

		personalCenterMessageLay = (ViewGroup) view
				.findViewById(R.id.personalCenterMessageLay);
		personalCenterMessageNum = (TextView) view
				.findViewById(R.id.personalCenterMessageNum);

		personalCenterSetUpLay = (ViewGroup) view
				.findViewById(R.id.personalCenterSetUpLay);
		// leftInfo and rightRemote are the header texts that onClick routes to the profile screen
		// and to gotoSweepCode.
		mTextViewLeft = (TextView) view.findViewById(R.id.leftInfo);
		mTextViewRight = (TextView) view.findViewById(R.id.rightRemote);
	}

	private void setInitView() {
		// Reworks the shared head from ContainerHeadFragment: left text for profile editing, right
		// text for the remote in the theme green, middle view and both images hidden, and the
		// global head layout hidden.
		leftText.setText("修改资料");
		leftImage.setVisibility(View.GONE);
		middleView.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("遥控器");
		rightText.setTextColor(getResources().getColor(R.color.theme_green));
		rightView.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
		leftView.setVisibility(View.VISIBLE);
		headGlobalLayout.setVisibility(View.GONE);
	}

	private void registerListener() {
		personalCenterGraduateLay.setOnClickListener(this);
		personalCenterScan.setOnClickListener(this);
		personalCenterRedPaperLay.setOnClickListener(this);
		personalCenterCareLay.setOnClickListener(this);
		personalCenterDeviceLay.setOnClickListener(this);
		personalCenterMessageLay.setOnClickListener(this);
		personalCenterSetUpLay.setOnClickListener(this);
		personalCenterWalletLay.setOnClickListener(this);
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		personalCenterUserImg.setOnClickListener(this);
		mTextViewLeft.setOnClickListener(this);
		mTextViewRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The avatar and scan rows go straight to their action. Every other case logs a UMeng
		// count first, and the red paper, points and care rows also set the previous page to
		// MainMenuFragment before pushing their fragment.
		switch (v.getId()) {
			case R.id.personalCenterUserImg:
				showImageDetail();
				break;
			case R.id.personalCenterWalletLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MYACCOUNT);
				replaceFragmentByStack(new PersonalWalletFragment());
				break;
			case R.id.personalCenterRedPaperLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_REDPAPER);
				setPre_PAGE("MainMenuFragment");
				replaceFragmentByStack(new PersonalRedpaperFragment());
				break;
			case R.id.personalCenterGraduateLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_INTEGRATE);
				setPre_PAGE("MainMenuFragment");
				replaceFragmentByStack(new PersonalJifenHomeFragment());
				break;
			case R.id.personalCenterScan:
			Intent intentScan = new Intent();
			// The permission request is asynchronous. Without the permissions the scanner is
			// started from onRequestPermissionsResult once the user has answered.
			if (!checkCameraPermission()) {//检查文件读写权限是否可用
				break;
			}
			intentScan.setClass(getActivity(), MipcaActivityCapture.class);
			// Started through the activity with request code Keys.SWEEP_CODE, the same code
			// onActivityResult below matches.
			getActivity().startActivityForResult(intentScan, Keys.SWEEP_CODE);
			break;
			case R.id.personalCenterCareLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_ATTENTION);
				setPre_PAGE("MainMenuFragment");
				replaceFragmentByStack(new PersonalCareListFragment());
				break;
			case R.id.personalCenterDeviceLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_DEVICE);
				replaceFragmentByStack(new PersonalManageDeviceFragment());
				break;

			case R.id.personalCenterMessageLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_MESSAGE);
				replaceFragmentByStack(new PersonalMsgHomeFragment());
				break;

			case R.id.personalCenterSetUpLay:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_MY_SETTING);
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), PersonalSetupHomeActivity.class);
				startActivity(intent2);
				getActivity().overridePendingTransition(
						R.anim.activity_in_right, R.anim.activity_out_left);
				break;

			case R.id.leftInfo:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_BASICINFO);
				//检查文件读写权限是否可用
				checkFilePermission();
				// The profile screen starts right after the permission request, without waiting
				// for the user's answer.
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						PersonalBasicInfoHomeActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.activity_in_right, R.anim.activity_out_left);
				break;
			case R.id.rightRemote:
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PERSON_CENTER_BUTTON_SAOYISAO);
				gotoSweepCode();

				break;
			default:
				break;
		}
	}

	/**
	 * Requests all three permissions (read storage, camera, write storage) with request code 50
	 * whenever any one of them is missing. ActivityCompat sends the answer to the activity rather
	 * than to this fragment.
	 */
	private void checkFilePermission(){
		if (!PermissionUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				||!PermissionUtils.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
				||!PermissionUtils.selfPermissionGranted(Manifest.permission.CAMERA)) {
			ActivityCompat.requestPermissions(getActivity(), new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 50);
		}
	}
	/**
	 * Uses the same three-permission check as checkFilePermission but returns the outcome. A
	 * return of false means a request is now pending, so the caller must not start the scanner
	 * itself.
	 */
	private boolean checkCameraPermission(){
		if (!PermissionUtils.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				||!PermissionUtils.selfPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
				||!PermissionUtils.selfPermissionGranted(Manifest.permission.CAMERA)) {
			// Asked through the fragment, so the answer comes to onRequestPermissionsResult here.
			requestPermissions(new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA,
					Manifest.permission.WRITE_EXTERNAL_STORAGE }, 50);
			return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 50 is also used by checkFilePermission, but only requests made through the fragment
		// arrive here. Only the camera is checked again, so the scanner opens even when a storage
		// permission was refused.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 扫描前申请的权限有了答复：相机可用时再打开扫描页
		if (requestCode == 50 && PermissionUtils.selfPermissionGranted(Manifest.permission.CAMERA)) {
			Intent intentScan = new Intent();
			intentScan.setClass(getActivity(), MipcaActivityCapture.class);
			getActivity().startActivityForResult(intentScan, Keys.SWEEP_CODE);
		}
	}

	/**
	 * Pushes the fragment into main_menu_content_container with both tags set to MainMenuFragment
	 * and a final argument of false. The wallet, red paper, points, care, device and message rows
	 * all go through this method.
	 */
	private void replaceFragmentByStack(BaseFragment fragment) {
		replaceFragmentByStack(R.id.main_menu_content_container, fragment,
				"MainMenuFragment", "MainMenuFragment", false);
	}

	public void gotoSweepCode() {
		// 首先去判断有没有绑定设备，如果没有绑定设备就提示版本设备，如果绑定设备就检测当前设备状态，
		// 如果有课程播放就进入正在播放的界面，否则要进入选课界面
		mDeviceNum = SharedPreferencesUtil
				.readSharedPreferences("serial_number");
		mD_token = SharedPreferencesUtil
				.readSharedPreferences("d_token");
		Log.d(TAG, "DEVICE_ID--------------------->:     " + mDeviceNum);
		// Logs only whether the token is present, printing *** in place of its value.
		Log.d(TAG, "mD_token---------------------->:     "
				+ (TextUtils.isEmpty(mD_token) ? "" : "***"));
		// A missing or empty serial or token, such as when no device is bound, shows the
		// bind-device dialog and makes no network read.
		if (mDeviceNum == null || TextUtils.isEmpty(mDeviceNum) || mD_token == null
				|| TextUtils.isEmpty(mD_token)) {
			showNoteDialog();
		} else {
			// The serial is placed in the path, so serial ABC123 gives
			// hardware/ABC123/room/room_id.
			String url = "https://app-hardware.example/hardware/" + mDeviceNum
					+ "/room/room_id";
			mClassStateRef = new Wilddog(url);
			// A single-value listener fires once with the current value and then detaches, so each
			// tap makes exactly one read.
			mClassStateRef
					.addListenerForSingleValueEvent(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot dataSnapshot) {
							// A null snapshot, a null value or an empty string all lead to course
							// choice. Only a non-empty room_id opens the remote control.
							if (dataSnapshot != null && dataSnapshot.getValue() != null) {
								if (!TextUtils.isEmpty(dataSnapshot.getValue().toString())) {
									// 当前设备有课程正在播放
									Intent intent = new Intent(getActivity(),
											RemoteControlActivity.class);
									// 传入值来确定是从哪一个界面跳转
									intent.putExtra("page", "个人中心");
									startActivity(intent);
								} else {
									// 当前设备没有课程播放
									Intent intent = new Intent(getActivity(),
											ChoiceCourseActivity.class);
									// 传入值来确定是从哪一个界面跳转
									intent.putExtra("page", "个人中心");
									startActivity(intent);
								}

							} else {
								// 当前设备没有课程播放
								Intent intent = new Intent(getActivity(),
										ChoiceCourseActivity.class);
								// 传入值来确定是从哪一个界面跳转
								intent.putExtra("page", "个人中心");
								startActivity(intent);
							}
						}

						// A cancelled read starts no activity.
						@Override
						public void onCancelled(WilddogError error) {

						}
					});
		}
	}

	private void showNoteDialog() {
		// A new Dialog is created on each call and shown before its text and button are set up.
		mDialog = new Dialog(getActivity());
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_one_btn_layout, null);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(dialogView);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}

		TextView title = (TextView) dialogView
				.findViewById(R.id.dialog_one_btn_layout_textview_note);
		title.setText("请先绑定设备！");

		Button btn = (Button) dialogView
				.findViewById(R.id.dialog_one_btn_layout_button);
		btn.setText("确定");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses the dialog held in mDialog, which is the one most recently created.
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 展示头像
	 */
	private void showImageDetail() {
		// The uid is read as a String and parsed to an int, so "1024" becomes 1024, while a
		// non-numeric value would throw NumberFormatException. With no uid stored, the tap does
		// nothing.
		Object objuidrand = GlobalMap.getValue("student_uid", false);
		if (objuidrand != null) {
			ImageDetailsFragment imageDetailsFragment = new ImageDetailsFragment();
			Bundle args = new Bundle();
			args.putInt("headimageuid",
					Integer.valueOf((String) objuidrand));
			// 设置占位头像
			args.putInt("zhanweitu", R.drawable.xuesheng_zhanwei);
			args.putString("prefragment", "MainMenuFragment");
			imageDetailsFragment.setArguments(args);
			// Uses the custom-animation push with a final argument of true, unlike the row
			// entries.
			replaceFragmentByStackAndCustomAnim(
					R.id.main_menu_content_container, imageDetailsFragment,
					"MainMenuFragment", "MainMenuFragment", true);
		}
	}

	@Override
	public void onPause() {
		LogUtils.info(TAG, "****onPause****", 0);
		super.onPause();

	}

	@Override
	public void onStop() {
		LogUtils.info(TAG, "****onStop****", 0);
		super.onStop();
		// Cancels the OwnerDeviceService timer when the tab leaves the screen. The null check
		// covers a stop that comes before the first resume.
		if (ownerDeviceService != null)
			ownerDeviceService.cancelTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "****onDestroy****", 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.info(TAG, "onActivityResult*******", 0);
		switch (requestCode) {
			case Keys.SWEEP_CODE:
				Context mContext = getActivity();
				if (resultCode == Activity.RESULT_OK) {
					// Only RESULT_OK is handled. The scanner's text comes in the result extra, is
					// shown in a toast and logged, and is then passed to getTokenforDeviceCode.
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT)
							.show();
					LogUtils.info(TAG, "onActivityResult: " + result, 0);
					ownerDeviceService.getTokenforDeviceCode(result);
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
