/*
 * Builds the sound-based add-device screen inside the shared header container and routes its three
 * clickable areas through the fragment back stack. onCreateContent inflates the layout, finds the
 * swipe-code entry and registers this fragment as the click listener for both header sides and
 * that entry. onResume then applies the header text, colors and visibility again each time the
 * screen shows.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;

public class PersonalDeviceSoundFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;
	private ViewGroup addDeviceGotoSwipeCode;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_device_add_sound, container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setInitView();
	}
	
	private void getViewObject(){
		addDeviceGotoSwipeCode = (ViewGroup) view.findViewById(R.id.addDeviceGotoSwipeCode);
	}	
	
	private void registerListener(){
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		addDeviceGotoSwipeCode.setOnClickListener(this);
	}
	
	/**
	 * Runs on every resume, so the title, the white text and arrow, and the theme background are
	 * set again whenever the screen returns.
	 */
	private void setInitView(){
		setInterceptCallBack(getActivity(), this, "PersonalDeviceAddFragment");
		middleText.setText("声音添加设备");
		middleText.setTextColor(getResources().getColor(R.color.white));
		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setText("完成");
		leftImage.setImageResource(R.drawable.turn_left_white);
		rightText.setTextColor(getResources().getColor(R.color.white));
		headGlobalLayout.setBackgroundColor(getResources().getColor(R.color.theme_headline));
	}
	
	@Override
	public void onClick(View v) {
		// The left header and the swipe-code entry both pop back by
		// PersonalDeviceSwipeCodeFragment, while the right "完成" text pops by
		// PersonalDeviceFragment; any other id is ignored.
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalDeviceSwipeCodeFragment");
			break;
		case R.id.HeadRightView:
			popBackStackByNameContain("PersonalDeviceFragment");
			break;
		case R.id.addDeviceGotoSwipeCode:
			popBackStackByNameContain("PersonalDeviceSwipeCodeFragment");
			break;
		default:
			break;
		}
	}
}
