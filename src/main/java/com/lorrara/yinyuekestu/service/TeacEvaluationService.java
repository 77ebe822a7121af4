/*
 * Submits a student's assessment of a teacher, and fetches and shows a teacher's combined
 * assessment, through two StuHttpApi calls that both read the access token from GlobalMap when
 * called. Each call reports back through a HttpUtils.OnConnectionListerner that logs every
 * callback and parses successful JSON into CommentResult with fastjson. A parsed result with a
 * null getError() counts as success. commitAssess then hides the caller's TextView.
 * getAssessContent hands the result to setEvalucationShow, which switches between the "no
 * assessment" text and the assessment layout and fills in the numbers and round bars.
 */
package com.lorrara.yinyuekestu.service;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.CommentResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.view.RoundProgressBar;

public class TeacEvaluationService {

	private final String TAG = "TeacEvaluationService";

	/**
	 * Taken once when the service is built and passed as the context of every StuHttpApi request.
	 */
	private final LorraRaSApplication context = LorraRaSApplication
			.getInstance();

	/**
	 * 提交学生对老师的评论
	 * 
	 * @param assess
	 *            需要评价的内容
	 * @param evaua
	 *            提交成功后隐藏的TextView
	 */
	public void commitAssess(String[] assess, final TextView evaua) {
		// The array needs at least five entries in this fixed order: three scores, then the
		// teacher uid, then cUid. A shorter array throws ArrayIndexOutOfBoundsException before any
		// request is sent.
		String assessPunctual = assess[0];
		String assessSpecial = assess[1];
		String assessTeaching = assess[2];
		String tUid = assess[3];
		String cUid = assess[4];
		// The scores go to the server unchanged as strings. The token is looked up at call time,
		// so it must already be stored in GlobalMap.
		StuHttpApi.addComment(context,
				(String) GlobalMap.getValue("access_token", false), tUid,
				cUid, assessPunctual, assessSpecial, assessTeaching, "",
				new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String json) {
						LogUtils.info(TAG, "提交评论->" + "连接成功的返回: " + json,
								0);
						CommentResult result = JSON.parseObject(json,
								CommentResult.class);
						// A null parse result matches neither branch, so the user sees no message.
						if (null != result && null == result.getError()) {
							ToastUtil.showMsgShort("评价成功");
							// GONE also frees the view's layout space, so the surrounding layout
							// closes the gap.
							evaua.setVisibility(View.GONE);
						} else if (null != result && null != result.getError()) {
							// The server's error text is shown as is, and the TextView stays
							// visible.
							ToastUtil.showMsgShort("error: " + result.getError());
						}
					}

					@Override
					public void onFailConnection(String error, int satusCode) {
						LogUtils.info(TAG, "提交评论->" + "连接错误: " + error + " "
								+ "连接错误状态码： " + satusCode, 0);
						ToastUtil.showMsgShort("连接错误: " + error + " "
								+ "连接错误状态码： " + satusCode);
					}

					@Override
					public void isConnection(boolean flag, String type) {
						LogUtils.info(TAG, "提交评论->" + "是否连接: " + flag + " "
								+ "连接类型： " + type, 0);
						// A true flag is only logged; only a false flag gives the user a toast.
						if (!flag) {
							ToastUtil.showMsgShort("网络连接失败");
						}
					}
				});
	}

	/**
	 * 获取评论内容并设置到控件上
	 * 
	 * @param tuid
	 *            老师uid
	 * @param teaInfoGetAssessValue
	 *            显示综合评价数值的TextView
	 * @param teaInfoGetAssessDiffrent
	 *            显示在同行百分比的TextView
	 * @param assessPunctualBar
	 *            按时上下课(小圆盘)
	 * @param assessSpecialBar
	 *            专业技能(小圆盘)
	 * @param assessTeachingBar
	 *            教学态度(小圆盘)
	 * @param assessClassRoomBar
	 *            课堂环境(小圆盘)
	 * @param assessPunctualNum
	 *            按时上下课分数
	 * @param assessSpecialNum
	 *            专业技能分数
	 * @param assessTeachingNum
	 *            教学态度分数
	 * @param assessClassRoomNum
	 *            课堂环境分数
	 * @param teaInfoNoAssess
	 *            未评价
	 * @param teaInfoHasAssessLay
	 *            评论布局
	 */
	public void getAssessContent(String tuid, final TextView teaInfoGetAssessValue,
			final TextView teaInfoGetAssessDiffrent, final RoundProgressBar assessPunctualBar,
			final RoundProgressBar assessSpecialBar, final RoundProgressBar assessTeachingBar,
			final RoundProgressBar assessClassRoomBar, final TextView assessPunctualNum,
			final TextView assessSpecialNum, final TextView assessTeachingNum,
			final TextView assessClassRoomNum, final TextView teaInfoNoAssess,
			final ViewGroup teaInfoHasAssessLay) {
		StuHttpApi.getCommentDetail(context, tuid,
				(String) GlobalMap.getValue("access_token", false),
				new HttpUtils.OnConnectionListerner() {

			@Override
			public void isConnection(boolean flag, String type) {
				LogUtils.info(TAG, "获取某老师的评论详情->" + "是否连接: " + flag + " "
						+ "连接类型： " + type, 0);
				if (!flag) {
					ToastUtil.showMsgShort("网络连接失败");
				}
			}

			@Override
			public void onFailConnection(String error, int satusCode) {
				LogUtils.info(TAG, "获取某老师的评论详情->" + "连接错误: " + error + " "
						+ "连接错误状态码： " + satusCode, 0);
				ToastUtil.showMsgShort("连接错误: " + error + " "
						+ "连接错误状态码： " + satusCode);
			}

			@Override
			public void onSuccessConnection(String json) {
				LogUtils.info(TAG, "获取某老师的评论详情->" + "连接成功的返回: " + json,
						0);
				CommentResult result = JSON.parseObject(json,
						CommentResult.class);
				// When the server returns an error, or parsing yields null, the views keep
				// whatever they showed before.
				if (null != result && null == result.getError()) {
					setEvalucationShow(result, teaInfoGetAssessValue,
							teaInfoGetAssessDiffrent, assessPunctualBar,
							assessSpecialBar, assessTeachingBar,
							assessClassRoomBar, assessPunctualNum,
							assessSpecialNum, assessTeachingNum,
							assessClassRoomNum, teaInfoNoAssess,
							teaInfoHasAssessLay);
				} else if (null != result && null != result.getError()) {

				}
			}
		});
	}

	private void setEvalucationShow(CommentResult result,
			TextView teaInfoGetAssessValue,
			TextView teaInfoGetAssessDiffrent,
			RoundProgressBar assessPunctualBar,
			RoundProgressBar assessSpecialBar,
			RoundProgressBar assessTeachingBar,
			RoundProgressBar assessClassRoomBar,
			TextView assessPunctualNum,
			TextView assessSpecialNum, TextView assessTeachingNum,
			TextView assessClassRoomNum, TextView teaInfoNoAssess,
			ViewGroup teaInfoHasAssessLay) {
		Float comprehensive = result.getComprehensive();
		// -1.0f marks a teacher with no assessment. For example, 4.5 shows the layout and hides
		// the "no assessment" text. Comparing with the boxed Float unboxes it, so a missing value
		// throws NullPointerException.
		if (-1.0f == comprehensive) {//无评论
			teaInfoNoAssess.setVisibility(View.VISIBLE);
			teaInfoHasAssessLay.setVisibility(View.INVISIBLE);
		} else {//有评论
			teaInfoNoAssess.setVisibility(View.INVISIBLE);
			teaInfoHasAssessLay.setVisibility(View.VISIBLE);
		}
		// The values below are written into the views even in the -1.0f case, where they end up in
		// the now invisible layout.
		String ranking = result.getRanking();
		Float assessPunctual = result.getArg1();//守约
		Float assessSpecial = result.getArg2();//专业
		Float assessTeaching = result.getArg3();//教学
		Float assessClassRoom = result.getArg4();//环境
		// String.valueOf on a Float gives text such as "4.5", or "null" when the field is absent.
		teaInfoGetAssessValue.setText(String.valueOf(comprehensive));
		// The ranking is appended without formatting, so a server value of "80%" shows as
		// "高于同行80%".
		teaInfoGetAssessDiffrent.setText("高于同行" + ranking);
		
		assessPunctualNum.setText(String.valueOf(assessPunctual));
		assessSpecialNum.setText(String.valueOf(assessSpecial));
		assessTeachingNum.setText(String.valueOf(assessTeaching));
		assessClassRoomNum.setText(String.valueOf(assessClassRoom));
		
		// Each bar gets the same raw value as its number text, with no scaling between the two.
		assessPunctualBar.setCurrentProgress(assessPunctual);
		assessSpecialBar.setCurrentProgress(assessSpecial);
		assessTeachingBar.setCurrentProgress(assessTeaching);
		assessClassRoomBar.setCurrentProgress(assessClassRoom);
		
	}

}
