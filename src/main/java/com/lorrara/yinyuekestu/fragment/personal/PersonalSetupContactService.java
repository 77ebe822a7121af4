/*
 * Shows a customer-service page in a WebView under a header whose right button opens a phone
 * popup. Layout and listeners are set once in onCreateContent, while onResume resets the header
 * and hands the WebView to ContactUsService again every time the page returns.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.dialog.PersonalSetupAboutMusicCallPopupWindow;
import com.lorrara.yinyuekestu.service.ContactUsService;

// 联系客服
public class PersonalSetupContactService extends ContainerHeadFragment implements View.OnClickListener{

	private View view;
	private WebView contactService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_setup_contact_service, container, true);

		getViewObject();
		registerListener();
		return view;
	}
	
	private void getViewObject() {
		contactService = (WebView) view.findViewById(R.id.personalSetupContactServiceWebView);
	}

	private void registerListener() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setInitView();
		setWebView();
	}

	private void setInitView() {
		setInterceptCallBack(getActivity(), this, "IndexPersonalFragment");
		middleText.setText("联系客服");
		leftText.setText("设置");
		rightText.setVisibility(View.GONE);
		// The right side of the header shows a phone icon instead of text, and a click on
		// rightView leads to showCallView.
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.dianhua);
	}
	
	private void setWebView(){
		ContactUsService contactUsService = new ContactUsService();
		// Called from onResume, so the content is handed to ContactUsService again after each
		// pause, not only on first display.
		contactUsService.showContactUsByH5(contactService);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
		case R.id.HeadRightView:		// 打电话
			showCallView();
			break;
		default:
			break;
		}
	}

    //显示电话弹窗
	private void showCallView(){
        PersonalSetupAboutMusicCallPopupWindow callView = new PersonalSetupAboutMusicCallPopupWindow(getActivity());
		// Anchored at view, which is the container returned by inflate with attachToRoot true, not
		// the inflated layout alone.
		callView.showPopupWindow(view);
	}
	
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
