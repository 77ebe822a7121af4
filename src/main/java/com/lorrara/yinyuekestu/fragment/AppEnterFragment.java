/*
 * Entry screen of the login flow, with a login button, a register button and a logo image.
 * Clicking either button clears the "exit_login" entry in GlobalMap, records the previous page,
 * counts an analytics event and swaps the matching fragment into the loginContain container with a
 * back stack entry. Each resume repositions the logo from the screen size, and each stop hides the
 * soft keyboard.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * App进入界面的Fragment
 */
public class AppEnterFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = "AppEnterFragment";
    private FragmentActivity context;

    private View view;
    private TextView appLoginBn;
    private TextView appRegisterBn;
    private ImageView yinyueimg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.app_enter, container, false);

        //获取某些组件
        getViewObject();
        //设置某些监听器
        registerListener();
        return view;
    }

    /**
     * Runs from onCreateView, so the views exist before onResume positions the logo and before any
     * click arrives.
     */
    private void getViewObject() {
        context = getActivity();
        yinyueimg = (ImageView) view.findViewById(R.id.yinyueimg);
        appRegisterBn = (TextView) view.findViewById(R.id.appRegisterBn);
        appLoginBn = (TextView) view.findViewById(R.id.appLoginBn);
    }

    private void registerListener() {

        appLoginBn.setOnClickListener(this);
        appRegisterBn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // setInitView and initData are empty, so only setLogoLocation does work on each resume.
        super.onResume();
        //设置界面
        setInitView();
        //数据
        initData();
        //设置音乐盒的大小和位置
        setLogoLocation();
    }

    /**
     * 设置音乐盒的大小和位置
     */
    @SuppressWarnings("MagicConstant")
    private void setLogoLocation() {
        //获取屏幕的高度和宽度
        DisplayMetrics dm = new DisplayMetrics();
        //获取WindowManager
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //屏幕大小
        int screenHeigh = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // The arguments are left, top, right and bottom in pixels. On a 1080 x 1920 screen this
        // gives left 540, top 384, right 540 and bottom 864.
        yinyueimg.layout(screenWidth/2,screenHeigh/5,screenWidth/2,screenWidth*4/5);

        LogUtils.info(TAG,"screenHeigh/screenWidth: "+screenHeigh+"/"+screenWidth, 0);
    }

    private void setInitView() {
    }

    private void initData() {

    }

    /**
     * The GlobalMap removal runs before the switch, so any click that reaches this handler clears
     * the flag.
     */
    @Override
    public void onClick(View v) {
        //当进入注册或者登录界面，移除退出登录得选项
        GlobalMap.removeValue("exit_login");
        switch (v.getId()) {
            case R.id.appRegisterBn://注册提交按钮
                setPre_PAGE("AppEnterFragment");
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.ENTRANCE_REGISTER);
                // Both branches push the new fragment into loginContain, using "AppEnterFragment"
                // as the name passed to setPre_PAGE and to the back stack call.
                replaceFragmentByStack(R.id.loginContain, new RegisterByCodeFragment(), "AppEnterFragment", "AppEnterFragment",true);
                break;
            case R.id.appLoginBn://登录提交按钮
                setPre_PAGE("AppEnterFragment");
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.ENTRANCE_LOGIN);
                replaceFragmentByStack(R.id.loginContain, new LoginFragment(), "AppEnterFragment", "AppEnterFragment",true);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭虚拟键盘
     */
    private void closeInputMethod() {
        // peekDecorView returns null if the window's decor has not been created yet; in that case
        // there is no window token and nothing to hide.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called after super.onStop, while getActivity() is still attached, so the window can
        // still be reached.
        closeInputMethod();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
