/*
 * Hosts the three-tab main menu and swaps the page shown above it into
 * main_menu_content_sub_container. onCreateView finds the views, wires the tab clicks, fills the
 * image and text arrays, then reads the saved tab index from GlobalMap to highlight and show the
 * first page. currFragment holds the tab index last applied; clicks and setFragmentSwitch compare
 * against it so the current page is not rebuilt. selectMenu only recolors the tabs and
 * showFragment only replaces the page, and the two setMenuShow methods change the highlight
 * without replacing the page.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.curriculumschedule.IndexCurriculumScheduleFragment;
import com.lorrara.yinyuekestu.fragment.findteacher.IndexFindTeacherFragment;
import com.lorrara.yinyuekestu.fragment.personal.IndexPersonalFragment;
import com.lorrara.yinyuekestu.util.BitmapUtil;
import com.lorrara.yinyuekestu.util.LogUtils;

/**
 * 主界面菜单
 *
 */
public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "MainMenuFragment";

    private View view;

    private FrameLayout fragmentContainer;
    /**
     * 主界面菜单
     */
    public ViewGroup menuLayout;
    /**
     * 找老师菜单
     */
    private ViewGroup menu_view_find_teacher;
    /**
     * 课程表菜单
     */
    private ViewGroup menu_view_curriculum_schedule;
    /**
     * 我的菜单
     */
    private ViewGroup menuViewPersonal;

    private ImageView menu_find_teacher_img;

    private ImageView menu_curriculum_schedule_img;

    private ImageView menu_personal_img;

    private TextView menu_find_teacher_title;

    private TextView menu_curriculum_schedule_title;

    private TextView menu__personal_title;


    /**
     * 当前主菜单
     */
    private int currFragment ;

    private long exitTime = 0L;


    /**
     * 切换子界面和菜单的回调接口
     */
    public interface MainFragmentIterface {
        void setChildFragmentSwitch(int activeId);
        void setMenuSwitch(int activeId);
    }


    public static final String HOME_JUDGE_ID = "home_judge_id";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.common_main_menu_container, container, false);
        getViewObject();
        registerListener();
        // Must precede setFragmentShow, because selectMenu reads menuImages and menuTexts, which
        // hold only nulls until init fills them.
        init();
        setFragmentShow();
        LogUtils.info(TAG, "****onCreateView****", 0);
        return view;
    }

    private void getViewObject() {
        fragmentContainer = (FrameLayout) view.findViewById(R.id.main_menu_content_container);
        menuLayout = (ViewGroup) view.findViewById(R.id.menuLayout);
        menu_view_find_teacher = (ViewGroup) view.findViewById(R.id.menu_view_find_teacher);
        menu_view_curriculum_schedule = (ViewGroup) view.findViewById(R.id.menu_view_curriculum_schedule);
        menuViewPersonal = (ViewGroup) view.findViewById(R.id.menuViewPersonal);
        menu_find_teacher_img = (ImageView) view.findViewById(R.id.menu_find_teacher_img);
        menu_curriculum_schedule_img = (ImageView) view.findViewById(R.id.menu_curriculum_schedule_img);
        menu_personal_img = (ImageView) view.findViewById(R.id.menu_personal_img);
        menu_find_teacher_title = (TextView) view.findViewById(R.id.menu_find_teacher_title);
        menu_curriculum_schedule_title = (TextView) view.findViewById(R.id.menu_curriculum_schedule_title);
        menu__personal_title = (TextView) view.findViewById(R.id.menu__personal_title);


    }

    private void registerListener() {
        menu_view_find_teacher.setOnClickListener(this);
        menu_view_curriculum_schedule.setOnClickListener(this);
        menuViewPersonal.setOnClickListener(this);
    }

    private void init() {
        menuImages[0] = menu_find_teacher_img;
        menuImages[1] = menu_curriculum_schedule_img;
        menuImages[2] = menu_personal_img;
        menuTexts[0] = menu_find_teacher_title;
        menuTexts[1] = menu_curriculum_schedule_title;
        menuTexts[2] = menu__personal_title;
    }

    /**
     * 显示当前选择的fragment
     */
    private void setFragmentShow() {
        // The stored value must be an Integer for the cast below to unbox; when no entry exists,
        // the first tab, index 0, is used.
        Object o = GlobalMap.getValue("current_sub_fragment", false);
        int fragmentType = 0;//默认第一项
        if (o != null){
            fragmentType = (int)o;
        }

        currFragment = fragmentType;

        selectMenu(fragmentType);
        showFragment(fragmentType);

    }

    /**
     * 菜单图片
     */
    ImageView[] menuImages = new ImageView[3];
    /**
     * 菜单文字
     */
    TextView[] menuTexts = new TextView[3];
    private int[] imageBgs = new int[]{
            R.drawable.menu_find_teacher_bg ,
            R.drawable.menu_curriculum__schedule_bg ,
            R.drawable.menu_personal_bg
    };
    private int[] imageSelecteds = new int[]{
            R.drawable.menu_find_teacher_select ,
            R.drawable.menu_curriculum__schedule_select ,
            R.drawable.menu_personal_select
    };

    private void selectMenu(int currFragmentId){
        // Every tab is repainted on each call: for currFragmentId 1, tab 1 gets its selected image
        // and focus color while tabs 0 and 2 get their normal image and color; an index outside 0
        // to 2 leaves all three normal.
        for(int i= 0 ;i<3 ;i++){
            if(i == currFragmentId){
                // 图片
                BitmapUtil.showImg(imageSelecteds[i], menuImages[i]);
                //文字
                menuTexts[i].setTextColor(LorraRaSApplication.getInstance().getResources().getColor(R.color.main_menu_facous));
            }else{
                // 图片
                BitmapUtil.showImg(imageBgs[i], menuImages[i]);
                //文字
                menuTexts[i].setTextColor(LorraRaSApplication.getInstance().getResources().getColor(R.color.main_menu_normal));
            }
        }
    }


    /**
     * 根据点击的位置显示子界面 0-找老师  1-课程表  2-我的
     * @param type
     */
    private void showFragment(int type){
        // Each call builds a new page instance, so the earlier page's state is not reused; indexes
        // other than 0 to 2 replace nothing.
        switch (type) {
            case 0:
                replaceFragment(R.id.main_menu_content_sub_container,new IndexFindTeacherFragment());
                break;
            case 1:
                replaceFragment(R.id.main_menu_content_sub_container, new IndexCurriculumScheduleFragment());
                break;
            case 2:
                replaceFragment(R.id.main_menu_content_sub_container, new IndexPersonalFragment());
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        GlobalMap.putValue("is_has_intercept_fragment_back", 1);
        LogUtils.info(TAG, "****onResume****", 0);
    }

    /**
     * 选中第一个菜单
     */
    public void setMenuShow() {
        // Only the highlight and currFragment change and the shown page stays, so if another page
        // was showing, a later tap on the first tab is ignored.
        selectMenu(0);
        currFragment = 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.menu_view_find_teacher:

                // Tapping the tab already selected does nothing, so its page is not rebuilt; each
                // branch recolors, replaces, and then records the new index.
                if (currFragment != 0) {
                    selectMenu(0);
                    showFragment(0);
                    currFragment = 0;
                }

                break;
            case R.id.menu_view_curriculum_schedule:

                if (1 != currFragment) {
                    selectMenu(1);
                    showFragment(1);
                    currFragment = 1;
                }

                break;
            case R.id.menuViewPersonal:

                if (2 != currFragment) {
                    selectMenu(2);
                    showFragment(2);
                    currFragment = 2;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.info(TAG, "****onPause****", 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.info(TAG, "****onStop****", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info(TAG, "****onDestroy****", 0);
    }

    /**
     * 显示index位置的fragment
     * @param index 索引
     */
    public void setFragmentSwitch(int index) {
        // Same guard as the tab taps, for callers outside this fragment; given 5, every tab turns
        // normal, no page is replaced, and currFragment becomes 5.
        if (index == currFragment){
            LogUtils.info(TAG, "index == currFragment", 0 );
            return;
        }
        selectMenu(index);
        showFragment(index);
        currFragment = index;

    }

    /**
     * 选中index位置的菜单
     * @param index 索引
     */
    public void setMenuShow(int index) {
        // Recolors the tabs only; currFragment and the shown page stay as they were, so a later
        // setFragmentSwitch still compares against the earlier index.
        selectMenu(index);
    }
}
