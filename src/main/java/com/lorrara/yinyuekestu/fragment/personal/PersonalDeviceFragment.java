/*
 * Shows the "my devices" screen. On each resume it restyles the header and has a new
 * OwnerDeviceService fill the device ListView, with the empty-tip TextView also passed in. The
 * header's left button pops back to MainMenuFragment. The right button records an analytics count,
 * sets the previous page to this fragment, and pushes PersonalDeviceAddFragment.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.OwnerDeviceService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

public class PersonalDeviceFragment extends ContainerHeadFragment implements
		View.OnClickListener {
	private View view;
	private ListView personalDeviceList;
	/**
	 * Handed to OwnerDeviceService together with the list, so the service can use it for the empty
	 * state.
	 */
	private TextView personalDeviceEmpotyTip;

	private FragmentActivity context;

	private OwnerDeviceService ownerDeviceService;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_device_home, container, true);
		getViewObject();
		regiterListnener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setInitView();
		// Runs on every resume, so the list is requested again after returning from the add-device
		// screens.
		initData();
	}

	private void getViewObject() {
		context = getActivity();

		personalDeviceList = (ListView) view
				.findViewById(R.id.personalDeviceList);

		personalDeviceEmpotyTip = (TextView) view
				.findViewById(R.id.personalDeviceEmpotyTip);
	}

	/**
	 * 初始View
	 */
	private void setInitView() {
		// Registers "MainMenuFragment", the same name the header's left button pops back to.
		setInterceptCallBack(getActivity(), this, "MainMenuFragment");
		
		middleText.setText("我的设备");
		middleText.setTextColor(getResources().getColor(R.color.white));

		leftImage.setImageResource(R.drawable.turn_left_white);

		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setText("添加");
		rightText.setTextColor(getResources().getColor(R.color.white));

		headGlobalLayout.setBackgroundColor(getResources().getColor(
				R.color.theme_headline));

	}

	private void initData() {
		ownerDeviceService = new OwnerDeviceService();
		ownerDeviceService.getDeviceList(personalDeviceList,
				personalDeviceEmpotyTip, false);// 获取列表
	}

	private void regiterListnener() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("MainMenuFragment");
			
			break;
		case R.id.HeadRightView:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_DEVICE_ADDDEVICE);
			// The previous page is recorded before the replace, so the add screen is pushed with
			// this fragment named as where it came from.
			setPre_PAGE("PersonalDeviceFragment");
			replaceFragmentByStack(R.id.main_menu_content_container,
					new PersonalDeviceAddFragment(),
					"PersonalDeviceFragment", "PersonalDeviceFragment",
					false);
		default:
			break;
		}
	}

	

}
