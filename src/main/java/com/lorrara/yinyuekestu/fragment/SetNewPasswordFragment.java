/*
 * Shows two password fields once an SMS check has passed, validates them and submits the new
 * password. onCreateContent inflates the layout, looks up the views and wires the listeners.
 * onResume then focuses the first field, records the previous page name and creates the
 * AccountPasswordService, so the commit path relies on onResume having run. The commit button runs
 * checkNewPw, which either shows one error in seNewPWErrorTip or returns true, and only then calls
 * resetSecret. Text watchers report analytics counts, and the confirm field also shows the format
 * hint as the user types.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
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
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.AccountPasswordService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

/**
 * @ClassName: SetNewPasswordFragment
 * @Description:短信达验证成功重新设置新密码
 */
public class SetNewPasswordFragment extends ContainerHeadFragment implements View.OnClickListener {

	private FragmentActivity context;
	private View view;
	
	private TextView seNewPWErrorTip;
	/** 设置新密码 **/
	private TextView seNewPWPutNewCommit;
	/** 输入密码 **/
	private EditText seNewPWPutNew;
	/** 确认新密码 **/
	private EditText seNewPWPutNewConfirm;
	/**
	 * Filled from getPre_PAGE() on each onResume; the header back control pops the back stack to
	 * an entry whose name contains this value.
	 */
	private String preFragmentName;
	/**
	 * Recreated on every onResume and null before the first one, so commitNewPw can only run after
	 * the fragment has resumed.
	 */
	private AccountPasswordService accountPasswordService;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, inflate adds the layout to container and returns container
		// itself, so view and every later findViewById search start from container.
		view = inflater.inflate(R.layout.login_set_newpassword, container, true);
		getViewObject();
		// Must come after getViewObject, because the listeners are attached to the fields that
		// call looks up.
		registerListener();
		return view;
	}

	private void getViewObject() {
		context = getActivity();
		seNewPWPutNew = (EditText) view.findViewById(R.id.seNewPWPutNew);
		seNewPWPutNewConfirm = (EditText) view.findViewById(R.id.seNewPWPutNewConfirm);
		seNewPWErrorTip = (TextView) view.findViewById(R.id.seNewPWErrorTip);
		seNewPWPutNewCommit = (TextView) view.findViewById(R.id.seNewPWPutNewCommit);
	}

	private void registerListener() {
		// leftView comes from the ContainerHeadFragment header and is routed to onClick through
		// the HeadLeftView id.
		leftView.setOnClickListener(this);
		seNewPWPutNewCommit.setOnClickListener(this);
		seNewPWPutNew.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs once per edit, so typing three characters reports three counts.
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_NEW_PSD_EDITTEXT_NEW_PSD);
			}
		});
		seNewPWPutNewConfirm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				// Runs just before each edit to the confirm field and checks the new-password
				// field rather than the confirm text. If VerifacationUtil.isPassword rejects the
				// first field, the hint appears on the first keystroke in the confirm field;
				// otherwise the hint is hidden.
				if (!VerifacationUtil.isPassword(seNewPWPutNew.getText().toString())) {
					seNewPWErrorTip.setVisibility(View.VISIBLE);
					seNewPWErrorTip.setText("*新密码必须为6-16位数字或字母组成");
				}else{
					seNewPWErrorTip.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_NEW_PSD_EDITTEXT_CONFIRM_NEW_PSD);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Focus moves back to the first field on every resume, not only the first one.
		seNewPWPutNew.requestFocus();
		preFragmentName = getPre_PAGE();
		accountPasswordService = new AccountPasswordService();
		setInitView();
	}

	private void setInitView() {
		// Sets the header title to "SMS verification login" and hides the left text, the right
		// view and the header line.
		middleText.setText("短信验证登录");
		leftText.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		common_head_line.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain(preFragmentName);
			break;
		case R.id.seNewPWPutNewCommit:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.SETTING_NEW_PSD_BUTTON_COMMIT);
			commitNewPw();
			break;
		default:
			break;
		}
	}

	private void commitNewPw() {
		if (checkNewPw()) {
			// Sends the confirm field's text, which checkNewPw has just found equal to the first
			// field; the true flag is passed through as given.
			accountPasswordService.resetSecret(getActivity(), seNewPWPutNewConfirm.getText().toString(), true);
		}
	}

	/**
	 * Returns true only when both fields are non-empty, equal and of the 6-16 letters or digits
	 * format.
	 */
	private boolean checkNewPw() {

		// Checks run in this order: empty, then mismatch, then format. For example, "abc" and
		// "abd" show the mismatch message, while "abc" and "abc" reach the format check.
		if (!TextUtils.isEmpty(seNewPWPutNew.getText().toString()) && !TextUtils.isEmpty(seNewPWPutNewConfirm.getText().toString())) {

			if (!seNewPWPutNew.getText().toString().equals(seNewPWPutNewConfirm.getText().toString())) {
				seNewPWErrorTip.setVisibility(View.VISIBLE);
				seNewPWErrorTip.setText("*两次密码输入不一致");
			} else if (!VerifacationUtil.isPassword(seNewPWPutNew.getText().toString())) {
				seNewPWErrorTip.setVisibility(View.VISIBLE);
				seNewPWErrorTip.setText("*新密码必须为6-16位数字或字母组成");
			} else {
				seNewPWErrorTip.setVisibility(View.GONE);
				return true;
			}
		} else {
			seNewPWErrorTip.setVisibility(View.VISIBLE);
			seNewPWErrorTip.setText("*输入不能为空");
		}
		// Reached for every failing case, and the tip has already been made visible with that
		// case's message.
		return false;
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
