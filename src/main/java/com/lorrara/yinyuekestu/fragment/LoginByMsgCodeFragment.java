/*
 * Shows the SMS-code login screen and hands its actions to an AccountPasswordService.
 * onCreateContent inflates the layout, looks up the fields, and registers one click handler for
 * the header back button and the four text buttons, plus edit watchers that send analytics counts.
 * onResume rereads the previous-page name and creates the service the first time, and onClick then
 * sends both code requests and login through that same service. Switching to password login or
 * reset records this screen as the previous page before replacing it, and onDestroy turns the
 * service's timer off.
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
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * 短信验证码登录界面
 *
 */
public class LoginByMsgCodeFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private FragmentActivity context;
    //账号编辑框
    private EditText msgLoginAccount ;
    //验证码编辑框
    private EditText msgLoginCode ;
    //验证码剩余时间
    private TextView msgLoginTimetask ;
    //获取验证码按钮
    private TextView msgLoginGetCode ;
    //登录按钮
    private TextView msgLoginLoginBn ;
    //账号登录按钮
    private TextView msgLoginLoginByAccount ;
    //找回密码按钮
    private TextView msgLoginFindLoginPW ;
    //上一个fragment名字
    private String preFragmentName;


    private AccountPasswordService accountPasswordService;



    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself rather than the inflated
        // layout, so view and every findViewById in getViewObject search the whole container.
        view = inflater.inflate(R.layout.login_by_msg, container, true);
        // Must run before registerListener, which dereferences the fields found here.
        getViewObject();
        registerListener();
        return view;
    }

    private void getViewObject() {
        context = getActivity();
        msgLoginAccount = (EditText) view.findViewById(R.id.msgLoginAccount);
        msgLoginCode = (EditText) view.findViewById(R.id.msgLoginCode);
        msgLoginTimetask = (TextView) view.findViewById(R.id.msgLoginTimetask);
        msgLoginGetCode = (TextView) view.findViewById(R.id.msgLoginGetCode);
        msgLoginLoginBn = (TextView) view.findViewById(R.id.msgLoginLoginBn);
        msgLoginLoginByAccount = (TextView) view.findViewById(R.id.msgLoginLoginByAccount);
        msgLoginFindLoginPW = (TextView) view.findViewById(R.id.msgLoginFindLoginPW);
    }

    private void registerListener() {
        leftView.setOnClickListener(this);
        msgLoginGetCode.setOnClickListener(this);
        msgLoginLoginBn.setOnClickListener(this);
        msgLoginLoginByAccount.setOnClickListener(this);
        msgLoginFindLoginPW.setOnClickListener(this);
        msgLoginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every change to the account text, so one analytics count is sent per
            // keystroke, paste or deletion, not per finished entry.
            @Override
            public void afterTextChanged(Editable editable) {
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_EDITTEXT_PHONE);
            }
        });
        msgLoginCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_EDITTEXT_SECURITY_CODE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        msgLoginAccount.requestFocus();
        // Read again on every resume because goLoginByPw and goResetPw overwrite the shared
        // previous-page value while another screen is on top.
        preFragmentName = getPre_PAGE();
        // Built once and kept across resumes, so the requested code's id and its timer stay with
        // the one service whose timer is stopped in onDestroy.
        if (accountPasswordService == null) {
            accountPasswordService = new AccountPasswordService();
        }
        setInitView();
    }

    /**
     * 设置头部
     */
    private void setInitView() {
        middleText.setText("短信验证登录");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        common_head_line.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HeadLeftView:
                // When the shared value still holds this screen's own name, as goLoginByPw and
                // goResetPw leave it, the target becomes LoginFragment and is written back, so the
                // back tap leaves toward the login screen and later readers see the corrected
                // value.
                if ("LoginByMsgCodeFragment".equals(preFragmentName)){
                    preFragmentName = "LoginFragment";
                    setPre_PAGE(preFragmentName );
                }
                popBackStackByNameContain(preFragmentName);
                break;
            case R.id.msgLoginGetCode://获取短信验证码
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_BUTTON_SECURITY_CODE);
                getMsgCode();
                break;
            case R.id.msgLoginLoginBn://登录
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_BUTTON_LOGIN);
                login();
                break;
            case R.id.msgLoginLoginByAccount://账号登录
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_BUTTON_LOGIN_BY_ACCOUNT);
                goLoginByPw();
                break;
            case R.id.msgLoginFindLoginPW://忘记密码
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MSG_VERIFACATION_BUTTON_FFINDBACK_PSD);
                goResetPw();
                break;

        }

    }

    /**
     * 获取短信验证码
     */
    private void getMsgCode() {
        // The views themselves, not their text, are passed with the literal "quick_login", so
        // reading the account and updating msgLoginTimetask and msgLoginGetCode are left to the
        // service, which onResume has created before any click arrives.
        accountPasswordService.getMsgCode(getActivity(), msgLoginAccount, "quick_login", msgLoginTimetask, msgLoginGetCode);
    }

    /**
     * 登录
     */
    private void login() {
        // Both fields go to the service as views; this screen does no checking of the account or
        // code itself.
        accountPasswordService.loginByMsgCode(getActivity(), msgLoginAccount, msgLoginCode);

    }

    /**
     * 跳转到账号登录
     */
    private void goLoginByPw() {
        // Written before the replace so the password screen's onResume, which reads getPre_PAGE,
        // sees this screen's name and its back tap pops to here.
        setPre_PAGE("LoginByMsgCodeFragment");//设置上一页
        replaceFragmentByStack(R.id.loginContain,new LoginFragment(), "LoginByMsgCodeFragment", "LoginByMsgCodeFragment",true);
    }
    /**
     * 跳转到重置密码页
     */
    private void goResetPw() {
        setPre_PAGE("LoginByMsgCodeFragment");//设置上一页
        // Same pattern as goLoginByPw, with the reset screen as the new content of loginContain.
        replaceFragmentByStack(R.id.loginContain,new ResetPwFragment(), "LoginByMsgCodeFragment", "LoginByMsgCodeFragment",true);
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
        // The service exists only after the first onResume, so a screen destroyed before resuming
        // skips this; otherwise setOffTimer stops the service's code countdown.
        if (accountPasswordService != null){
            accountPasswordService.setOffTimer();
        }
    }


}
