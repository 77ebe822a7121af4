/*
 * Loads the student's purchased courses (the "having" list, with "0" as the fourth argument) from
 * the server and shows them in a ListView through OwnerCourseHorizontalSlideAdapter. Each load
 * shows the progress bar and then switches between the list and a failure tip. context is set only
 * in setListViewShow, so that call has to come before deleteCourse can pass a non-null context.
 * The handler goes to the adapter. Its Keys.CANCEL_COURSE case deletes the course whose id is
 * stored in GlobalMap and, on success, reloads with isUpdate true. Its Keys.ASSESS_TEAC_COURSE
 * case passes rating values to TeacEvaluationService.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.adapter.OwnerCourseHorizontalSlideAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.dialog.AssessTeacDialog;
import com.lorrara.yinyuekestu.dialog.CommonGreenCiecleLoading;
import com.lorrara.yinyuekestu.model.result.CancelCourseResult;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.OwnerCourseResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理已经购买的课程列表的服务类
 */
public class OwnerCourseListService {
	private final String TAG = "OwnerCourseListService";
	/**
	 * Assigned in setListViewShow rather than the constructor, so it is null until then.
	 */
	private LorraRaSApplication context;
	private ListView curriculumScheduleList;
	private LinearLayout curriculumScheduleFailTip;
	private ProgressBar curriculumScheduleLoadingprogress;
	// 课程列表
	private List<OwnerCourseResult> studentCourseList = new ArrayList<OwnerCourseResult>();
	// 课表适配器
	private OwnerCourseHorizontalSlideAdapter adapter;
	/**
	 * Used to build the loading dialog and the adapter.
	 */
	private Activity activity;

	private CommonGreenCiecleLoading loading;

	public OwnerCourseListService(Activity activity,
			ListView curriculumScheduleList,
			LinearLayout curriculumScheduleFailTip,
			ProgressBar curriculumScheduleLoadingprogress) {
		this.activity = activity;
		this.curriculumScheduleList = curriculumScheduleList;
		this.curriculumScheduleFailTip = curriculumScheduleFailTip;
		this.curriculumScheduleLoadingprogress = curriculumScheduleLoadingprogress;
		// loading stays null when no activity is given.
		if(activity != null){
			loading = new CommonGreenCiecleLoading(activity);
		}
	}
	
	/**
	 * 获取已经购买的课程，并展示
	 */
	public void setListViewShow(){
		context = LorraRaSApplication.getInstance();
		initOwnerCourse(false);
	}
	
	/**
	 * 获取当前用户最近的课程信息
	 * 
	 * @param isUpdate
	 */
	private void initOwnerCourse(final boolean isUpdate) {
		// Shown here and hidden by closeLoading on both the success and the failure callback.
		startLoading();
		StuHttpApi.getRecentCourse(context,
				(String) GlobalMap.getValue("access_token", false), "having", "0", new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String result) {
						LogUtils.info(TAG, "获取已购买课程列表->连接成功的返回: " + result, 0);
						try {
							// A reply that is not a JSON array throws JSONException and is read
							// again as ErrorResult below.
							List<OwnerCourseResult> curStudentCourseList = JSON.parseArray(result,
									OwnerCourseResult.class);
							// An empty array shows the fail tip and hides the list but leaves
							// studentCourseList and the adapter as they were.
							if (curStudentCourseList != null && curStudentCourseList.size() > 0) {
								curriculumScheduleFailTip.setVisibility(View.GONE);
								curriculumScheduleList.setVisibility(View.VISIBLE);
								// With isUpdate, as after a deletion, the list is replaced and the
								// existing adapter notified; otherwise items are appended and a
								// new adapter is built.
								if (isUpdate) {
									studentCourseList.clear();
								}
								studentCourseList.addAll(curStudentCourseList);
								if (isUpdate && adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									setAdapter(studentCourseList);
								}
							} else {
								curriculumScheduleFailTip.setVisibility(View.VISIBLE);
								curriculumScheduleList.setVisibility(View.GONE);
							}
						} catch (JSONException jse) {
							// An ErrorResult without an error code leaves both views' visibility
							// unchanged.
							ErrorResult er = JSON.isValidObject(result) ? JSON.parseObject(result, ErrorResult.class) : null;
							if (er == null || er.getError_code() != null) {
								curriculumScheduleFailTip.setVisibility(View.VISIBLE);
								curriculumScheduleList.setVisibility(View.GONE);
							}
						}
						closeLoading();
					}

					@Override
					public void onFailConnection(String error_msg, int error_code) {
						LogUtils.info(TAG, "获取已购买课程列表->连接错误: " + error_msg + " 连接错误状态码： " + error_code, 0);
						ToastUtil.showMsgShort("数据请求失败");
						// A failed reload empties the shown list; a failed first load has no
						// adapter, so there is nothing to clear.
						if (isUpdate && adapter != null) {
							studentCourseList.clear();
							adapter.notifyDataSetChanged();
						}
						curriculumScheduleFailTip.setVisibility(View.VISIBLE);
						curriculumScheduleList.setVisibility(View.GONE);
						closeLoading();
					}

					@Override
					public void isConnection(boolean isConnection, String connectionTypeName) {
						LogUtils.info(TAG, "获取已购买课程列表->是否连接: " + isConnection + " 连接类型： " + connectionTypeName, 0);
					}
				});
	}

	/**
	 * 为课程列表设置适配器
	 * @param studentCourseList
	 */
	private void setAdapter(List<OwnerCourseResult> studentCourseList) {
		// The adapter receives the field this.studentCourseList rather than the parameter, and the
		// handler whose cases follow.
		if (studentCourseList != null) {
			if (curriculumScheduleList != null) {
				adapter = new OwnerCourseHorizontalSlideAdapter(this.activity, handler,
						this.studentCourseList);
				curriculumScheduleList.setAdapter(adapter);
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 确认删除课程
			case Keys.CANCEL_COURSE:
				// Reads the id stored in GlobalMap under "cancel_ourse_id"; nothing is deleted
				// when no id is stored.
				Object cancle_course_id = GlobalMap.getValue("cancel_ourse_id");
				if(cancle_course_id != null){
					deleteCourse((String) cancle_course_id);
				}
				break;
			// 提交对老师的评价
			case Keys.ASSESS_TEAC_COURSE:
				// msg.obj must be an AssessTeacDialog.ProgressAndStatus with at least three
				// progress strings, indices 0 to 2, which a new TeacEvaluationService submits
				// together with the status TextView.
				AssessTeacDialog.ProgressAndStatus progressesAndStatus = (AssessTeacDialog.ProgressAndStatus) msg.obj;
				String[] progresses = progressesAndStatus.getProgresses();
				TextView statusText = progressesAndStatus.getStatusText();
				LogUtils.info(TAG, "progresses :shoushi: " + progresses[0] + " zhuanye:" + progresses[1] + " jiaoxue:" + progresses[2], 0);
				TeacEvaluationService teacEvaluationService = new TeacEvaluationService();
				teacEvaluationService.commitAssess(progresses, statusText);
				break;
			}
		}
		
	};

	/**
	 * 用户删除已经购买的课程
	 * @param id 
	 */
	public void deleteCourse(String id) {
		LogUtils.info(TAG, "删除已购买课程->id: " + id, 0);
		StuHttpApi.cancleCourse(context, (String) GlobalMap.getValue("access_token", false), id,
				new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String result) {
						LogUtils.info(TAG, "删除已购买课程->连接成功的返回: " + result, 0);
						CancelCourseResult cancelCourseResult = JSON.isValidObject(result) ? JSON.parseObject(result, CancelCourseResult.class) : null;
						// Success reloads with isUpdate true so the list is replaced; an error
						// code is parsed to an integer and passed to ErrorFailCodeService.
						if (cancelCourseResult != null && cancelCourseResult.getError() == null) {
							ToastUtil.showMsgShort("删除成功");
							// 重新加载数据
							initOwnerCourse(true);
						} else {
							if (cancelCourseResult != null && cancelCourseResult.getError_code() != null) {
								ErrorFailCodeService.setCancelCourseFailCode(Integer.valueOf(cancelCourseResult.getError_code()));
							}
						}
					}

					@Override
					public void onFailConnection(String error_msg, int error_code) {
						LogUtils.info(TAG, "删除已购买课程->连接错误: " + error_msg + " 连接错误状态码： " + error_code, 0);
						// Nothing is removed locally on failure; the list is only redrawn.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}

					}

					@Override
					public void isConnection(boolean isConnection, String connectionTypeName) {
						LogUtils.info(TAG, "删除已购买课程->是否连接: " + isConnection + " 连接类型： " + connectionTypeName, 0);
						// Unlike the list fetch, this request shows a toast when there is no
						// network.
						if (!isConnection) {
							ToastUtil.showMsgShort("网络连接失败");
						}
					}
				});
	}
	
	/**
	 * 开始让进度条显示
	 */
	private void startLoading() {
		// Checks for null because the constructor accepts a null progress bar; closeLoading does
		// the same.
		if (curriculumScheduleLoadingprogress != null) {
			curriculumScheduleLoadingprogress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 让进度条消失
	 */
	private void closeLoading() {
		if (curriculumScheduleLoadingprogress != null) {
			curriculumScheduleLoadingprogress.setVisibility(View.GONE);
		}
	}
	

}
