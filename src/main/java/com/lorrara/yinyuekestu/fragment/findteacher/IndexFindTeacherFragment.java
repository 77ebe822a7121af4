/*
 * Builds the teacher list home screen. It inflates the layout and sets the header to a title plus
 * a "筛选" text button. It then configures a pull-to-refresh list that can be pulled both down and
 * up. The list view, status views, the shared teacher list and the host activity's filter
 * selections are handed to a TeacListService, which starts the first load. The header button swaps
 * in TeacherFilterFragment on the back stack.
 */
package com.lorrara.yinyuekestu.fragment.findteacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.adapter.TeacherListAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.FilterTypeResult;
import com.lorrara.yinyuekestu.model.result.TeacherResult;
import com.lorrara.yinyuekestu.service.TeacListService;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 找老师首页模块
 */
public class IndexFindTeacherFragment extends ContainerHeadFragment implements View.OnClickListener {
    private final static String TAG = "IndexFindTeacherFragment";

    private View view;

    private Button goTeaInfoBn;

    private View activityImage;

    private PullToRefreshListView ptrlistView;


    private TeacListService teacListService;

    private LorraRaSApplication context;

    private LinearLayout teacherListFailTip;

    private ProgressBar teacherListLoadingprogress;

    /**
     * This list instance is passed to TeacListService in setTeacService.
     */
    private List<TeacherResult> teacherList = new ArrayList<TeacherResult>();


    private List<Integer> careIdList = new ArrayList<Integer>();
    /**
     * Replaced in getViewObject by the host activity's filter list, which TeacherFilterFragment
     * sets on confirm, and then passed to the TeacListService constructor.
     */
    private List<FilterTypeResult> selectedData = new ArrayList<FilterTypeResult>();


    private TeacherListAdapter adapter;

    private boolean isCreateView = false;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // With attachToRoot true, inflate returns container itself, so view and the lookups in
        // getViewObject cover the whole container.
        view = inflater.inflate(R.layout.find_teacher_home, container, true);

        activityImage = inflater.inflate(R.layout.common_imageview, null);

        // Order matters: getViewObject fills the view fields and selectedData that setInitView and
        // setTeacService use, and isCreateView is set only after the first load has been started.
        getViewObject();

        setInitView();

        setTeacService();

        isCreateView = true;

        return view;
    }

    private void getViewObject() {
        context = LorraRaSApplication.getInstance();

        // The host must be MainMenuActicity, otherwise this cast throws ClassCastException.
        MainMenuActicity acticity = (MainMenuActicity) getActivity();
        selectedData = acticity.getmFilterList();

        teacherListLoadingprogress = (ProgressBar) view.findViewById(R.id.teacher_list_loadingprogress);
        teacherListFailTip = (LinearLayout) view.findViewById(R.id.teacher_list_fail_tip);

        ptrlistView = (PullToRefreshListView) view.findViewById(R.id.sm_ptrlistViewId);

    }

    private void setInitView() {

        middleText.setText("音乐客");
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.VISIBLE);
        rightImage.setVisibility(View.GONE);
        rightText.setText("筛选");

        setPullRefListV();

    }

    /**
     * Called from every onResume, so the listener is set again each time, replacing the earlier
     * one.
     */
    private void registerListener() {
        rightView.setOnClickListener(this);
    }

    private void setPullRefListV() {

        ptrlistView.setMode(PullToRefreshBase.Mode.BOTH);

        initListView();

    }

    /**
     * getLoadingLayoutProxy(true, false) targets only the pull-down header layout and (false,
     * true) only the pull-up footer layout, so each label set applies to one end of the list.
     */
    private void initListView() {
        // 设置下拉刷新文本
        ILoadingLayout startLabels = ptrlistView
                .getLoadingLayoutProxy(true, false);

        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下拉达到一定距离时，显示的提示

        // ////////////设置上拉加载更多/////////////////////

        ILoadingLayout endLabels = ptrlistView.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示

    }

    private void setTeacService() {

        Object token = GlobalMap.getValue("access_token", false);

        // All setters run before the load call at the end, so the service already holds the list
        // view, data list and status views when its first request starts.
        teacListService = new TeacListService(getActivity(), selectedData);

        teacListService.setToken((String) token);

        teacListService.setTeacherList(teacherList);

        teacListService.setPtrlistView(ptrlistView);

        teacListService.setRefreshListener();

        teacListService.setOnItemClickListener(this);

        teacListService.setScrollListener();

        teacListService.setTeacherListFailTip(teacherListFailTip);

        teacListService.setTeacherListLoadigProgress(teacherListLoadingprogress);

        // A null token means no stored login value, so repeatLogin is called instead of loading;
        // with a token, refreshTeacherListInfo(true) starts the list load.
        if (token == null) {
            teacListService.repeatLogin();
        } else {
            teacListService.refreshTeacherListInfo(true);
        }
    }

    @Override
    public void onResume() {
        LogUtils.info(TAG, "****onResume****", 0);
        super.onResume();
        registerListener();
        // Each resume resets the care id to the string "-1" and marks sub-fragment 0 as current in
        // the global map.
        GlobalMap.putValue("teacher_info_care_id", String.valueOf(-1));
        updateCareImg();
        GlobalMap.putValue("current_sub_fragment", 0);
    }

    private void updateCareImg() {

        // Worked case: onCreateContent sets isCreateView, so the first onResume skips the adapter
        // notify and clears the flag; a later resume without new content creation sees false and
        // calls notifyAdapterUpdate1.
        if (!isCreateView && teacListService != null) {
            teacListService.notifyAdapterUpdate1();
        }

        isCreateView = false;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadRightView:
                goTeacherSort();
                break;
            default:
                break;
        }

    }

    private void goTeacherSort() {

        // The transaction name "MainMenuFragment" is what TeacherFilterFragment pops back to from
        // its header buttons.
        replaceFragmentByStack(R.id.main_menu_content_container, new TeacherFilterFragment(), "MainMenuFragment", "MainMenuFragment", false);
    }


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

        GlobalMap.removeValue("select_subject_name");
        GlobalMap.removeValue("select_work_age_name");

        super.onDestroy();
    }

}
