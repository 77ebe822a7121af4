/*
 * Two-button confirmation dialog using the head-less message layout. The caller provides text, two
 * labels, a Handler and a code. Pressing confirm posts that code as an empty message and closes
 * the dialog, while cancel just closes it. onCreate inflates the layout, dims the window behind,
 * binds the content view and both buttons, fills their texts and then registers one shared click
 * listener.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;

@SuppressWarnings("unused")
public class CommonMessageDialogNoHead extends Dialog {
	private Handler handler;
	private String message;
	private String cancelText;
	private String confirmText;
	private Context context;
	private TextView messageDialogContent;
	private TextView twoTextCancel;
	private TextView twoTextConfirm;
	private View view;
	private int what;

	public CommonMessageDialogNoHead(Context context) {
		super(context);
	}

	/**
	 * Like the one-argument constructor, this leaves handler, the texts and what unset; only the
	 * six-argument form fills them.
	 */
	public CommonMessageDialogNoHead(Context context, int theme) {
		super(context, theme);
	}

	public CommonMessageDialogNoHead(Context context, Handler handler,
			String message, String cancelText, String confrimText, int what) {
		super(context, R.style.FullscreenDialog);
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.cancelText = cancelText;
		this.confirmText = confrimText;
		this.what = what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_message_dialog_nohead);
		// The 0.8 dim amount applies only together with FLAG_DIM_BEHIND, added two steps later.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = 0.8f;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// 初始化界面控件
		this.getViewObject();
		this.setInitView();
		// 初始化界面控件的事件
		this.registerListener();
	}

	private void registerListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		twoTextCancel.setOnClickListener(myOnClickListener);
		twoTextConfirm.setOnClickListener(myOnClickListener);
	}

	private void getViewObject() {
		messageDialogContent = (TextView) findViewById(R.id.messageDialogContent);
		twoTextCancel = (TextView) findViewById(R.id.two_text_cancel);
		twoTextConfirm = (TextView) findViewById(R.id.two_text_confirm);
	}

	private void setInitView() {
		// Runs after getViewObject has found the views in common_message_dialog_nohead, whose ids
		// match those used by the headed variant.
		messageDialogContent.setText(message);
		twoTextCancel.setText(cancelText);
		twoTextConfirm.setText(confirmText);
	}

	/**
	 * 按钮的监听器
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An id matching neither button falls through the switch and nothing happens.
			switch (v.getId()) {
			case R.id.two_text_cancel:
				dismiss();
				break;
			case R.id.two_text_confirm:
				// The code goes out before dismiss, with no object or arguments, so the caller
				// tells dialogs apart only by what.
				handler.sendEmptyMessage(what);
				dismiss();
				break;
			}
		}

	}
}
