/*
 * Runs phone-number sign-up as a chain of network calls, each started from the success callback of
 * the one before. Requesting an SMS code starts a 60-second resend countdown and stores the unique
 * id from the server's reply. Pressing register checks the number, the entered code, that stored
 * id and the agreement box, then asks the server to verify the code. A passed check registers the
 * number with the student role, and the returned password is sent off for RSA decoding and used
 * for automatic login. The Timer field is shared by the countdown, the success paths that cancel
 * it, and onDestroy.
 */
package com.lorrara.yinyuekestu.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.lorrara.yinyuekestu.model.result.CheckResult;
import com.lorrara.yinyuekestu.model.result.ComResult;
import com.lorrara.yinyuekestu.model.result.MsgCode;
import com.lorrara.yinyuekestu.model.result.RegisterResult;
import com.lorrara.yinyuekestu.service.LoginService;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 手机快速注册界面
 */

public class RegisterFragment extends ContainerHeadFragment implements View.OnClickListener{

    /**
     * Root of the inflated layout; getViewObject looks every control up in it, so it must be
     * assigned before that call.
     */
    private View view;
    /**
     * Host activity captured in getViewObject and passed to every network call and to the color
     * lookup inside the countdown.
     */
    private FragmentActivity context;

    private EditText registerAccount;
    private EditText registerCode;
    private TextView timetask;
    private TextView registerGetCode;
    private ImageView registerProtocolImg;
    private TextView registerProtocol;

    private EditText registerYaoqingma;

    private Button registerBn;
    private TextView registerGoAccountLoigin;

    /**
     * Drives the resend countdown; it is replaced on every code request and cancelled after
     * registration, after password decoding and in onDestroy.
     */
    private Timer mTimer;

    /**
     * Agreement box state; it starts true, so the box counts as ticked until the user taps it, and
     * checkRegisterCode refuses to go on while it is false.
     */
    private boolean isProtocol=true;

    //短信验证码相关信息（验证码由后台校验）
    private String msgCodeuiID;

    /**
     * Name of the page that opened this one, read on each resume and used by the back button to
     * pop the stack back to that page.
     */
    private String preFragmentName;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        // With attachToRoot true the layout is added straight into container and the returned view
        // is container itself, which is what the later findViewById calls search.
        view = inflater.inflate(R.layout.register_main, container, true);

        // Views must be looked up before registerListener attaches listeners to them.
        getViewObject();

        registerListener();

        return view;
    }

    /**
     * 获取控件对象
     */
    private void getViewObject() {
        context = getActivity();

        registerAccount = (EditText) view.findViewById(R.id.registerAccount);
        registerCode = (EditText) view.findViewById(R.id.registerCode);
        registerYaoqingma = (EditText) view.findViewById(R.id.registerYaoqingma);
        timetask = (TextView) view.findViewById(R.id.timetask);
        registerGetCode = (TextView) view.findViewById(R.id.registerGetCode);
        registerProtocolImg = (ImageView) view.findViewById(R.id.registerProtocolImg);
        registerProtocol = (TextView) view.findViewById(R.id.registerProtocol);
        registerBn = (Button) view.findViewById(R.id.registerBn);
        registerGoAccountLoigin = (TextView) view.findViewById(R.id.registerGoAccountLoigin);
    }

    /**
     * 注册控件监听器
     */
    private void registerListener() {
        // All listeners route to onClick, which dispatches by view id.
        leftView.setOnClickListener(this);
        registerGetCode.setOnClickListener(this);
        registerProtocolImg.setOnClickListener(this);
        registerProtocol.setOnClickListener(this);
        registerBn.setOnClickListener(this);
        registerGoAccountLoigin.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so focus returns to the phone field and the previous page name is
        // read again each time the fragment comes back.
        registerAccount.requestFocus();
        preFragmentName=getPre_PAGE();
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
                // Pops back to the page name read in onResume.
                popBackStackByNameContain(preFragmentName);
                break;
            case R.id.registerGetCode://点击注册获取验证码
                getRegisterCode();
                break;
            case R.id.registerBn://注册
                register();
                break;
            case R.id.registerProtocolImg://同意协议按钮
                // Each tap flips the flag and swaps the checkbox image to match, so image and flag
                // stay in step.
                if(isProtocol){
                    isProtocol=false;
                    registerProtocolImg.setImageResource(R.drawable.checkbox_bg);
                }else{
                    isProtocol=true;
                    registerProtocolImg.setImageResource(R.drawable.checkbox_selected);
                }
                break;
            case R.id.registerGoAccountLoigin://去密码登录
                // Records this page as the previous one, then swaps in the login page with a back
                // stack entry named after this page so the login page can pop back here.
                setPre_PAGE("RegisterFragment");
                replaceFragmentByStack(R.id.loginContain, new LoginFragment(),"RegisterFragment","RegisterFragment",true);
                break;

        }
    }


    /**
     * 请求注册获取验证码
     */
    public  void getRegisterCode(){
        String account = registerAccount.getText().toString();

        LogUtils.info("手机快速注册","注册的手机号： "+account, 0);

        // The button is greyed out, made unclickable and the countdown started before the request
        // goes out, so further taps cannot send duplicate requests; a network failure does not
        // restore the button, only the countdown reaching 0 does.
        if (checkAccount(account)) {
            registerGetCode.setTextColor(getResources().getColor(R.color.text_gray));
            registerGetCode.setClickable(false);
            timerSche();
            ComHttpApi.sendSecurityCodeMsg(context, account, "register", new HttpUtils.OnConnectionListerner() {
                @Override
                public void isConnection(boolean isConnection, String connectType) {
                    Log.d("获取注册验证码：","是否连接: "+isConnection+"连接类型： "+connectType);
                }

                @Override
                public void onFailConnection(String connectError, int errorStatus) {
                    Log.d("获取注册验证码：","连接错误: "+connectError+"连接错误状态码： "+errorStatus);
                    ToastUtil.showMsgShort("网络连接失败");
                }

                @Override
                public void onSuccessConnection(String success) {
                    Log.d("获取注册验证码：","连接成功的返回: "+success);

                    if (success != null) {
                        MsgCode msgCode = JSON.parseObject(success,MsgCode.class);
                        // Stores the id the server ties to this code; checkRegisterCode refuses to
                        // go on while it is null, so registering cannot work until this reply has
                        // arrived, and a later request overwrites it.
                        msgCodeuiID=msgCode.getUnique_id();
                        Log.d("获取注册验证码：","msgCode.uiID: "+msgCodeuiID);
                    }
                }
            });
        }
    }

    /**
     * 限定重发验证码时间
     * 定时器
     */
    private void timerSche() {
        timetask.setVisibility(View.VISIBLE);
        //取消上一次的计时器
        if(mTimer!=null) mTimer.cancel();
        // A fresh Timer is needed each time because a cancelled java.util.Timer cannot schedule
        // new tasks.
        mTimer = new Timer();
        TimerTask mTimerTask = new TimerTask() {
            // Starts at 60 and drops by one per tick on the timer thread, so the label shows 59
            // down to 0.
            int time = 60;

            @Override
            public void run() {
                if (time > 0) {
                    time--;
                    // Views may only be changed on the UI thread, so each tick posts its update
                    // there.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            timetask.setText(time + "");
                            // At 0 the button is enabled and relabelled and the label hidden;
                            // after that run only checks time > 0, so the timer keeps firing
                            // without effect until it is cancelled.
                            if (time == 0) {
                                registerGetCode.setTextColor(getResources().getColor(R.color.theme_green));
                                registerGetCode.setClickable(true);
                                registerGetCode.setText("重新获取");
                                timetask.setVisibility(View.INVISIBLE);
                            } else {
                                registerGetCode.setTextColor(context.getResources().getColor(R.color.text_gray));
                                registerGetCode.setClickable(false);
                                registerGetCode.setText("s后重新获取");
                            }
                        }
                    });
                }
            }
        };

        // No initial delay and a one-second period, so 59 appears at once and 0 about 59 seconds
        // later.
        mTimer.schedule(mTimerTask, 0, 1000);
    }


    /**
     * 点击按钮注册
     *
     */
    private void register() {
        String mobile = registerAccount.getText().toString();
        // An empty or malformed number stops here, before the code or the agreement is looked at.
        if (TextUtils.isEmpty(mobile) || !VerifacationUtil.isMobile(mobile)) {
            ToastUtil.showMsgShort("手机号错误");
            return;
        }

        String registerCodeNum = registerCode.getText().toString();

        // Only when the local checks pass is the code sent to the server; the result arrives later
        // in a callback.
        if(checkRegisterCode(registerCodeNum))checkMsgCodeRegister(registerCodeNum,mobile);
    }


    /**
     * 校验注册短信验证码
     *
     * @param registerCodeNum
     * @return
     */
    private boolean checkRegisterCode(String registerCodeNum) {
        // The order of checks decides the message: an empty code or a missing id reports a wrong
        // code before the agreement is checked, so with the box unticked and no code entered the
        // user sees the code error.
        boolean result=false;
        Log.d("校验注册时短信验证码：", "msgCodeuiID：  " + msgCodeuiID + " registerCodeNum ： " + registerCodeNum);
        if (TextUtils.isEmpty(registerCodeNum) || msgCodeuiID == null) {
            ToastUtil.showMsgShort("验证码错误！");
        } else {
            if (!isProtocol){
                ToastUtil.showMsgShort("您需要先同意服务协议才能注册！");
            }else {
                result=true;
            }
        }


        return result;
    }

    /**
     * 手机快速注册短信验证
     *
     * @param registerCodeNum
     * @param mobile
     */
    private void checkMsgCodeRegister(String registerCodeNum, final String mobile) {
        // Sends the stored id, the entered code and the same "register" purpose used when the code
        // was requested.
        ComHttpApi.checkSecurityCodeMsg(context, msgCodeuiID, registerCodeNum, "register", new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String connectType) {
                Log.d("校验注册时短信验证码：","是否连接: "+isConnection+"连接类型： "+connectType);
            }

            @Override
            public void onFailConnection(String connectError, int errorStatus) {
                Log.d("校验注册时短信验证码：","连接错误: "+connectError+"连接错误状态码： "+errorStatus);
                ToastUtil.showMsgShort("网络连接失败");
            }

            @Override
            public void onSuccessConnection(String success) {
                Log.d("校验注册时短信验证码：","连接成功的返回: "+success);
                CheckResult checkResult = JSON.parseObject(success, CheckResult.class);
                if (checkResult != null) {
                    // The check passes only when no error code is present and status is exactly
                    // "success"; if parsing yields null, nothing is shown at all.
                    if (checkResult.getError_code() == null && "success".equals(checkResult.getStatus())) {
                        registerByMobile(mobile);
                    }else {
                        ToastUtil.showMsgShort("验证码校验失败");
                    }
                }
            }
        });

    }

    /**
     * 根据手机号注册
     *
     * @param mobile
     */
    private void registerByMobile(String mobile) {
        // Registers the number with the student role constant; the reply carries the username and
        // an encoded password used for automatic login.
        ComHttpApi.register(context,mobile,APKRunConfig.USER_ROLE_STUDENT, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String connectType) {
                Log.d("注册：","是否连接: "+isConnection+"连接类型： "+connectType);
            }

            @Override
            public void onFailConnection(String connectError, int errorStatus) {
                Log.d("注册：","连接错误: "+connectError+"连接错误状态码： "+errorStatus);
                ToastUtil.showMsgShort("网络连接失败");
            }

            @Override
            public void onSuccessConnection(String success) {
                Log.d("注册：","连接成功的返回: "+success);
                final RegisterResult registerResult = JSON.parseObject(success, RegisterResult.class);
                if (registerResult != null) {
                    if (registerResult.getError_code() == null) {
                        ToastUtil.showMsgShort("注册成功！");
                        // Stops the resend countdown once the account exists.
                        mTimer.cancel();
                        loginAuto(registerResult);
                    }else {
                        ToastUtil.showMsgShort("注册失败！");
                    }
                }
            }
        });
    }

    /**
     * 注册后自动登录
     * @param registerResult
     */
    protected void loginAuto(final RegisterResult registerResult) {
        // The encoded password from the register reply is sent to the server for decoding; on a
        // connection failure the user is sent to the manual login page instead.
        ComHttpApi.decodeRSA(context, registerResult.getPassword(), new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String connectType) {
                Log.d("对初始密码解码：","是否连接: "+isConnection+"连接类型： "+connectType);
            }

            @Override
            public void onFailConnection(String connectError, int errorStatus) {
                Log.d("对初始密码解码：","连接错误: "+connectError+"连接错误状态码： "+errorStatus);

                //手动登录
                replaceFragment(R.id.loginContain,new LoginFragment());
            }

            @Override
            public void onSuccessConnection(String success) {
                // 返回内容为解密后的密码，不写入日志
                Log.d("对初始密码解码：","连接成功");
                ComResult decodeResult = JSON.parseObject(success, ComResult.class);
                // When the reply parses, the countdown is stopped and its result is passed with
                // the registered username to LoginService as the password.
                if (decodeResult != null) {

                    //关闭获取验证码定时器
                    if(mTimer!=null) mTimer.cancel();

                    //登录
                    new LoginService(getActivity()).login(true,registerResult.getUsername(),decodeResult.getResult());

                }
            }
        });
    }

    /**
     * 手机号码校验
     *
     * @param account
     * @return
     */
    private boolean checkAccount(String account) {
        boolean result = false;

        // Only the format check decides; a rejected number shows a toast and returns false so no
        // code is requested.
        if (VerifacationUtil.isMobile(account)) {
            result = true;
        } else {
            ToastUtil.showMsgShort("账号错误！");
        }

        return result;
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
        // Stops the countdown so its thread no longer posts updates for a destroyed fragment.
        if(mTimer!=null) mTimer.cancel();
    }

}
