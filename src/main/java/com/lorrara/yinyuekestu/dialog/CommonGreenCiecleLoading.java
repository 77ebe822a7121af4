/*
 * Loading dialog that spins a green circle image by starting a view animation every time it is
 * shown.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lorrara.yinyuekestu.R;

/**
 * 我的课程界面初始化时用来加载界面的dialog
 * 
 *
 */
@SuppressWarnings("unused")
public class CommonGreenCiecleLoading extends Dialog {
	private Context context;
	private ImageView loadingImageView;

	private Animation anim;

	public CommonGreenCiecleLoading(Context context) {
		super(context, R.style.PromptDialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(
				R.layout.common_loading_green, null);
		setContentView(view);
		loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);
	}

	@Override
	public void show() {
		// On the first show, super.show() runs onCreate, which binds loadingImageView, so the
		// animation must be attached after this call. A fresh Animation is loaded and started on
		// every show.
		super.show();
		anim = AnimationUtils.loadAnimation(context,
				R.anim.common_loading_green_circle_animation);
		loadingImageView.setAnimation(anim);
		anim.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
