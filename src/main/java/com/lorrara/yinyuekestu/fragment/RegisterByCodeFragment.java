/*
 * Runs a phone-number sign-up screen: one tap asks the server to text a code and starts a
 * 60-second countdown, and another tap checks the form, has the server confirm the code, registers
 * the user and then logs them in. The code request stores a unique id in msgCodeuiID, and the
 * register step refuses to proceed while that id is null, so the code must be requested before
 * registering. The build's run mode decides whether an invitation-code row is shown and whether
 * registration goes through the invitation-code request. A successful registration returns an
 * encrypted password, which the server decodes before LoginService logs in with it; the single
 * countdown timer is cancelled on success and when the fragment is destroyed.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.APKRunConfig;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.CheckResult;
import com.lorrara.yinyuekestu.model.result.ComResult;
import com.lorrara.yinyuekestu.model.result.MsgCode;
import com.lorrara.yinyuekestu.model.result.RegisterResult;
import com.lorrara.yinyuekestu.service.LoginService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Content screen inside the shared header container; one click listener handles the header back
 * view and every button on the form.
 */
public class RegisterByCodeFragment extends ContainerHeadFragment implements View.OnClickListener {

    /**
     * 注册模式：1 和 3 需要邀请码
     */
    private int mode;
    /**
     * TAG is used both as this screen's back-stack name and as the previous-page marker that
     * onClick compares against.
     */
    private final String TAG = "RegisterByCodeFragment";
    private View view;
    private EditText registerAccount, registerCode, registerYaoqingma;
    private TextView registerGetCode, timetask, registerProtocol;
    private ImageView registerProtocolImg, yaoqingmaLine;
    private Button registerBn;
    private ViewGroup yaoqingmaLay;
    private TextView registerGoAccountLoigin;
    /**
     * Re-read from getPre_PAGE on every resume and used as the name to pop back to when the header
     * back view is tapped.
     */
    private String preFragmentName;
    /**
     * Starts true, so the agreement box counts as ticked until the user unticks it.
     */
    private boolean isProtocol = true;
    /**
     * Holds at most one countdown: a new code request replaces it, and it is cancelled on
     * successful registration, in loginAuto and in onDestroy.
     */
    private Timer mTimer;
    /**
     * Null until a code request returns without an error; checkRegisterCode rejects registration
     * while it is null, and checkMsgCodeRegister sends it with the typed code.
     */
    private String msgCodeuiID;
    private FragmentActivity context;
    /**
     * Set by judgeRUnMode; it controls the invitation row's visibility, whether an empty
     * invitation code is rejected, and which register request is sent.
     */
    private boolean isHasCode = false;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the views are set up, because isHasCode decides below whether the
        // invitation row is hidden.
        judgeRUnMode();

        // With attachToRoot true the layout is added to container and container itself is
        // returned, so the later findViewById calls search inside it.
        view = inflater.inflate(R.layout.register_main, container, true);
        getViewObject();
        // 判断是否有邀请码。如果没有，隐藏
        if (!isHasCode) {
            yaoqingmaLine.setVisibility(View.GONE);
            yaoqingmaLay.setVisibility(View.GONE);
        }

        registerListener();

        return view;
    }

    /**
     * Only the debug mode and the RUN_NEICHE mode use an invitation code; every other run mode
     * registers by mobile number alone.
     */
    private void judgeRUnMode() {
        mode = APKRunConfig.RUN_MODE;
        if (mode == APKRunConfig.RUN_DEBUG || mode == APKRunConfig.RUN_NEICHE) {
            isHasCode = true;
        } else {
            isHasCode = false;
        }
    }

    private void getViewObject() {
        // The activity is cached once here and reused by every network call and by the countdown's
        // colour lookup.
        context = getActivity();
        registerAccount = (EditText) view.findViewById(R.id.registerAccount);
        registerCode = (EditText) view.findViewById(R.id.registerCode);
        registerYaoqingma = (EditText) view.findViewById(R.id.registerYaoqingma);
        yaoqingmaLay = (ViewGroup) view.findViewById(R.id.yaoqingmaLay);
        yaoqingmaLine = (ImageView) view.findViewById(R.id.yaoqingmaLine);
        timetask = (TextView) view.findViewById(R.id.timetask);
        registerGetCode = (TextView) view.findViewById(R.id.registerGetCode);
        registerProtocolImg = (ImageView) view.findViewById(R.id.registerProtocolImg);
        registerProtocol = (TextView) view.findViewById(R.id.registerProtocol);
        registerBn = (Button) view.findViewById(R.id.registerBn);
        registerGoAccountLoigin = (TextView) view.findViewById(R.id.registerGoAccountLoigin);
    }

    private void registerListener() {
        leftView.setOnClickListener(this);
        registerGetCode.setOnClickListener(this);
        registerProtocolImg.setOnClickListener(this);
        registerProtocol.setOnClickListener(this);
        registerBn.setOnClickListener(this);
        registerGoAccountLoigin.setOnClickListener(this);
        // afterTextChanged fires on every edit, so the analytics counter goes up once per
        // keystroke rather than once per visit.
        registerAccount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.REGISTER_EDITTEXT_PHONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus moves back to the phone field each time the screen resumes.
        registerAccount.requestFocus();

        // Refreshed on resume rather than at creation, because the value can change while another
        // screen is on top.
        preFragmentName = getPre_PAGE();

        setInitView();
    }

    private void setInitView() {
        middleText.setText("注册");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        common_head_line.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.HeadLeftView:
            // After the jump to login at the registerGoAccountLoigin case the previous page is
            // this screen's own TAG; the name is swapped for the entry screen so the back view
            // does not pop to this fragment's own entry.
            if (TAG.equals(preFragmentName)) {
                preFragmentName = "AppEnterFragment";
            }
            popBackStackByNameContain(preFragmentName);
            break;
        case R.id.registerGetCode:
            UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.REGISTER_BUTTON_SECURITY_CODE);
            getRegisterCode();
            break;
        case R.id.registerBn:
            UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.REGISTER_BUTTON_REGISTER);
            register();
            break;
        case R.id.registerProtocolImg:
            // The flag and the checkbox image change together: true shows checkbox_selected and
            // false shows checkbox_bg.
            if (isProtocol) {
                LogUtils.info(TAG, "****点击同意协议****", 0);
                isProtocol = false;
                registerProtocolImg.setImageResource(R.drawable.checkbox_bg);
            } else {
                isProtocol = true;
                registerProtocolImg.setImageResource(R.drawable.checkbox_selected);
            }
            break;
        case R.id.registerGoAccountLoigin:
            UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.REGISTER_BUTTON_LOGIN);
            // Records this screen as the previous page and adds the login screen to the back stack
            // under TAG, which is what the HeadLeftView case checks for.
            setPre_PAGE(TAG);
            replaceFragmentByStack(R.id.loginContain, new LoginFragment(), TAG, TAG, true);
            break;

        default:
            break;
        }
    }

    /**
     * 获取注册验证码
     */
    public void getRegisterCode() {
        // The number is validated locally first; only a valid mobile number locks the button and
        // sends the request.
        final String account = registerAccount.getText().toString();
        if (checkAccount(account)) {
            // The button is greyed and made unclickable before the request, and the countdown
            // starts whatever the network result, so even a failed request locks the button for 60
            // seconds.
            registerGetCode.setTextColor(getResources().getColor(R.color.text_gray));
            registerGetCode.setClickable(false);

            //获取短信验证码计时器
            timerSche();

            // The "register" purpose string must match the one sent in checkMsgCodeRegister when
            // the code is verified.
            ComHttpApi.sendSecurityCodeMsg(context, account, "register", new HttpUtils.OnConnectionListerner() {

                @Override
                public void isConnection(boolean isConnecting, String message) {
                    LogUtils.info("获取注册验证码：", "是否连接: " + isConnecting + "连接类型： " + message, 0);
                }

                @Override
                public void onFailConnection(String message, int statusCode) {
                    LogUtils.info("获取注册验证码：", "连接错误: " + message + "连接错误状态码： " + statusCode, 0);
                    ToastUtil.showMsgShort("网络连接失败");
                }

                @Override
                public void onSuccessConnection(String jsonStringResult) {
                    LogUtils.info("获取注册验证码：", "连接成功", 0);
                    //解析返回数据，获得验证码的唯一ID（验证码由后台校验）
                    MsgCode msgCode = JSON.parseObject(jsonStringResult, MsgCode.class);
                    // Success is signalled by a null error field. Error code "10007" shows a
                    // user-exists message, and any other error is silent and leaves msgCodeuiID at
                    // its earlier value.
                    if (null != msgCode && msgCode.getError() == null) {
                        msgCodeuiID = msgCode.getUnique_id();
                    } else if (null != msgCode && "10007".equals(msgCode.getError_code())) {
                        ToastUtil.showMsgShort("用户已存在");
                    }
                }

            });

        }
    }

    /**
     * Drives the resend countdown: the timer thread decrements a counter every second and posts
     * each view update to the UI thread.
     */
    private void timerSche() {

        timetask.setVisibility(View.VISIBLE);

        //取消上一次的计时器
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            // Each new task starts from 60, so a fresh request always restarts the full minute.
            int time = 60;

            @Override
            public void run() {
                // The first tick runs at once and shows 59; after 60 ticks time reaches 0 and the
                // button is restored. Later ticks do nothing, but the timer keeps running until it
                // is cancelled.
                if (time > 0) {
                    --time;
                    // Views may only be touched on the UI thread, and TimerTask.run executes on
                    // the timer's own thread.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            timetask.setText(time + "");
                            // At zero the button turns green, becomes clickable, reads "重新获取"
                            // again, and the number disappears.
                            if (time == 0) {
                                registerGetCode.setTextColor(getResources().getColor(R.color.theme_green));
                                registerGetCode.setClickable(true);
                                registerGetCode.setText("重新获取");
                                timetask.setVisibility(View.INVISIBLE);
                            } else {
                                registerGetCode.setTextColor(context.getResources().getColor(R.color.text_gray));
                                registerGetCode.setClickable(false);
                                // The number in timetask sits in front of this text, so the pair
                                // reads, for example, "59s后重新获取".
                                registerGetCode.setText("s后重新获取");
                            }
                        }
                    });
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);//定时任务
    }

    /**
     * 注册
     */
    private void register() {
        String mobile = registerAccount.getText().toString();

        // Rejects both an empty and a malformed number with the same phone-number-error message
        // before any code is checked.
        if (!TextUtils.isEmpty(mobile) && VerifacationUtil.isMobile(mobile)) {//检验手机号
            String registerCodeNum = registerCode.getText().toString();//输入的短信验证码
            // Stays null in modes without an invitation code; checkRegisterCode only checks it
            // when isHasCode is true.
            String yaoqinggcode = null;
            // 有邀请码时，不能为空
            if (isHasCode) {
                yaoqinggcode = registerYaoqingma.getText().toString();
            }
            //校验注册信息
            if (!checkRegisterCode(registerCodeNum, yaoqinggcode)) {
                return;
            } else {
                checkMsgCodeRegister(registerCodeNum, mobile, yaoqinggcode);
            }

        } else {
            ToastUtil.showMsgShort("手机号错误");
        }

    }

    /**
     * @param registerCodeNum
     *            	输入的验证码
     * @param yaoqinggcode
     * 				邀请码
     * @return 校验是否通过
     */
    private boolean checkRegisterCode(String registerCodeNum, String yaoqinggcode) {
        // Checks run in a fixed order: code typed and requested, then invitation code, then
        // agreement. Only the first failure is shown, and the method returns false for it.
        boolean flag = false;//标记

        //检验注册验证码已填写且已获取，正确性由后台校验

        Log.d("校验注册时短信验证码：", "开始校验");
        // A null msgCodeuiID means no code request has succeeded, and the user sees the same
        // wrong-code message as for an empty field.
        if (!TextUtils.isEmpty(registerCodeNum) && msgCodeuiID != null) {
            if (isHasCode && (TextUtils.isEmpty(yaoqinggcode))) {//如果有邀请码才 判断，邀请码正确性
                ToastUtil.showMsgShort("邀请码不能为空");
            } else if (!isProtocol) {//检验协议
                ToastUtil.showMsgShort("您需要先同意服务协议才能注册！");
            } else {
                flag = true;
            }
        } else {
            ToastUtil.showMsgShort("验证码错误！");
        }

        return flag;
    }

    /**
     * 检验手机收到的验证码
     * 
     * @param registerCodeNum
     * @param mobile
     * @param yaoqinggcode
     */
    private void checkMsgCodeRegister(String registerCodeNum, final String mobile, final String yaoqinggcode) {
        // Sends the stored unique id with the typed code; the server decides whether they match.
        ComHttpApi.checkSecurityCodeMsg(context, msgCodeuiID, registerCodeNum, "register",
                new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void isConnection(boolean isConnecting, String message) {
                        Log.d("校验注册时短信验证码：", "是否连接: " + isConnecting + "连接类型： " + message);
                    }

                    @Override
                    public void onFailConnection(String message, int statusCode) {
                        Log.d("校验注册时短信验证码：", "连接错误: " + message + "连接错误状态码： " + statusCode);
                        ToastUtil.showMsgShort("网络连接失败");
                    }

                    @Override
                    public void onSuccessConnection(String jsonStringResult) {
                        Log.d("校验注册时短信验证码：", "连接成功的返回: " + jsonStringResult);
                        CheckResult checkResult = JSON.parseObject(jsonStringResult, CheckResult.class);
                        if (checkResult != null) {
                            // Success needs both a null error code and the status "success"; a
                            // null parse result does nothing at all.
                            if (checkResult.getError_code() == null && "success".equals(checkResult.getStatus())) {
                                //进行注册
                                if (isHasCode) {
                                    registerByInvitationCode(mobile, yaoqinggcode);
                                } else {
                                    registerByMobile(mobile);
                                }
                            } else {
                                ToastUtil.showMsgShort("验证码校验失败");
                            }
                        }
                    }

                });
    }

    /**
     * 通过手机号注册
     * 
     * @param mobile
     */
    private void registerByMobile(final String mobile) {
        // Registers with only the number and the student role; the response supplies the username
        // and encrypted password that loginAuto uses.
        ComHttpApi.register(context, mobile, APKRunConfig.USER_ROLE_STUDENT, new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void isConnection(boolean isConnecting, String message) {
                        Log.d("注册：", "是否连接: " + isConnecting + "连接类型： " + message);

                    }

                    @Override
                    public void onFailConnection(String message, int statusCode) {
                        Log.d("注册：", "连接错误: " + message + "连接错误状态码： " + statusCode);
                        ToastUtil.showMsgShort("网络连接失败");
                    }

                    @Override
                    public void onSuccessConnection(String jsonStringResult) {
                        Log.d("注册：", "连接成功的返回: " + jsonStringResult);
                        RegisterResult registerResult = JSON.parseObject(jsonStringResult, RegisterResult.class);

                        if (registerResult != null && registerResult.getError_code() == null) {
                            ToastUtil.showMsgShort("注册成功！");
                            // Stops the countdown so it no longer updates the screen while the app
                            // moves on to logging in.
                            mTimer.cancel();
                            loginAuto(registerResult);
                        } else if (registerResult != null) {
                            ToastUtil.showMsgShort("注册失败！");
                        }
                    }
                });
    }

    private void registerByInvitationCode(final String mobile, String invitationCode) {
        ComHttpApi.registerByInvitationCode(context, mobile, APKRunConfig.USER_ROLE_STUDENT, invitationCode, new HttpUtils.OnConnectionListerner() {

            @Override
            public void isConnection(boolean isConnecting, String message) {
                Log.d("通过邀请码注册：", "是否连接: " + isConnecting + "连接类型： " + message);

                // Unlike the other requests, this one also shows the network-failure message when
                // it reports no connection.
                if (!isConnecting) {
                    ToastUtil.showMsgShort("网络连接失败");
                }
            }

            @Override
            public void onFailConnection(String message, int statusCode) {
                Log.d("通过邀请码注册：", "连接错误: " + message + "连接错误状态码： " + statusCode);
                ToastUtil.showMsgShort("网络连接失败");
            }

            @Override
            public void onSuccessConnection(String jsonStringResult) {
                Log.d("通过邀请码注册：", "连接成功的返回: " + jsonStringResult);

                RegisterResult registerResult = JSON.parseObject(jsonStringResult, RegisterResult.class);
                if (registerResult != null) {
                    if (registerResult.getError_code() == null) {
                        ToastUtil.showMsgShort("注册成功！");
                        mTimer.cancel();
                        loginAuto(registerResult);
                    }                    
                    else if ("10011".equals(registerResult.getError_code()) || "10010".equals(registerResult.getError_code())) {
                        ToastUtil.showMsgShort("邀请码错误！");
                    } else {
                        ToastUtil.showMsgShort("注册失败！");
                    }
                }
            }
        });
    }

    /**
     * 注册成功，直接登陆
     * 
     * @param rs
     */
    protected void loginAuto(final RegisterResult rs) {
        //登入解密密码

        ComHttpApi.decodeRSA(context, rs.getPassword(), new HttpUtils.OnConnectionListerner() {

            @Override
            public void isConnection(boolean isConnecting, String message) {
                Log.d("对初始密码解码：", "是否连接: " + isConnecting + "连接类型： " + message);
            }

            @Override
            public void onFailConnection(String errorMessage, int statusCode) {
                Log.d("对初始密码解码：", "连接错误: " + errorMessage + "连接错误状态码： " + statusCode);
                replaceFragment(R.id.loginContain, new LoginFragment());
            }

            @Override
            public void onSuccessConnection(String jsonStringResult) {
                Log.d("对初始密码解码：", "连接成功");
                ComResult comResult = JSON.parseObject(jsonStringResult, ComResult.class);
                if (comResult != null) {
                    // Null-checked because loginAuto is protected and may be reached on paths that
                    // never created a timer; cancelling an already cancelled Timer has no effect.
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    // A new LoginService is built for each login attempt with the current
                    // activity.
                    LoginService loginService = new LoginService(getActivity());
                    loginService.login(true, rs.getUsername(), comResult.getResult());
                }
            }

        });
    }

    /**
     * Shows the account-error message and returns false when VerifacationUtil.isMobile rejects the
     * text; an empty string is not checked separately here.
     */
    private boolean checkAccount(String account) {
        boolean flag = false;
        if (VerifacationUtil.isMobile(account)) {
            flag = true;
        } else {
            ToastUtil.showMsgShort("账号错误！");
        }
        return flag;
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
        // Cancelling the timer here stops its ticks from posting updates to this fragment's views
        // after it is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
