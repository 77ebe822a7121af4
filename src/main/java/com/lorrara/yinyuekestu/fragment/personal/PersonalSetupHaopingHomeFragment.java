/*
 * Shows a static page titled 我的好评 whose only action is the header back button, which pops the
 * stack back to the settings page's entry.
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

// 我的好评
public class PersonalSetupHaopingHomeFragment extends ContainerHeadFragment implements View.OnClickListener {

	private View view;
	private ListView ownerMsgRefresh;
	private ViewGroup ownerMsgRefreshLayout;
	private FragmentActivity context;
	private MessageService	messageService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_setup_haoping_home,container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	
	private void getViewObject() {
		context = getActivity();
	}

	private void registerListener() {
		leftView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		setInitView();
	}
	
	private void setInitView() {
		middleText.setText("我的好评");
		// These header settings are applied on every resume, when the page comes back from the
		// back stack as well as on first display.
		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		TextView jingqingqidai = (TextView) view.findViewById(R.id.jingqingqidai);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.HeadLeftView:
			// Uses the TAG string that PersonalSetupHomeFragment passes when it pushes its child
			// pages, so the pop aims at that entry.
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
	
		default:
			break;
		}
	}
}
