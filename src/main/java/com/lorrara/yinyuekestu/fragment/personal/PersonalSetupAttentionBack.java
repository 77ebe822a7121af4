/*
 * Collects a feedback message and submits it once the user confirms. onCreateContent inflates the
 * layout and wires the header buttons and the text field, and onResume resets the header text each
 * time the page comes back. Tapping the right header button copies the text into suggestionContent
 * and, if it is not empty, opens a confirm dialog that is given this fragment's handler. A what 1
 * message on that handler sends the stored text through CommitSuggestionService.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lorrara.yinyuekestu.dialog.CommonMessageLeftConfirmDialog;
import com.lorrara.yinyuekestu.service.CommitSuggestionService;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

// 意见反馈
public class PersonalSetupAttentionBack extends ContainerHeadFragment implements View.OnClickListener{

	private View view;
	private EditText setupPutSuggettion;
	/**
	 * Filled when submit is tapped and read later by the handler, so the text sent is what the
	 * field held when the dialog opened, not any later edit.
	 */
	private String suggestionContent;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, inflate returns container rather than the new layout, so view is
		// the container and findViewById searches its other children too.
		view = inflater.inflate(R.layout.personal_setup_suggetback, container, true);
		getViewObject();
		registerListener();
		return view;
	}
	
	private void getViewObject() {
		setupPutSuggettion = (EditText) view.findViewById(R.id.setupPutSuggettion);
	}
	
	private void registerListener() {
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		setupPutSuggettion.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so this counts each keystroke or paste, not one event per
				// message.
				UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.ATTENTION_BACK_EDITTEXT);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setInitView();
		initData();
	}

	private void setInitView() {
		middleText.setText("意见反馈");
		leftText.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setText("提交");
	}
	
	private void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalSetupHomeFragment");
			break;
		case R.id.HeadRightView:		// 提交
            suggestionContent = setupPutSuggettion.getText().toString();
            if (TextUtils.isEmpty(suggestionContent)){
                ToastUtil.showMsgShort("输入不能为空");
            } else {
                new CommonMessageLeftConfirmDialog(getActivity(), handler, "确认提交该内容？", "放弃", "确认", 1).show();
            }
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built with no Looper argument, so it runs on the Looper of the thread that creates this
	 * fragment.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://提交
                commitSuggestion(suggestionContent);
				break;

			default:
				break;
			}
		};
	};

	private void commitSuggestion(String suggestionContent){
        UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.ATTENTION_BACK_COMMIT);
        CommitSuggestionService service = new CommitSuggestionService();
        service.commitSuggesttion(this, suggestionContent);
    }
}
