/*
 * Runs the add-device screen: it fills the network-name field with the SSID of the current Wi-Fi
 * connection, offers a sorted popup of scanned networks, and switches the password field between
 * masked and plain text. On "next" it checks the inputs, stores the name and password as a
 * DeviceResult in GlobalMap under "personal_device_wifi_password", and replaces itself with
 * PersonalDeviceSwipeCodeFragment. onResume runs every time the screen is shown again. It creates
 * a fresh WifiService, resets isFirst and syncs the eye flag with the field's current
 * transformation. The back button pops to PersonalManageDeviceFragment.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.dialog.MayWifiListPopup;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.service.WifiService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.VerifacationUtil;
import com.lorrara.yinyuekestu.util.WifiComparator;
import com.lorrara.yinyuekestu.util.WifiManagerUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 添加设备
 */
public class PersonalDeviceAddFragment extends ContainerHeadFragment implements
		View.OnClickListener {

	private View view;
	private EditText addDeviceWifiTitle;
	private ImageView addDeviceTipImg;
	private TextView addDevicePasswordTitle;
	private ImageView addDevicePasswordTurn;
	private WifiService wifiService;
	/**
	 * Set true on each resume and cleared the first time a non-empty scan list is shown in the
	 * popup.
	 */
	private boolean isFirst;// wifi热点第一次
	private ViewGroup addDeviceNameLayout;
	private ViewGroup addDevicePasswordLayout;
	/**
	 * True while the password field masks its text; onClick reads it to decide which way to
	 * toggle.
	 */
	private boolean isPassWord;// 眼睛开关

	/**
	 * Passed to MayWifiListPopup; every message reaches the default branch and is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;

			}
		}
	};

	// WIFI相关信息
	private FragmentActivity context;

	/**
	 * Keeps the SSID that was prefilled from the current connection; it stays empty when the
	 * device is not on Wi-Fi.
	 */
	private String mWiFiName = "";

	private ArrayList<ScanResult> mWiFiList;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_device_add, container, true);
		// getViewObject fills the name field before registerListener attaches the text watchers,
		// so the prefilled SSID is not counted as a user edit.
		getViewObject();
		registerListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus goes to the name field each time the screen resumes, including when returning from
		// the next step.
		addDeviceWifiTitle.requestFocus();
		setInitView();
		initData();
		isFirst = true;
		// 眼睛开关跟随密码框当前的显示方式
		isPassWord = addDevicePasswordTitle.getTransformationMethod() instanceof PasswordTransformationMethod;
	}

	private void initData() {
		wifiService = new WifiService();
	}

	private void getViewObject() {
		context = getActivity();
		addDeviceNameLayout = (ViewGroup) view
				.findViewById(R.id.addDeviceNameLayout);
		addDeviceWifiTitle = (EditText) view
				.findViewById(R.id.addDeviceWifiTitle);
		addDeviceTipImg = (ImageView) view.findViewById(R.id.addDeviceTipImg);
		addDevicePasswordLayout = (ViewGroup) view
				.findViewById(R.id.addDevicePasswordLayout);
		addDevicePasswordTitle = (EditText) view
				.findViewById(R.id.addDevicePasswordTitle);
		addDevicePasswordTurn = (ImageView) view
				.findViewById(R.id.addDevicePasswordTurn);

		// 判断当前是否是wifi的连接
		if (WifiManagerUtils.getInstance(context).isWifi()) {
			// 当前wifi
			String WiFiName = "";
			// An SSID that starts with a double quote has its first and last characters removed,
			// e.g. "Home" in quotes becomes Home; any other SSID is used as is.
			if ("\""
					.equals(WifiManagerUtils.getInstance(context)
							.getCurrentConnectWifi().getSSID()
							.substring(0, 1))) {
				WiFiName = WifiManagerUtils
						.getInstance(context)
						.getCurrentConnectWifi()
						.getSSID()
						.substring(
								1,
								WifiManagerUtils.getInstance(context)
										.getCurrentConnectWifi().getSSID()
										.length() - 1);
			} else {
				WiFiName = WifiManagerUtils.getInstance(context)
						.getCurrentConnectWifi().getSSID();
			}

			addDeviceWifiTitle.setText(WiFiName);
			mWiFiName = WiFiName;
		}
	}

	private void setInitView() {
		// Passes "PersonalManageDeviceFragment" as the target, the same name the header back
		// button pops to.
		setInterceptCallBack(getActivity(), this, "PersonalManageDeviceFragment");

		middleText.setText("添加设备");

		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setText("下一步");
	}

	private void registerListener() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		addDeviceWifiTitle.setOnClickListener(this);
		addDeviceTipImg.setOnClickListener(this);
		addDevicePasswordTurn.setOnClickListener(this);

		addDeviceWifiTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// beforeTextChanged runs once per change to the field, so the analytics counter
				// goes up on every edit, not once per visit.
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_DEVICE_EDITTEXT_WIFI);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		addDevicePasswordTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_DEVICE_EDITTEXT_PSD);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalManageDeviceFragment");
			break;
		case R.id.HeadRightView:
			// 进入下一流程
			String name = addDeviceWifiTitle.getText().toString();
			String password = addDevicePasswordTitle.getText().toString();

			// Only an empty name is rejected; an empty password passes and is stored as an empty
			// string.
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showMsgShort("账号不能为空");
				break;
				
			}
			// Any password that VerifacationUtil.isContainChinese flags stops the flow here, with
			// a toast and a log line, and no fragment change.
			if (VerifacationUtil.isContainChinese(password)) {
				ToastUtil.showMsgShort("*原密码不能包含中文");
				LogUtils.info("beforeTextChanged", "原密码包含中文", 0);
				break;
			}

			LogUtils.info("PersonalDeviceAddFragment",
					"wifiName: " + name, 0);

			// The name and password travel together in one DeviceResult. The GlobalMap entry is
			// replaced on each successful "next".
			DeviceResult result = new DeviceResult();
			result.setWifi_name(name);
			result.setWifi_pwd(password);
			// 缓存一下用户的信息
			GlobalMap.putValue("personal_device_wifi_password", result);

			replaceFragmentByStack(R.id.main_menu_content_container,
					new PersonalDeviceSwipeCodeFragment(),
					"PersonalDeviceAddFragment", "PersonalDeviceAddFragment",
					false);

			break;
		case R.id.addDeviceTipImg:
			getWifiData();
			break;
		case R.id.addDevicePasswordTurn:
			// 配置眼睛开关
			if (isPassWord) {
				addDevicePasswordTitle
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				addDevicePasswordTurn.setImageResource(R.drawable.yanjing_zhengkai);
				isPassWord = false;
			} else {
				addDevicePasswordTitle
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				isPassWord = true;
				addDevicePasswordTurn.setImageResource(R.drawable.yanjing_biyan);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取wifi相关信息
	 */
	private void getWifiData() {
		LogUtils.info("PersonalDeviceAddFragment", "获取Wifi相关信息getWifiData", 0);
		// The list is fetched again on every tap, so each popup reflects the latest scan
		// WifiService returns.
		mWiFiList = wifiService.getWifiList();
		if (null != mWiFiList && mWiFiList.size() > 0) {
			// Sorting with WifiComparator changes mWiFiList in place before the popup receives it.
			Collections.sort(mWiFiList, new WifiComparator());

			if (isFirst) {
				isFirst = false;
			}
			// The popup gets the tip image and the name field and is anchored to the name row's
			// layout.
			new MayWifiListPopup(context, handler, mWiFiList, addDeviceTipImg,
					addDeviceWifiTitle).showPopupWindow(addDeviceNameLayout);
		} else {
			ToastUtil.showMsgShort("尝试为您打开WIFI");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
