/*
 * Lets the user log in with phone number and password, and links to SMS-code login, registration
 * and password reset. onCreateContent inflates the layout, collects the views, and wires one click
 * handler plus analytics watchers on both fields. Each onResume rereads the previous-page name,
 * resyncs the password-visibility flag with the field, and builds a fresh LoginService. A login
 * tap reads both fields; checkAccountAndPW rejects bad input with a toast, and only valid input
 * reaches LoginService.login, while the navigation taps record this screen as the previous page
 * before replacing it.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.LoginService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

/**
 * 登录界面
 *
 */
public class LoginFragment extends ContainerHeadFragment implements View.OnClickListener {

    private View view;
    private FragmentActivity context;
    //输入账号
    private EditText loginAccount;
    //输入密码
    private EditText loginPassW;
    //找回密码
    private TextView findLoginPW;
    //登录按钮
    private TextView loginBn;
    //用验证码登录
    private TextView loginByMsg;
    //密码可见设置按钮
    private ImageView loginPwShowSet;
    //密码是否处于隐藏状态
    private boolean isPassWord;
    //上一个fragment名字
    private String preFragmentName;
    /**
     * Tag for the lifecycle log lines written by onResume, onPause, onStop and onDestroy.
     */
    private final String TAG = "LoginFragment";
    private LoginService loginService;


    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so the lookups in getViewObject
        // run against the whole container.
        view = inflater.inflate(R.layout.login_home, container, true);
        getViewObject();
        registerListener();
        return view;
    }

    private void getViewObject() {
        context = getActivity();
        loginAccount = (EditText) view.findViewById(R.id.loginAccount);
        loginPassW = (EditText) view.findViewById(R.id.loginPassW);
        findLoginPW = (TextView) view.findViewById(R.id.findLoginPW);
        loginBn = (TextView) view.findViewById(R.id.loginBn);
        loginByMsg = (TextView) view.findViewById(R.id.loginByMsg);
        loginPwShowSet = (ImageView) view.findViewById(R.id.loginPwShowSet);
    }

    private void registerListener() {
        findLoginPW.setOnClickListener(this);
        loginBn.setOnClickListener(this);
        loginByMsg.setOnClickListener(this);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        loginPwShowSet.setOnClickListener(this);
        loginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs after each change, so every keystroke or deletion in the account field sends
            // one analytics count.
            @Override
            public void afterTextChanged(Editable editable) {
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.LOGIN_EDITTEXT_PHONE);
            }
        });
        loginPassW.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.LOGIN_EDITTEXT_PSD);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.info(TAG, "onResume被调用了", 0);
        // Reread each resume because the navigation methods below overwrite the shared
        // previous-page value before leaving.
        preFragmentName = getPre_PAGE();
        loginAccount.requestFocus();
        setInitView();
        // Taken from the field on every resume, so after showing the password and coming back the
        // flag still matches what the field shows, and the first tap of the eye hides it.
        isPassWord = !(loginPassW.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // A new service bound to the current activity replaces the one from any earlier resume,
        // and loginAccount uses whichever was built last.
        loginService = new LoginService(getActivity());
    }

    /**
     * 设置头部
     */
    private void setInitView() {
        middleText.setText("登录");
        leftText.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("注册");
        common_head_line.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HeadLeftView:
                // When the previous page is this screen itself, the back target becomes
                // AppEnterFragment; unlike the SMS screen, the new value stays local and is not
                // written back with setPre_PAGE.
                if ("LoginFragment".equals(preFragmentName)){
                    preFragmentName = "AppEnterFragment";
                }

                popBackStackByNameContain(preFragmentName);
                break;
            case R.id.HeadRightView:
                gotoRegister();
                break;
            case R.id.loginPwShowSet:
                controllPasswordShow();
                break;
            case R.id.loginBn:
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.LOGIN_BUTTON_LOGIN);
                loginAccount();
                break;
            case R.id.loginByMsg:
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.LOGIN_BUTTON_MSG_LOGIN);
                loginByMsg();
                break;
            case R.id.findLoginPW:
                //上传统计信息
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.LOGIN_BUTTON_FFINDBACK_PSD);
                findPassWord();
                break;

        }

    }

    /**
     * 跳转到注册页面
     */
    private void gotoRegister() {
        setPre_PAGE("LoginFragment");//设置上一页
        replaceFragmentByStack(R.id.loginContain, new RegisterByCodeFragment(), "LoginFragment", "LoginFragment", true);
    }

    /**
     * 跳转到验证码页面
     */
    private void loginByMsg() {
        setPre_PAGE("LoginFragment");//设置上一页
        // Sets up the case the SMS screen's back button relies on: a previous page of
        // LoginFragment there differs from its own name, so its back tap pops to this screen.
        replaceFragmentByStack(R.id.loginContain, new LoginByMsgCodeFragment(), "LoginFragment", "LoginFragment", true);
    }

    private void findPassWord() {
        setPre_PAGE("LoginFragment");//设置上一页
        replaceFragmentByStack(R.id.loginContain, new ResetPwFragment(), "LoginFragment", "LoginFragment", true);
    }

    /**
     * 验证账号密码是否符合要求
     *
     * @param loginAccountCon
     * @param loginPW
     */
    private boolean checkAccountAndPW(String loginAccountCon, String loginPW) {
        // Starts false and turns true only in the branch where every check passes; the account is
        // checked first, so a bad account shows only "账号错误！" whatever the password is.
        boolean isChecked = false;

        if (VerifacationUtil.isMobile(loginAccountCon)) {
            if (TextUtils.isEmpty(loginPW)) {
                ToastUtil.showMsgShort("密码不能为空");
            } else if (loginPW.length() < 6) {
                ToastUtil.showMsgShort("密码长度不能小于6");
            } else if (VerifacationUtil.isContainChinese(loginPW)) {
                ToastUtil.showMsgShort("密码不能包含汉字");
            } else {
                isChecked = true;
            }
        } else {
            ToastUtil.showMsgShort("账号错误！");
        }
        return isChecked;
    }

    /**
     * 登录过程
     */
    private void loginAccount() {
        // The text is used exactly as typed, with no trimming, so leading or trailing spaces take
        // part in validation and are passed on to the service.
        final String loginNum = loginAccount.getText().toString();
        final String loginPW = loginPassW.getText().toString();
        if (checkAccountAndPW(loginNum, loginPW)){
            // Reached only when validation passes, so this screen never hands the service an empty
            // password or one shorter than six characters.
            loginService.login(false,loginNum,loginPW);
        }
    }

    /**
     * 控制光标
     * @param edittext
     */
    private void controlEdittextCursor(EditText edittext) {
        CharSequence text = edittext.getText();
        // An EditText's text is normally an Editable, which is Spannable; the check only skips the
        // cursor move for any other text type.
        if (text instanceof Spannable){
            Spannable spanText = (Spannable)text;
            // Setting the selection to the text length leaves a collapsed cursor after the last
            // character, for example at index 8 for an eight-character password.
            Selection.setSelection(spanText,text.length());
        }
    }

    /**
     * 密码显示和隐藏
     */
    private void controllPasswordShow() {
        // True means the field is masked: the tap switches to HideReturnsTransformationMethod to
        // show plain text and swaps the icon, and the else branch masks again; each branch then
        // moves the cursor to the end and flips the flag so the next tap reverses it.
        if (isPassWord) {
            loginPassW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            loginPwShowSet.setImageResource(R.drawable.yanjing_zhengkai);
            controlEdittextCursor(loginPassW);
            isPassWord = false;
        } else {
            loginPassW.setTransformationMethod(PasswordTransformationMethod.getInstance());
            loginPwShowSet.setImageResource(R.drawable.yanjing_biyan);
            controlEdittextCursor(loginPassW);
            isPassWord = true;
        }
    }

    @Override
    public void onPause() {
        LogUtils.info(TAG, "onPause被调用了", 0);
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtils.info(TAG, "onStop被调用了", 0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtils.info(TAG, "onDestroy被调用了", 0);
        super.onDestroy();
    }


}
