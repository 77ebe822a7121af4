/*
 * Blocking wait dialog that plays the frame animation set as the background of its image.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorrara.yinyuekestu.R;

/**
 * 等待Dialog
 * 
 *
 */
public class LoadingDialog extends Dialog {

	private Context context;

	public LoadingDialog(Context context) {
		super(context, R.style.PromptDialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_loading, null);
		this.setContentView(view);
		ImageView loadingImageView = (ImageView) view
				.findViewById(R.id.loadingImageView);
		// The background must be an AnimationDrawable, or this cast throws; start runs it once the
		// content view is set.
		AnimationDrawable animation = (AnimationDrawable) loadingImageView
				.getBackground();
		animation.start();

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The context is dropped on dismiss, so the Dialog keeps no reference to the caller here.
		context = null;
	}
}
