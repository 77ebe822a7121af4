/*
 * Lets the user change their phone number with a verification code. A fresh AccountPasswordService
 * is created on every resume, and the get-code tap asks it for a "bind" code for the typed number,
 * handing over the timer and get-code views. The right header "提交" then submits the number and
 * code through that same instance. Header text and listeners are set once when the content view is
 * created, and each edit in either field records an analytics count after it is applied.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.AccountPasswordService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * 修改手机号码的类
 *
 */
public class PersonalInfoChangeMobileFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;
	private EditText changeMobilePutNewNum;
	private EditText changeMobilePutCode;
	private ViewGroup changeMobileCodeLayout;
	private TextView changeMobileCodeTimer;
	private TextView changeMobileGetCode;
	
	/**
	 * Replaced on every onResume, so a code request and a later submit share one instance only if
	 * the screen was not resumed in between.
	 */
	private AccountPasswordService accountPasswordService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_info_change_mobilenum, container, true);
		getViewObject();
		setInitView();
		registerListener();
		return view;
	}
	
	@Override
	public void onResume() {
		// Created here rather than on the get-code tap, so the submit guard passes even without a
		// prior code request. Resume comes before the screen can take clicks, so the get-code
		// branch finds it set.
		accountPasswordService = new AccountPasswordService();
		super.onResume();
	}
	
	private void getViewObject(){
		changeMobilePutNewNum = (EditText) view.findViewById(R.id.changeMobilePutNewNum);
		changeMobilePutCode = (EditText) view.findViewById(R.id.changeMobilePutCode);
		changeMobileCodeLayout = (ViewGroup) view.findViewById(R.id.changeMobileCodeLayout);
		changeMobileCodeTimer = (TextView) view.findViewById(R.id.changeMobileCodeTimer);
		changeMobileGetCode = (TextView) view.findViewById(R.id.changeMobileGetCode);
	}

	private void setInitView(){
		middleText.setText("修改手机号");
		rightText.setText("提交");
		leftImage.setVisibility(View.VISIBLE);
	}
	
	private void registerListener(){
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		changeMobileGetCode.setOnClickListener(this);
		changeMobilePutNewNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			// The count is recorded here, after the edit, whereas the name and email screens count
			// in beforeTextChanged.
			@Override
			public void afterTextChanged(Editable s) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PHONE_EDITTEXT_NEWPHONE);
			}
		});
		changeMobilePutCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PHONE_EDITTEXT_SECURITY_CODE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalInfoShowMobileFragment");
			break;
		case R.id.HeadRightView:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PHONE_BUTTON_COMMIT);
			commitMobileChange();
			break;
		case R.id.changeMobileGetCode:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PHONE_BUTTON_SECURITY_CODE);
			accountPasswordService.getModifyMobileCode(getActivity(),changeMobilePutNewNum,"bind",changeMobileCodeTimer,changeMobileGetCode);
			break;
		default:
			break;
		}
	}
	
	/**提交修改后的电话号码*/
	private void commitMobileChange(){
		if(accountPasswordService != null){
			// Among the string arguments only the third carries the typed number, and the others
			// are empty strings; the number and code EditTexts are also passed as views.
			accountPasswordService.updateUserInfo(this,changeMobilePutNewNum,changeMobilePutCode,"","",changeMobilePutNewNum.getText().toString(),"");
		}
	}
}
