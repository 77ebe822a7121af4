/*
 * Confirmation dialog whose confirm button, per its layout name, sits on the left. It shows a
 * message with two caller-labelled buttons on a dimmed, full-screen window. The dialog itself is
 * the click listener. Confirm posts the caller's what code to the Handler as an empty message and
 * closes; cancel only closes. onCreate runs view lookup, text setup and listener registration in
 * that order, since each step needs the fields the one before sets.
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

/**
 * 消息界面Dialog
 * 
 *
 */
public class CommonMessageLeftConfirmDialog extends Dialog implements
		View.OnClickListener {

	private String message;
	private String cancelText;
	private String confirmText;

	private TextView commonMesaageContent;
	private TextView commonMesaageConfirm;
	private TextView commonMessageCancel;

	private Context context;
	private Handler handler;
	private int what;

	public CommonMessageLeftConfirmDialog(Context context) {
		super(context);
	}

	/**
	 * Leaves handler, texts and what unset; only the six-argument constructor provides what
	 * onClick and setInitView use.
	 */
	public CommonMessageLeftConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public CommonMessageLeftConfirmDialog(Context context, Handler handler,
			String message, String cancelText, String confirmText, int what) {
		super(context, R.style.FullscreenDialog);
		this.context = context;
		this.handler = handler;
		this.message = message;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
		this.what = what;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_message_left_confirm_dialog);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// The 0.8 dim takes effect because FLAG_DIM_BEHIND is added right after the attributes are
		// set.
		lp.dimAmount = 0.8f;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getViewObject();
		this.setInitView();
		this.registerListener();
	}

	private void getViewObject() {
		commonMesaageContent = (TextView) findViewById(R.id.commonMesaageContent);
		commonMesaageConfirm = (TextView) findViewById(R.id.commonMesaageConfirm);
		commonMessageCancel = (TextView) findViewById(R.id.commonMessageCancel);
	}

	private void setInitView() {
		commonMesaageContent.setText(this.message);
		commonMesaageConfirm.setText(this.confirmText);
		commonMessageCancel.setText(this.cancelText);
	}

	/**
	 * 按钮的监听器
	 *
	 */
	private void registerListener() {
		// Both buttons route to this dialog's own onClick, which tells them apart by view id.
		commonMesaageConfirm.setOnClickListener(this);
		commonMessageCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonMesaageConfirm:
			// Sends only the code, then closes the dialog.
			handler.sendEmptyMessage(what);
			dismiss();
			break;
		case R.id.commonMessageCancel:
			dismiss();
			break;
		}

	}

}
