/*
 * Small popup, anchored beside a view, that offers to cancel a course. The constructor inflates
 * the layout through the application's inflater, binds the close image and the confirm text,
 * registers this class as their listener and fixes size, focus, transparent background and slide
 * animation. showPopupWindow toggles it. Any click closes it first. Confirm then stores cid in
 * GlobalMap and opens a CommonMessageLeftConfirmDialog, which posts Keys.CANCEL_COURSE to the same
 * Handler only if the user confirms again.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Keys;

@SuppressWarnings("deprecation")
public class CurriculumSchedulePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private Activity context;
	private View view;
	private ImageView curriculumSchedulPopoCancel;
	private TextView curriculumSchedulPopoConfirm;
	private String cid;

	private Handler handler;

	/**
	 * 实例化控件
	 * 
	 * @param context
	 */
	public CurriculumSchedulePopupWindow(Activity context, String cid,
			Handler handler) {
		this.handler = handler;
		this.cid = cid;
		this.context = context;
		// The inflater comes from the application object rather than the Activity.
		LayoutInflater inflater = (LayoutInflater) LorraRaSApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.curriculum_schedule_cancel_pop, null);
		this.setContentView(view);
		this.getObjectView();
		this.registerListener();
		this.setPopupWindow();
	}

	private void setPopupWindow() {
		@SuppressWarnings("unused")
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		@SuppressWarnings("unused")
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的宽
		this.setWidth(370);
		// 设置弹出窗体的高
		this.setHeight(65);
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
		this.setAnimationStyle(R.style.PopupAnimationRightInRightOut);
	}

	/**
	 * 获取界面控件
	 */
	private void getObjectView() {
		curriculumSchedulPopoCancel = (ImageView) this.view
				.findViewById(R.id.curriculumSchedulPopoCancel);
		curriculumSchedulPopoConfirm = (TextView) this.view
				.findViewById(R.id.curriculumSchedulPopoConfirm);
	}

	/**
	 * 控件的监听事件
	 */
	private void registerListener() {
		this.curriculumSchedulPopoCancel.setOnClickListener(this);
		curriculumSchedulPopoConfirm.setOnClickListener(this);
	}

	/**
	 * 显示popupwindow，已显示时则关闭
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// The offsets shift it 210 pixels left and 62 up from the anchor's bottom-left corner,
			// placing it roughly level with the anchor.
			this.showAsDropDown(parent, -210, -62);
		} else {
			this.dismiss();
		}
	}

	public void onClick(View paramView) {
		// Dismissing before the switch means the close image needs no case of its own.
		this.dismiss();
		switch (paramView.getId()) {
		case R.id.curriculumSchedulPopoConfirm:
			// The course id goes into GlobalMap under "cancel_ourse_id" before the dialog opens,
			// because the dialog's message carries only the code.
			GlobalMap.putValue("cancel_ourse_id", cid);
			// The Activity serves as the dialog's context, and the caller's Handler receives
			// CANCEL_COURSE only when the dialog's confirm button is pressed.
			new CommonMessageLeftConfirmDialog(this.context, this.handler,
					"您确认要取消该课程？", "放弃", "确认", Keys.CANCEL_COURSE)
					.show();
			break;
		}
	}

	/**
	 * Sets the alpha of the given Activity's whole window, from 0 to 1; nothing in this class
	 * calls it.
	 */
	public static void backgroundAlpha(float bgAlpha, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
