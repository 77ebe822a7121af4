/*
 * Lets the user change their email address with a verification code. Tapping the get-code text
 * creates an AccountPasswordService and asks it for a "bind" code for the typed address, handing
 * over the timer and get-code views. Tapping the right header "提交" then sends the typed address
 * and code through that same instance. Header setup and listeners are done once in
 * onCreateContent, and every text change in either field records an analytics count before the
 * change is applied.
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
 * 修改邮箱的页面
 *
 */
public class PersonalInfoChangeEmailFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;

	private TextView changeEmaiCodeTimer;
	private EditText changeEmaiEdit;
	private EditText changeEmaiPutCode;
	private TextView changeEmaiGetCode;
	private ViewGroup changeEmaiCodeLayout;

	/**
	 * Shared between the get-code tap and the submit; it is null until the first code request.
	 */
	private AccountPasswordService accountPasswordService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_info_change_emai, container, true);
		getViewObject();
		setInitView();
		registerListener();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void getViewObject(){
		changeEmaiEdit = (EditText) view.findViewById(R.id.personalInfoChangeEmaiEdit);
		changeEmaiPutCode = (EditText) view.findViewById(R.id.personalInfoChangeEmaiPutCode);
		changeEmaiGetCode = (TextView) view.findViewById(R.id.personalInfoChangeEmaiGetCode);
		changeEmaiCodeLayout = (ViewGroup) view.findViewById(R.id.personalInfoChangeEmaiCodeLayout);
		changeEmaiCodeTimer = (TextView) view.findViewById(R.id.personalInfoChangeEmaiCodeTimer);
	}	
	
	private void setInitView(){
		middleText.setText("修改邮箱");
		rightText.setText("提交");
		leftText.setVisibility(View.GONE);
		leftImage.setVisibility(View.VISIBLE);
	}	
	
	private void registerListener(){
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		changeEmaiGetCode.setOnClickListener(this);
		// beforeTextChanged fires before each edit, so one count is recorded per change, including
		// changes made by setText.
		changeEmaiEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_EMAIL_EDITTEXT_NEWEMAIL);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		changeEmaiPutCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_EMAIL_EDITTEXT_SECURITY_CODE);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalInfoHomeFragment");
			break;
		case R.id.HeadRightView:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_EMAIL_BUTTON_COMMIT);
			commitEmailChange();
			break;
		case R.id.personalInfoChangeEmaiGetCode:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_EMAIL_BUTTON_SECURITY_CODE);
			// Each tap builds a fresh service, discarding the earlier one, and commitEmailChange
			// always uses the latest instance.
			accountPasswordService = new AccountPasswordService();
			accountPasswordService.getModifyEmailCode(getActivity(),changeEmaiEdit,"bind",changeEmaiCodeTimer,changeEmaiGetCode);
			break;
		default:
			break;
		}
	}
	
	/**提交修改后的邮箱*/
	private void commitEmailChange(){
		// Submitting before any code has been requested is ignored without feedback, because the
		// service does not exist yet.
		if(accountPasswordService != null){
			// Among the four string arguments only the second carries the typed email, and the
			// rest are empty strings; the email and code EditTexts themselves are also passed as
			// views.
			accountPasswordService.updateUserInfo(this,changeEmaiEdit,changeEmaiPutCode,"",changeEmaiEdit.getText().toString(),"","");
		}
	}
}
