/*
 * Shows a static use-help page. It inflates its layout and registers the back view at creation. On
 * each resume it sets the header title and hides the side header items. Back is the only click it
 * handles, popping to the settings home entry.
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
import com.lorrara.yinyuekestu.service.MessageService;

public class PersonalSetupUsehelpHomeFragment extends ContainerHeadFragment implements View.OnClickListener{

	private View view;

	private FragmentActivity context;

	private ViewGroup ownerMsgRefreshLayout;

	private ListView ownerMsgRefresh;

	private MessageService messageService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_setup_use_help, container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	private void getViewObject(){
		context =this.getActivity();
	}
	
	private void registerListener(){
		leftView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Header setup is done on resume rather than in onCreateContent, so it is reapplied
		// whenever the page comes back to the foreground.
		setInitView();
	}
	
	/**
	 * 
	 * @Title: setInitView <BR>
	 * @Description: 设置页面初值<BR>
	 * void<BR>
	 */
	private void setInitView() {
		middleText.setText("使用帮助");
		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		
		TextView textView = (TextView) view.findViewById(R.id.jingqingqidai);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			// The only handled click; any other id falls through to default and does nothing.
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
		
		default:
			break;
		}
	}
	
}
