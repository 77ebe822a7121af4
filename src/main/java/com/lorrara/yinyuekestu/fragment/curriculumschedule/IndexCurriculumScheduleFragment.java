/*
 * Shows the user's current courses inside the main menu container, with a header link to course
 * history. onCreateContent inflates the layout, finds the list, loading bar and failure tip, and
 * sets the header to show only the right text. It wires the right header view and the choice text
 * to onClick. On each resume a new OwnerCourseListService fills the list through those views, and
 * then 1 is stored under current_sub_fragment. The header link swaps in
 * CurriculumScheduleHisFragment on the back stack, and the choice text asks the host
 * MainMenuActicity to switch to child 0.
 */
package com.lorrara.yinyuekestu.fragment.curriculumschedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.service.OwnerCourseListService;
import com.lorrara.yinyuekestu.util.LogUtils;

/**
 * @ClassName: IndexCurriculumScheduleFragment
 */
public class IndexCurriculumScheduleFragment extends ContainerHeadFragment implements View.OnClickListener {

	private final static String TAG = "IndexCurriculumScheduleFragment";

	private View view;
	private ListView curriculumScheduleList;
	private ProgressBar curriculumScheduleLoadingprogress;
	private LinearLayout curriculumScheduleFailTip;
	private TextView curriculumScheduleChoice;

	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.curriculum_schedule_home, container, true);
		getViewInitObject();
		setViewInit();
		registerListener();
		// Looked up after the other views but before return, so the click listener is in place
		// once the view is shown.
		curriculumScheduleChoice = (TextView) view.findViewById(R.id.curriculumScheduleChoice);
		curriculumScheduleChoice.setOnClickListener(this);
		return view;
	}

	private void getViewInitObject() {
		curriculumScheduleLoadingprogress = (ProgressBar) view.findViewById(R.id.curriculumScheduleLoadingprogress);
		curriculumScheduleFailTip = (LinearLayout) view.findViewById(R.id.curriculumScheduleFailTip);
		curriculumScheduleList = (ListView) view.findViewById(R.id.curriculumScheduleList);
	}

	private void setViewInit() {
		middleText.setText("我的课程");
		// The title text keeps its trailing space as given.
		rightText.setText("历史课程 ");
		rightView.setVisibility(View.VISIBLE);
		// The left header view is hidden, so this page offers no header back action.
		leftView.setVisibility(View.GONE);
		rightImage.setVisibility(View.GONE);
		rightText.setVisibility(View.VISIBLE);
	}

	private void registerListener() {
		rightView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		LogUtils.info(TAG, "****onResume****", 0);
		super.onResume();
		initData();
		// Stored after initData has started the service, on every resume.
		GlobalMap.putValue("current_sub_fragment", 1);
	}

	private void initData() {
		// A new service is created on each resume, so the list reloads whenever the page returns.
		OwnerCourseListService ownerCourseListService = new OwnerCourseListService(getActivity(), curriculumScheduleList, curriculumScheduleFailTip,
				curriculumScheduleLoadingprogress);
		ownerCourseListService.setListViewShow();
	}

	private void gotoHisCourse() {
		// Uses MainMenuFragment as the back-stack name, which is the name
		// CurriculumScheduleHisFragment pops back to; the false flag is passed through as given.
		replaceFragmentByStack(R.id.main_menu_content_container, new CurriculumScheduleHisFragment(), "MainMenuFragment", "MainMenuFragment",
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadRightView:
			gotoHisCourse();
			break;
		// Casts the host to MainMenuActicity, so any other host activity throws ClassCastException
		// here.
		case R.id.curriculumScheduleChoice:
			((MainMenuActicity) getActivity()).setChildFragmentSwitch(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Like onStop and onDestroy below, it only logs and defers to the superclass.
	 */
	@Override
	public void onPause() {
		LogUtils.info(TAG, "****onPause****", 0);
		super.onPause();
	}

	@Override
	public void onStop() {
		LogUtils.info(TAG, "****onStop****", 0);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		LogUtils.info(TAG, "****onDestroy****", 0);
		super.onDestroy();
	}

}
