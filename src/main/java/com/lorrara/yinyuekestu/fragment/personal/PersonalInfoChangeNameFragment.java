/*
 * Lets the user edit their name. The right header "保存" reads the text box and, if it is non-empty,
 * sends the text to a new UserBasicInfoService through modifyStudentInfo; an empty box only shows
 * a short "输入不能为空" toast. Header text and listeners are set once when the content view is created,
 * and every change to the box records an analytics count.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.UserBasicInfoService;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * 修改名字的界面
 *
 */
public class PersonalInfoChangeNameFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;

	private EditText changeName;
	
	/**
	 * Built again on each non-empty save, so repeated taps each create their own service.
	 */
	private UserBasicInfoService userBasicInfoService;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_change_name, container, true);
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
		changeName = (EditText) view.findViewById(R.id.changeName);
	}	
	
	private void setInitView(){
		middleText.setText("修改姓名");
		rightText.setText("保存");
		leftText.setVisibility(View.GONE);
		leftImage.setVisibility(View.VISIBLE);
	}	
	
	private void registerListener(){
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		changeName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_NAME_EDITTEXT_NEWNAME);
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
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_NAME_BUTTON_COMMIT);
			commitNodifyName();
			break;
		default:
			break;
		}
	}
	
	/**
	 * TextUtils.isEmpty rejects only an empty string, so a name made of spaces such as "  " passes
	 * and is sent as typed.
	 */
	private void commitNodifyName(){
		String userName = changeName.getText().toString();
		if(TextUtils.isEmpty(userName)){
			ToastUtil.showMsgShort("输入不能为空");
		}else{
			userBasicInfoService = new UserBasicInfoService();
			// The name goes in the first argument, and the remaining parameters receive two empty
			// strings and two nulls.
			userBasicInfoService.modifyStudentInfo(this,userName, "", "", null,null);
		}
	}
}
