/*
 * Shows the QR-code step of adding a device. On each resume it reads the saved device wifi data
 * from GlobalMap and, if there is any, hands it to a new OwnerDeviceService together with the
 * image and tip views so the service can fill them. If nothing was saved, only the failure tip is
 * made visible. onStop cancels the service's timer, and the left header area is the only click
 * target.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.service.OwnerDeviceService;

/**
 * 添加设备的二维码的界面
 *
 */
public class PersonalDeviceSwipeCodeFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;

	/**
	 * Created in initData only when wifi data was found, and replaced on each such resume; it
	 * stays null otherwise, which is why onStop checks it before cancelling the timer.
	 */
	private OwnerDeviceService ownerDeviceService;
	private TextView addDeviceFailTip;
	private ImageView addDeviceSwipeCodeImg;
	

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_device_add_swipe_code,
				container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setInitView();
		initData();
	}

	private void getViewObject() {
		addDeviceSwipeCodeImg = (ImageView) view.findViewById(R.id.addDeviceSwipeCodeImg);
		addDeviceFailTip = (TextView) view.findViewById(R.id.addDeviceFailTip);
	}

	private void registerListener() {
		leftView.setOnClickListener(this);
	}

	private void initData() {
		//保存的设备wifi帐号密码
		DeviceResult wifi = (DeviceResult) GlobalMap.getValue("personal_device_wifi_password");
		if(wifi != null){
			ownerDeviceService = new OwnerDeviceService();
			ownerDeviceService.setFragment(this);
			ownerDeviceService.commitWifiInfo(wifi,addDeviceSwipeCodeImg,addDeviceFailTip,getActivity());
		}else{
			addDeviceFailTip.setVisibility(View.VISIBLE);
		}
	}

	private void setInitView() {
		setInterceptCallBack(getActivity(), this, "PersonalDeviceAddFragment");
		middleText.setText("二维码添加设备");
		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		// The right header area is hidden and gets no listener, so the only header action on this
		// screen is going back.
		rightView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalDeviceAddFragment");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(ownerDeviceService != null) ownerDeviceService.cancelTimer();
	}

}
