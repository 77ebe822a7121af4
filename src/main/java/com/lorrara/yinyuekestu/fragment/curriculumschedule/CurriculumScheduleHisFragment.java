/*
 * Lists past courses. Content creation finds the loading bar, failure tip, list and choice text,
 * wires clicks and sets the header. On each resume it registers an intercept callback naming
 * MainMenuFragment, then loads data. If GlobalMap holds an access token, it builds a
 * HisCourseService from the token and those views and asks it to refresh; without a token it only
 * shows a "please log in again" toast. Both the back control and the choice text pop to the entry
 * whose name contains MainMenuFragment.
 */
package com.lorrara.yinyuekestu.fragment.curriculumschedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.service.HisCourseService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

public class CurriculumScheduleHisFragment extends ContainerHeadFragment implements View.OnClickListener {
	private static final String TAG = "HisCourseFragment";

	private View view;
	/**
	 * Set in initData from getActivity(), which is null when the fragment is detached; the service
	 * is only built when it is not null.
	 */
	private Activity mActivity;

	private ProgressBar hisCourseLoadingPro;
	private LinearLayout hisCourseFailTip;
	private TextView hisCourseChoice;
	private ListView hisCourseListView;

	/**
	 * Replaced on every resume, so each resume starts a fresh refresh.
	 */
	private HisCourseService hisCourseService;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With attachToRoot true, inflate adds the layout to container and returns container,
		// which view then holds.
		view = inflater.inflate(R.layout.curriculum_schedule_his, container, true);
		getViewObject();
		rigisterListener();
		setInitView();
		return view;
	}

	private void getViewObject() {
		hisCourseLoadingPro = (ProgressBar) view.findViewById(R.id.hisCourseLoadingPro);
		hisCourseFailTip = (LinearLayout) view.findViewById(R.id.hisCourseFailTip);
		hisCourseListView = (ListView) view.findViewById(R.id.hisCourseListView);
		hisCourseChoice = (TextView) view.findViewById(R.id.hisCourseChoice);
	}

	private void rigisterListener() {
		leftView.setOnClickListener(this);
		hisCourseChoice.setOnClickListener(this);
	}

	private void setInitView() {
		// Left text is emptied but kept visible.
		leftText.setText("");
		middleText.setText("历史课程");
		leftText.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.info(TAG, "onResume...", 0);
		// Registered on every resume and before data loading starts.
		setInterceptCallBack(getActivity(), this, "MainMenuFragment");
		initData();
	}

	private void initData() {
		LogUtils.info(TAG, "initData...", 0);
		mActivity = getActivity();
		// The stored token is cast to String below, so any other type would throw
		// ClassCastException there.
		Object value = GlobalMap.getValue("access_token", false);
		if (value == null) {
			ToastUtil.showMsgShort("请重新登陆");
		} else {
			if (mActivity != null) {
				hisCourseService = new HisCourseService(mActivity, (String) value, hisCourseListView, hisCourseFailTip, hisCourseLoadingPro);
				// The true flag is passed through as given.
				hisCourseService.refreshHisCourse(true);
				LogUtils.info(TAG, "initData_goHisCourseServuce", 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("MainMenuFragment");
			break;
		case R.id.hisCourseChoice:
			LogUtils.info(TAG, "点击返回我的课程", 0);
			// Stores 0 under the key that IndexCurriculumScheduleFragment sets to 1 on resume, and
			// does so before the pop.
			GlobalMap.putValue("current_sub_fragment", 0);
			popBackStackByNameContain("MainMenuFragment");
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.info(TAG, "onDestroy...", 0);
	}

}
