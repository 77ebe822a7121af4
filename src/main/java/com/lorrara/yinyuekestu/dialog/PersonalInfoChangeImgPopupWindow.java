/*
 * Bottom sheet, as wide as the screen, offering to take a photo, pick a picture or cancel. It dims
 * the Activity while it exists. The constructor inflates the layout, binds the three options with
 * this class as their listener and sizes and styles the window. It also lowers the Activity's
 * alpha to 0.5 at once, before anything is shown. Any click dismisses, which restores alpha to 1.
 * The camera and picture options then call GetPictureUtils with the stored path.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;
import com.lorrara.yinyuekestu.util.GetPictureUtils;

@SuppressWarnings("deprecation")
public class PersonalInfoChangeImgPopupWindow extends PopupWindow implements
		View.OnClickListener {
	private TextView persinalInfoChangePhototake;
	private TextView persinalInfoChangePhotoSelect;
	private TextView persinalInfoChangePhotoCancel;
	private String photoName;
	private Activity context;
	private View view;
	@SuppressWarnings("unused")
	private PersonalInfoHomeFragment fragment;
	/**
	 * Path passed unchanged to GetPictureUtils for either the camera or the picture option.
	 */
	private String mPath;
	private GetPictureUtils mPictureUtils;

	/**
	 * 实例化控件
	 * 
	 * @param context
	 */
	public PersonalInfoChangeImgPopupWindow(Activity context,
			PersonalInfoHomeFragment fragment, String mPath,
			GetPictureUtils mPictureUtils) {
		this.context = context;
		this.mPath = mPath;
		this.mPictureUtils = mPictureUtils;
		LayoutInflater inflater = (LayoutInflater) LorraRaSApplication.getInstance()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.personal_info_change_photo, null);
		this.setContentView(view);
		// 初始化页面中的控件
		this.getViewObject(view);
		// 设置监听事件
		this.persinalInfoChangePhototake.setOnClickListener(this);
		this.persinalInfoChangePhotoSelect.setOnClickListener(this);
		// All three options use this object's onClick; cancel needs no case because every click
		// dismisses first.
		this.persinalInfoChangePhotoCancel.setOnClickListener(this);
		// 获取窗口的高度
		@SuppressWarnings("unused")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		// 获取窗口的真实宽度
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 点击弹出窗体外部范围，弹出窗体也会收回去
		this.setOutsideTouchable(true);
		// 更新
		this.update();
		// 实例化一个ColorDrawable颜色对象
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 添加弹出动画
		this.setAnimationStyle(R.style.PhotoPoPupAnim);
		// 设置背景透明度
		PersonalInfoChangeImgPopupWindow.backgroundAlpha(0.5f, context);
	}

	private void getViewObject(View view) {
		this.persinalInfoChangePhototake = (TextView) view
				.findViewById(R.id.persinalInfoChangePhototake);
		this.persinalInfoChangePhotoSelect = (TextView) view
				.findViewById(R.id.persinalInfoChangePhotoSelect);
		this.persinalInfoChangePhotoCancel = (TextView) view
				.findViewById(R.id.persinalInfoChangePhotoCancel);
	}

	/**
	 * 在底部显示popupwindow，已显示时则关闭
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// Anchored to the bottom centre of the window holding parent, with no offset; a second
			// call while showing closes it instead.
			this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else {
			this.dismiss();
		}
	}

	/**
	 * 设置背景透明度
	 * 
	 * @param bgAlpha
	 * @param activity
	 */
	public static void backgroundAlpha(float bgAlpha, Activity activity) {
		// Changes the alpha of the whole Activity window, where 1 is opaque, so the popup appears
		// over a faded screen.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View paramView) {
		// Dismissing first restores the Activity's alpha before the camera or gallery request
		// starts.
		this.dismiss();
		switch (paramView.getId()) {
		case R.id.persinalInfoChangePhototake:
			// Both calls take mPath, so the result is expected at the path given to the
			// constructor.
			mPictureUtils.getPhotoFromCamera(this.mPath);
			break;
		case R.id.persinalInfoChangePhotoSelect:
			mPictureUtils.getPhotoFromPicture(this.mPath);
			break;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Restores full opacity every time the popup closes, whether by button, outside touch or
		// showPopupWindow.
		backgroundAlpha(1f, context);
	}

}
