/*
 * Password recovery page that hands its phone and code fields and countdown views to an
 * AccountPasswordService, which requests and checks an SMS code under the "resetpassword" purpose.
 * The service is created on the first resume and kept across later resumes, and onDestroy switches
 * its timer off. Each button tap and each edit of the two text fields is recorded through the
 * analytics counter before acting. The back button and the back-to-login link both pop the stack
 * to the page name read on resume.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.AccountPasswordService;
import com.lorrara.yinyuekestu.service.ContactUsService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 *
 * 找回密码界面
 *
 */

public class ResetPwFragment extends ContainerHeadFragment implements View.OnClickListener{

    /**
     * Root of the inflated layout, assigned before getViewObject searches it.
     */
    private View view;
    private FragmentActivity context;

    private EditText loginResetPassWordMobile;
    private EditText loginResetPassWordCode;

    private TextView loginResetPWTimetask;
    private TextView loginResetPWGetCode;

    private TextView loginResetPWNext;

    //联系我们相关界面
    private TextView oginResetPWGoLogin;
    private TextView oginResetPWGoService;

    /**
     * Title color, background color and back icon chosen per source page in setInitView; only the
     * icon is applied to a view in this class.
     */
    private int currTitleColor;
    private int currBgColor;
    private int currTurnLeftDraw;
    //跳转来源
    private String preFragment;

    //验证码倒计时界面相关信息
    private AccountPasswordService accountPasswordService;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // Attaches the layout straight into container, so the returned view is container itself.
        view = inflater.inflate(R.layout.login_reset_password, container, true);

        getViewObject();

        registerListener();

        return view;
    }

    /**
     * 获取控件对象
     */
    private void getViewObject() {
        context = getActivity();

        loginResetPassWordMobile = (EditText) view.findViewById(R.id.loginResetPassWordMobile);
        loginResetPassWordCode = (EditText) view.findViewById(R.id.loginResetPassWordCode);

        loginResetPWTimetask = (TextView) view.findViewById(R.id.loginResetPWTimetask);
        loginResetPWGetCode = (TextView) view.findViewById(R.id.loginResetPWGetCode);

        loginResetPWNext = (TextView) view.findViewById(R.id.loginResetPWNext);

        //联系我们相关界面
        oginResetPWGoLogin = (TextView) view.findViewById(R.id.oginResetPWGoLogin);
        oginResetPWGoService = (TextView) view.findViewById(R.id.oginResetPWGoService);

    }

    /**
     * 注册控件监听器
     */
    private void registerListener() {
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

        loginResetPWGetCode.setOnClickListener(this);
        loginResetPWNext.setOnClickListener(this);

        //联系我们
        oginResetPWGoLogin.setOnClickListener(this);
        oginResetPWGoService.setOnClickListener(this);

        // Records one count per edit of the phone field, so typing an 11-digit number adds 11.
        loginResetPassWordMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_EDITTEXT_PHONE);
            }
        });


        // Records one count per edit of the code field in the same way.
        loginResetPassWordCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_EDITTEXT_SECURITY_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loginResetPassWordMobile.requestFocus();
        setInitView();
        initData();
    }

    private void setInitView() {
        // Read before the service and header are set up, since the header colors depend on it.
        preFragment=getPre_PAGE();

        //只创建一次，保留已获取验证码的ID和计时器，onDestroy时关闭计时器
        if (accountPasswordService==null) accountPasswordService=new AccountPasswordService();

        middleText.setText("找回密码");

        /**区分来源**/
        if ("PersonalSetupModifyPw".equals(preFragment)){
            currTitleColor=R.color.white;
            currTurnLeftDraw=R.drawable.turn_left_black;
            currBgColor=R.color.text_black;
        }else {
            currTitleColor=R.color.theme_black;
            currTurnLeftDraw=R.drawable.turn_left_black;
            currBgColor=R.color.text_black;
        }

        leftText.setVisibility(View.GONE);
        // Applies the icon chosen above to the header back image.
        leftImage.setImageResource(currTurnLeftDraw);
        rightView.setVisibility(View.GONE);
    }

    private void initData() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                popBackStackByNameContain(preFragment);
                break;
            case R.id.loginResetPWGetCode:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_BUTTON_SECURITY_CODE);
                getMsgCode();
                break;
            case R.id.loginResetPWNext:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_BUTTON_NEXT);
                checkMSgCode();
                break;

            case R.id.oginResetPWGoLogin:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_BUTTON_BACK_LOGIN);
                goLoginFragment();
                break;
            case R.id.oginResetPWGoService:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.FINDBACK_PSD_BUTTON_CUS_SERVICE);
                goContactUs();
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getMsgCode(){
        // Passes the phone field, the purpose and both countdown views so the service can read the
        // number and drive the countdown itself.
        accountPasswordService.getMsgCode(getActivity(),loginResetPassWordMobile,"resetpassword",loginResetPWTimetask,loginResetPWGetCode);
    }

    /**
     * 校验验证码
     */
    private void checkMSgCode(){
        // The service is given this fragment again before every check, then reads both fields
        // itself.
        accountPasswordService.setFragment(ResetPwFragment.this);
        accountPasswordService.checkMsgCode(loginResetPassWordMobile,loginResetPassWordCode,"resetpassword");
    }

    /**
     * 联系我们
     *
     */
    private void goContactUs(){
        // Opens the contact-us service through its ZHICHIKF method.
        new ContactUsService().showContactUsByZHICHIKF();
    }

    /**
     * 返回到来源界面
     */
    private void goLoginFragment() {
        // Same target as the header back button: the page name read on resume.
        popBackStackByNameContain(preFragment);
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The service only exists after a resume, so it is checked before its timer is switched
        // off.
        if (accountPasswordService!=null){
            accountPasswordService.setOffTimer();
            
        }
    }


}
