/*
 * Shows a full-screen, dimmed dialog whose star bars rate a teacher, and hands the scores to the
 * caller's Handler. Each bar's stars become a one-decimal score out of ten. onCreate binds the
 * views, hides the classroom row and wires every bar to onRatingChanged and both buttons to
 * MyClickListener. Ratings overwrite string fields that start at "0". On confirm the listener
 * packs them with the two ids into a ProgressAndStatus, sends it with code Keys.ASSESS_TEAC_COURSE
 * and closes the dialog.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.text.DecimalFormat;

/**
 * 评价老师的dialog
 * 
 *
 */
public class AssessTeacDialog extends Dialog implements
		RatingBar.OnRatingBarChangeListener {
	private final String TAG = "AssessTeacDialog";
	private Handler handler;
	private int tUid;
	private int cUid;
	private TextView statusText;
	private TextView curriculumSchedulCancel;
	private TextView curriculumSchedulConfirm;
	private RatingBar assessPunctualBar;
	private RatingBar assessSpecialBar;
	private RatingBar assessTeachingBar;
	private ViewGroup assessClassRoomLay;
	private RatingBar assessClassRoomBar;
	private TextView assessPunctualNum;

	private TextView assessSpecialNum;
	private TextView assessTeachingNum;
	private TextView assessClassRoomNum;
	/**
	 * Scores kept as formatted strings; each stays "0" until its bar moves, so confirming without
	 * touching a bar sends "0" for it.
	 */
	private String punctualProgress = "0";
	private String specialProgress = "0";
	private String teachingProgress = "0";
	private String classRoomProgress = "0";
	/**
	 * The single Message this dialog sends; it is obtained when the views are bound and filled
	 * only by the confirm click.
	 */
	private Message message;

	public AssessTeacDialog(Context context, Handler handler, int tUid,
			int cUid, TextView statusText) {
		super(context, R.style.FullscreenDialog);
		this.handler = handler;
		this.tUid = tUid;
		this.cUid = cUid;
		// statusText is not shown here; it is only carried to the Handler inside ProgressAndStatus
		// so the receiver has that view.
		this.statusText = statusText;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.curriculum_schedule__assess_dialog);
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

	/**
	 * 初始化界面控件
	 */
	private void getViewObject() {
		message = Message.obtain();
		assessPunctualBar = (RatingBar) findViewById(R.id.assessPunctualRatingBar);
		assessSpecialBar = (RatingBar) findViewById(R.id.assessSpecialRatingBar);
		assessTeachingBar = (RatingBar) findViewById(R.id.assessTeachingRatingBar);
		assessClassRoomLay = (ViewGroup) findViewById(R.id.assessClassRoomLay);
		assessClassRoomBar = (RatingBar) findViewById(R.id.assessClassRoomRatingBar);
		curriculumSchedulCancel = (TextView) findViewById(R.id.curriculumSchedulCancel);
		curriculumSchedulConfirm = (TextView) findViewById(R.id.curriculumSchedulConfirm);
	}

	/**
	 * 设置界面上的值
	 */
	private void setInitView() {
		// 隐藏课堂评价一栏
		assessClassRoomLay.setVisibility(View.GONE);
	}

	/**
	 * 初始化界面控件的事件
	 */
	private void registerListener() {
		MyClickListener myClickListener = new MyClickListener();
		curriculumSchedulCancel.setOnClickListener(myClickListener);
		curriculumSchedulConfirm.setOnClickListener(myClickListener);
		assessPunctualBar.setOnRatingBarChangeListener(this);
		assessSpecialBar.setOnRatingBarChangeListener(this);
		assessTeachingBar.setOnRatingBarChangeListener(this);
		// The classroom bar gets the listener too, but onRatingChanged stores nothing for its id.
		assessClassRoomBar.setOnRatingBarChangeListener(this);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		int startNum = ratingBar.getNumStars();
		DecimalFormat df = new DecimalFormat("########.0");
		// 10 / startNum is integer division, so the factor is whole. With 5 stars it is 2, and a
		// rating of 3.5 gives 7.0. With 3 stars it is 3, so a full rating gives 9.0. A bar with 0
		// stars throws ArithmeticException here. The pattern forces one decimal but no integer
		// digit, so 7 formats as "7.0" and 0 as ".0".
		String progressStr = df.format(10 / startNum * rating);
		LogUtils.info(TAG, "startNum: " + startNum, 0);
		LogUtils.info(TAG, "rating: " + rating, 0);
		// The bar's id picks the field to update; any other id, including the classroom bar's,
		// falls to default and changes nothing.
		switch (ratingBar.getId()) {
			case R.id.assessPunctualRatingBar:
				punctualProgress = progressStr;
				break;
			case R.id.assessSpecialRatingBar:
				specialProgress = progressStr;
				break;
			case R.id.assessTeachingRatingBar:
				teachingProgress = progressStr;
				break;
			default:
				break;
		}

	}

	/**
	 * Payload of the confirm message: the string array in fixed order, plus the status TextView
	 * passed to the constructor.
	 */
	public class ProgressAndStatus {

		private String[] progresses;
		private TextView statusText;

		public ProgressAndStatus(String[] strings, TextView statusText) {
			this.progresses = strings;
			this.statusText = statusText;
		}

		public String[] getProgresses() {
			return this.progresses;
		}

		public TextView getStatusText() {
			return this.statusText;
		}
	}

	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.curriculumSchedulCancel:
					dismiss();
					break;
				case R.id.curriculumSchedulConfirm:
					// The index order is what the receiver relies on: 0 punctual, 1 special, 2
					// teaching score, 3 tUid, 4 cUid, with the ids as decimal strings. The
					// classroom score is not included.
					String[] progresses = new String[5];
					progresses[0] = punctualProgress;
					progresses[1] = specialProgress;
					progresses[2] = teachingProgress;
					progresses[3] = String.valueOf(tUid);
					progresses[4] = String.valueOf(cUid);
					message.obj = new ProgressAndStatus(progresses, statusText);
					message.what = Keys.ASSESS_TEAC_COURSE;
					// Cancel only closes the dialog, while confirm sends first and then closes, so
					// each confirm click delivers the message once.
					handler.sendMessage(message);
					dismiss();
					break;
				default:
					break;
			}
		}

	}

}
