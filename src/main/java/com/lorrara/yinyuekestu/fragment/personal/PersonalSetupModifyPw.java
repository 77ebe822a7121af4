/*
 * Lets the user change their password. Three fields collect the old password, the new password and
 * the confirmed new password. Their watchers count edits for analytics and show inline hints in
 * one shared error label. The confirm button runs checkPassWord, then hands the old and new values
 * to AccountPasswordService. The forget link instead swaps in a ResetPwFragment, and the header
 * back view pops back to the settings home entry.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.fragment.ResetPwFragment;
import com.lorrara.yinyuekestu.service.AccountPasswordService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

public class PersonalSetupModifyPw extends ContainerHeadFragment implements View.OnClickListener{

	/**
	 * Root returned by inflate; every findViewById in this class searches it, so it must be set
	 * before getViewObject runs.
	 */
	private View view;
	private FragmentActivity context;
	private EditText modifyPwPutOld;
	private TextView modifyPwGetOld;
	private TextView modifyPwErrorTip;
	private EditText modifyPwPutNew;
	private EditText modifyPwConfirmNew;
	private TextView modifyPwConfirmModifyBn;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// With attachToRoot true, inflate attaches the layout to container and returns container
		// itself, so view is the container and lookups search all of it.
		view = inflater.inflate(R.layout.personal_setup_modify_pw,container,true);
		// Views must be found before registerListener, which calls methods on each of them.
		getViewObject();
		registerListener();
		return view;
	}
	
	private void getViewObject(){
		context =this.getActivity();
		modifyPwPutOld = (EditText) view.findViewById(R.id.modifyPwPutOld);
		modifyPwGetOld = (TextView) view.findViewById(R.id.modifyPwGetOld);
		modifyPwErrorTip = (TextView) view.findViewById(R.id.modifyPwErrorTip);
		modifyPwPutNew = (EditText) view.findViewById(R.id.modifyPwPutNew);
		modifyPwConfirmNew = (EditText) view.findViewById(R.id.modifyPwConfirmNew);
		modifyPwConfirmModifyBn = (TextView) view.findViewById(R.id.modifyPwConfirmModifyBn);
	}
	
	private void registerListener(){
		
		// leftView and rightView are header views provided by the base class, so they exist before
		// this layout's own views are looked up.
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		modifyPwGetOld.setOnClickListener(this);
		modifyPwConfirmModifyBn.setOnClickListener(this);
		//用于统计输入
		modifyPwPutOld.addTextChangedListener(new TextWatcher() {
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
				// afterTextChanged fires after every edit, so typing one password logs one count
				// per keystroke, not one per field.
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PSD_EDITTEXT_OLDPSD);
			}
		});
		
		modifyPwPutNew.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs just before each edit to the new-password field, so the hint reflects the
				// old-password field as the user moves on. The checks run in order: empty first,
				// then Chinese characters; otherwise the label is hidden.
				String oldPsw = modifyPwPutOld.getText().toString();
				if(TextUtils.isEmpty(oldPsw)){
					modifyPwErrorTip.setVisibility(View.VISIBLE);
					modifyPwErrorTip.setText("*原密码不能为空");
					LogUtils.info("beforeTextChanged", "beforeTextChanged原密码为空", 0);
				}else if(VerifacationUtil.isContainChinese(oldPsw)){
					modifyPwErrorTip.setVisibility(View.VISIBLE);
					modifyPwErrorTip.setText("*原密码不能包含中文");
					LogUtils.info("beforeTextChanged", "原密码包含中文", 0);
				}else{
					modifyPwErrorTip.setVisibility(View.GONE);
					LogUtils.info("beforeTextChanged", "beforeTextChanged原密码不为空", 0);
				}
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PSD_EDITTEXT_NEWPSD);
			}
		});
		
		modifyPwConfirmNew.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Validates the new-password field, not the field being typed in, each time the
				// confirm field is about to change. Because both watchers write the same label, a
				// valid new password here hides an old-password hint set earlier.
				if(!VerifacationUtil.isPassword(modifyPwPutNew.getText().toString())){
					modifyPwErrorTip.setVisibility(View.VISIBLE);
					modifyPwErrorTip.setText("*新密码必须为6-16位数字或字母组成");
				}else{
					modifyPwErrorTip.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PSD_EDITTEXT_CONFIRMNEWPSD);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Header text and visibility are reapplied on every resume rather than once at creation.
		setInitView();
		initData();
	}
	
	/**
	 * 
	 * @Title: setInitView <BR>
	 * @Description: 设置页面初值<BR>
	 * void<BR>
	 */
	private void setInitView(){
		middleText.setText("修改密码");
		leftText.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
	}
	/**
	 * 
	 * @Title: initData <BR>
	 * @Description: 初始化页面<BR>
	 * void<BR>
	 */
	private void initData(){
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			// Leaves by popping toward the back-stack entry whose name contains the settings home
			// fragment's name.
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
		case R.id.modifyPwGetOld://获取密码
			//试图统计
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PSD_BUTTON_FORGETPSD);
			// The same page name is stored as the previous page and passed as both tags to
			// replaceFragmentByStack.
			super.setPre_PAGE("PersonalSetupModifyPw");
			BaseFragment resetPwFragment = new ResetPwFragment();
			super.replaceFragmentByStack(R.id.commonFragmentContain, resetPwFragment, "PersonalSetupModifyPw", "PersonalSetupModifyPw", false);
			break;
		case R.id.modifyPwConfirmModifyBn://确认修改
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PSD_BUTTON_COMMIT);
			modifyPw();
			break;

		default:
			break;
		}
	}
	
	private void modifyPw(){
		String oldPassWord = modifyPwPutOld.getText().toString();
		// Read from the confirm field; checkPassWord only returns true when it equals the
		// new-password field, so both hold the same text when it is used.
		String newPassWord = modifyPwConfirmNew.getText().toString();
		if(checkPassWord()){
			AccountPasswordService accountPasswordService = new AccountPasswordService();
			// Reached only when checkPassWord passes; the service receives the activity and both
			// strings.
			accountPasswordService.checkOldPassWord(getActivity(), oldPassWord, newPassWord);
		}
	}
	
	
	/**
	 * 
	 * @Title: checkPassWord <BR>
	 * @Description: 检查密码是否符合要求<BR>
	 * @return boolean<BR>
	 */
	private boolean checkPassWord(){
		// Starts false, so every failing branch returns false and only the matching branch sets it
		// true. For example, old "abc", new "123456", confirm "123457": all three are non-empty,
		// the strings differ, the mismatch hint shows and the method returns false.
		boolean isPassWord = false;
		// Only emptiness is checked here across all three fields. Length and character rules
		// appear only as watcher hints and are not enforced before submitting.
		if(!TextUtils.isEmpty(modifyPwPutOld.getText().toString()) 
				&& !TextUtils.isEmpty(modifyPwPutNew.getText().toString())
				&& !TextUtils.isEmpty(modifyPwConfirmNew.getText().toString())){
			if(!modifyPwPutNew.getText().toString().equals(modifyPwConfirmNew.getText().toString())){
				modifyPwErrorTip.setVisibility(View.VISIBLE);
				modifyPwErrorTip.setText("*两次密码输入不一致");
			}else{
				modifyPwErrorTip.setVisibility(View.GONE);
				isPassWord = true;
			}
		}else{
			modifyPwErrorTip.setVisibility(View.VISIBLE);
			modifyPwErrorTip.setText("*输入不能为空");
		}
		return isPassWord;
	}
}
