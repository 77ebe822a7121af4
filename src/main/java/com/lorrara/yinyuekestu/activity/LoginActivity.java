/*
 * Hosts the login flow in R.id.loginContain, showing LoginFragment when GlobalMap's
 * "begin_fragment" holds 1 and WelcomeFragment otherwise. It registers itself with the
 * application's activity list and starts ShareSDK in onCreate, then stops it in onDestroy. After
 * the default back handling, it exits the whole application when an "exit_login" entry is present.
 */
package com.lorrara.yinyuekestu.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.sharesdk.framework.ShareSDK;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.LoginFragment;
import com.lorrara.yinyuekestu.fragment.WelcomeFragment;
import com.lorrara.yinyuekestu.service.FragmentBackCallInterface;
import com.lorrara.yinyuekestu.util.LogUtils;

public class LoginActivity extends FragmentActivity implements FragmentBackCallInterface
{

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LogUtils.info(TAG, "****onCreate****", 0);
        super.onCreate(savedInstanceState);
        LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.login_contain);
        setFragmentShow();
        initShareSDK();
        getWindow().setBackgroundDrawable( null );
    }

    /**
     * 初始化第三方登陆
     */
    private void initShareSDK()
    {
        try{
            // A failed SDK start is only printed, so the screen still opens without third-party
            // login set up.
            ShareSDK.initSDK(this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume()
    {
        LogUtils.info(TAG, "****onResume****", 0);
        super.onResume();

    }

    /**
     * 需要现实哪个Fragment
     */
    private void setFragmentShow()
    {
        Object obj = GlobalMap.getValue("begin_fragment", true);
        // The null check guards the unboxing; an absent value or any number other than 1 falls
        // through to the welcome screen.
        if (null != obj && 1 == (Integer) obj)
        {
            replaceFragment(R.id.loginContain, new LoginFragment());
            LogUtils.info(TAG, "***进入登录页面***BEGIN_FRAGMENT： "+obj, 0);
        } else
        {
            replaceFragment(R.id.loginContain, new WelcomeFragment());
            LogUtils.info(TAG, "***进入欢迎页面***", 0);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Default back handling runs first, then the exit check; only the presence of "exit_login"
        // matters, not its value.
        super.onBackPressed();
        judgeExitLogin();
    }

    /**
     * 判断是否退出登录界面
     */
    private void judgeExitLogin()
    {
        Object obj = GlobalMap.getValue("exit_login");
        if (null != obj)
        {
            //调用退出登录方法
            LorraRaSApplication.getInstance().exit();
        }
    }

    /**
     * 执行页面替换
     *
     * @param container
     * @param newFragment
     */
    public void replaceFragment(int container, BaseFragment newFragment)
    {
        // Replace removes whatever fragment already sits in the container; commit schedules the
        // change rather than applying it at once.
        getSupportFragmentManager().beginTransaction().replace(container, newFragment).commit();
    }

    @Override
    public void setFragment(BaseFragment currFragment, String tag)
    {

    }

    @Override
    protected void onPause()
    {
        LogUtils.info(TAG, "****onPause****", 0);
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        LogUtils.info(TAG, "****onStop****", 0);
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        LogUtils.info(TAG, "****onDestroy****", 0);
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

}
