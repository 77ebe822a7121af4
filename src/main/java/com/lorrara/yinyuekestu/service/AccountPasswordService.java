/*
 * Drives the client side of the verification-code and password flows for a student account:
 * requesting SMS or email codes, checking them on the server, logging in by code, changing profile
 * fields and resetting a password. Requesting a code locks the resend button, starts a 60-second
 * countdown and stores the server's ID for that code in msgUiID. Every later check needs that ID,
 * so a code must be requested on the same instance before any verify, login or update call. Steps
 * hand results to each other through GlobalMap keys (access_token, student_uid,
 * reset_password_token, reset_pw_mobile) and through the account field, which each entry method
 * overwrites with the current input. Network work goes through ComHttpApi callbacks, and the code
 * that handles success parses the JSON body with fastjson and reports the outcome with toasts.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.LoadingDialog;
import com.lorrara.yinyuekestu.fragment.SetNewPasswordFragment;
import com.lorrara.yinyuekestu.model.result.EmailCode;
import com.lorrara.yinyuekestu.model.result.LoginResult;
import com.lorrara.yinyuekestu.model.result.MsgCode;
import com.lorrara.yinyuekestu.model.result.UserBasicInfoResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.VerifacationUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 账户密码业务逻辑类
 */
public class AccountPasswordService {

    /**
     * 上下文对象
     */
    private LorraRaSApplication context = LorraRaSApplication.getInstance();
    /**
     * 用户名
     */
    private String account;
    /**
     * 加载对话框
     */
    private LoadingDialog loading;
    /**
     * 获得验证码的唯一ID（验证码由后台校验，不下发到客户端）
     */
    protected String msgUiID;
    /**
     * 是否同意协议
     */
    private boolean isProtocol;
    /**
     * The one countdown timer this instance tracks. timerSche replaces it, and the success paths
     * of the profile update, the code login and the reset-code check cancel it so the countdown
     * stops once the flow is done.
     */
    private Timer mTimer;
    /**
     * Host fragment used only by checkMsgCodeByServer to open the new-password screen. It stays
     * null until setFragment is called; while it is null, a verified reset code still stores its
     * token but opens no screen.
     */
    private BaseFragment baseFragment;

    /**
     * 修改手机时获得验证码
     *
     * @param activity
     * @param accountEdit
     */
    public void getModifyMobileCode(Activity activity, EditText accountEdit, String type, TextView timetask, TextView getCode) {
        // Takes the same path as getMsgCode: the number must pass checkAccount, otherwise a toast
        // is shown and neither the timer nor the request is started.
        getMsgCode(activity, accountEdit, type, timetask, getCode);
    }

    /**
     * 修改Email时获得验证码
     *
     * @param activity
     * @param accountEdit
     */
    public void getModifyEmailCode(Activity activity, EditText accountEdit, String type, TextView timetask, TextView getCode) {
        // Delegates to getEmailMsgCode, which puts the ID of the sent email code into msgUiID for
        // the later updateUserInfo check.
        getEmailMsgCode(activity, accountEdit, type, timetask, getCode);
    }

    /**
     * 校验验证码后修改个人信息
     *
     * @param fragment
     * @param accountEidt
     * @param codeEidt
     * @param m_username
     * @param m_email
     * @param m_mobile
     * @param m_pay_password
     */
    public void updateUserInfo(final BaseFragment fragment, EditText accountEidt, EditText codeEidt, final String m_username,
                               final String m_email, final String m_mobile, final String m_pay_password) {
        // The input field is also the new value. When m_mobile is non-empty the text must be a
        // mobile number, and when m_email is non-empty it must be an email address. If both are
        // empty, no format check runs.
        account = accountEidt.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showMsgShort("手机号不能为空");
        } else if (TextUtils.isEmpty(msgUiID)) {
            ToastUtil.showMsgShort("验证码错误！");
        } else if (!TextUtils.isEmpty(m_mobile) && !VerifacationUtil.isMobile(account)) {
            ToastUtil.showMsgShort("手机号格式错误");
        } else if (!TextUtils.isEmpty(m_email) && !VerifacationUtil.isEmail(account)) {
            ToastUtil.showMsgShort("邮箱格式错误");
        } else {
            String putCodeNum = codeEidt.getText().toString();
            if (TextUtils.isEmpty(putCodeNum)) {
                ToastUtil.showMsgShort ("验证码错误");
            } else {
                // The code is checked with the email endpoint and the scene "bind", even when the
                // changed field is the mobile number. The profile is written only after this check
                // reports a pass.
                ComHttpApi.checkSecurityCodeEmail(context, msgUiID, putCodeNum, "bind", new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void isConnection(boolean isConnection, String connType) {
                        Log.d("校验更新用户基础信息验证码：", "是否连接: " + isConnection + "连接类型： " + connType);
                    }

                    @Override
                    public void onFailConnection(String str, int status) {
                        Log.d("校验重更新用户基础信息验证码：", "连接错误: " + str + "连接错误状态码： " + status);
                        // Unlike the profile commit, a failed connection during the code check is
                        // shown to the user.
                        ToastUtil.showMsgShort("网络连接失败");
                    }

                    @Override
                    public void onSuccessConnection(String result) {
                        Log.d("校验更新用户基础信息验证码：", "连接成功的返回: " + result);
                        // A body that parses to null ends the flow with no message. An error field
                        // takes priority over the status.
                        MsgCode msgCodeResult = JSON.parseObject(result, MsgCode.class);
                        if (msgCodeResult != null) {
                            if (msgCodeResult.getError() != null) {
                                ToastUtil.showMsgShort("验证码校验失败：eeror:" + msgCodeResult.getError());
                            } else {
                                //校验成功
                                if (msgCodeResult.getStatus().equals("success") || msgCodeResult.getStatus().equals("1")) {
                                    // The status "success" or "1" counts as a pass. Any other
                                    // status without an error stops here silently.
                                    commitUserInfoUpdate(fragment, m_username, m_email, m_mobile, m_pay_password);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 更新用户基本信息
     *
     * @param fragment
     * @param m_username
     * @param m_email
     * @param m_mobile
     * @param m_pay_password
     */
    private void commitUserInfoUpdate(final BaseFragment fragment, final String m_username,
                                      final String m_email, final String m_mobile, final String m_pay_password) {
        // loginByMsgCode stores both values. If either is absent, the update is refused before any
        // request is sent.
        String student_uid = (String) GlobalMap.getValue("student_uid", false);
        String access_token = (String) GlobalMap.getValue("access_token", false);
        if (student_uid == null || access_token == null) {
            ToastUtil.showMsgShort("获取授权失败，请重新登陆");
        } else {
            // All four keys are put even when their value is empty or null.
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("m_username", m_username);
            param.put("m_email", m_email);
            param.put("m_mobile", m_mobile);
            param.put("m_pay_password", m_pay_password);
            //请求更新信息接口
            ComHttpApi.updateUserInfo(context, student_uid, access_token, param, new HttpUtils.OnConnectionListerner() {

                @Override
                public void isConnection(boolean isConnection, String connType) {
                    Log.d("修改用户基础信息：", "是否连接: " + isConnection + "连接类型： " + connType);
                }

                // A failed connection here is only logged, so the user sees no message.
                @Override
                public void onFailConnection(String str, int status) {
                    Log.d("修改用户基础信息：", "连接错误: " + str + "连接错误状态码： " + status);
                }

                @Override
                public void onSuccessConnection(String result) {
                    Log.d("修改用户基础信息：", "连接成功的返回: " + result);
                    UserBasicInfoResult useBasicInfo = JSON.parseObject(result, UserBasicInfoResult.class);

                    // Success means a parsed body with no error. The countdown is stopped because
                    // the code it guarded has now been used.
                    if (useBasicInfo != null && useBasicInfo.getError() == null) {
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        ToastUtil.showMsgShort("修改成功");
                        //更新本地存储账户信息
                        if (!TextUtils.isEmpty(m_mobile)) {
                            // Only a mobile change rewrites the stored login account; an email
                            // change leaves student_user_account as it was.
                            SharedPreferencesUtil.writeSharedPreferences("student_user_account", m_mobile);
                        }

                        //返回我的信息
                        fragment.popBackStackByNameContain("PersonalInfoHomeFragment");
                    } else {
                        ToastUtil.showMsgLong("修改失败");
                    }

                }
            });

        }
    }


    /**
     * 修改密码
     */
    public void checkOldPassWord(final Activity activity, String oldPassWord, final String newPassWord) {
        // Needs a uid in GlobalMap. The server checks the old password and answers with a reset
        // token; it does not change the password itself.
        String suid = (String) GlobalMap.getValue("student_uid", false);
        //检查旧的密码是否正确
        ComHttpApi.checkPassword(context, suid, oldPassWord, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String connType) {
                Log.d("修改手机号中请求验证码：", "是否连接: " + isConnection + "连接类型： " + connType);
            }

            @Override
            public void onFailConnection(String str, int status) {
                Log.d("修改手机号中请求验证码：", "连接错误: " + str + "连接错误状态码： " + status);
            }

            @Override
            public void onSuccessConnection(String result) {
                Log.d("修改手机号中请求验证码：", "连接成功的返回: " + result);
                MsgCode msgCode = JSON.parseObject(result, MsgCode.class);
                if (msgCode != null) {
                    if (msgCode.getError() != null) {
                        ToastUtil.showMsgShort("验证失败：eeror:" + msgCode.getError());
                    } else {
                        //获得重置密码的令牌
                        String resetToken = msgCode.getReset_password_token();
                        if (resetToken != null) {
                            LogUtils.info("AccountPasswordService", "resetToken received", 0);
                            // The token is stored in GlobalMap because resetSecret reads it from
                            // there rather than taking it as a parameter. isLogin is false, so the
                            // current session is kept and no re-login follows. A response with
                            // neither an error nor a token does nothing.
                            GlobalMap.putValue("reset_password_token", resetToken);
                            //重置密码
                            resetSecret(activity, newPassWord, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获得短信验证码
     */
    public void getMsgCode(Activity activity, EditText accountEdit, String type, TextView timetask, TextView getCode) {
        // The input goes into the shared account field. checkMsgCodeByServer later reads that
        // field as the reset account, so the number entered last is the one used.
        account = accountEdit.getText().toString();
        LogUtils.info("获得短信验证码", "获得短信验证码： " + account, 0);
        if (checkAccount(account)) {
            //让获得验证码失效
            getCode.setTextColor(activity.getResources().getColor(R.color.text_gray));
            // The button is locked before the request is sent. It stays locked until the countdown
            // in timerSche reaches zero, whether or not the request succeeds.
            getCode.setClickable(false);
            timerSche(activity, timetask, getCode);
            ComHttpApi.sendSecurityCodeMsg(context, account, type, new HttpUtils.OnConnectionListerner() {

                @Override
                public void isConnection(boolean isConnection, String connType) {
                    Log.d("data", "获得短信验证码：" + "是否连接: " + isConnection + "连接类型： " + connType);
                }

                @Override
                public void onFailConnection(String str, int status) {
                    Log.d("data", "获得短信验证码：" + "连接错误: " + str + "连接错误状态码： " + status);
                }

                @Override
                public void onSuccessConnection(String result) {
                    Log.d("data", "获得短信验证码：" + "连接成功的返回: " + result);
                    MsgCode msgCodeResult = JSON.parseObject(result, MsgCode.class);
                    if (msgCodeResult != null) {
                        if (msgCodeResult.getError() != null) {
                            ToastUtil.showMsgShort("登陆失败：eeror:" + msgCodeResult.getError());
                        } else {
                            // A new request overwrites the previous ID, so later checks pair the
                            // typed code only with the latest request.
                            msgUiID = msgCodeResult.getUnique_id();
                            Log.d("获得短信验证码：", "msgCode.uiID: " + msgUiID);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获得邮箱验证码
     */
    public void getEmailMsgCode(Activity activity, EditText accountEdit, String type, TextView timetask, TextView getCode) {
        //让获得验证码失效
        getCode.setTextColor(activity.getResources().getColor(R.color.gray));
        // Unlike getMsgCode, this method locks the button and starts the countdown before the
        // address is validated, so a rejected address still waits out the countdown.
        getCode.setClickable(false);
        timerSche(activity, timetask, getCode);
        account = accountEdit.getText().toString();
        LogUtils.info("获得修改邮箱验证码 ", "获得修改邮箱验证码 ： " + account, 0);
        if (checkEmail(account)) {
            ComHttpApi.sendSecurityCodeEmail(context, account, type, new HttpUtils.OnConnectionListerner() {

                @Override
                public void isConnection(boolean isConnection, String connType) {
                    Log.d("获得修改邮箱验证码 ：", "是否连接: " + isConnection + "连接类型： " + connType);
                }

                @Override
                public void onFailConnection(String str, int status) {
                    Log.d("获得修改邮箱验证码 ：", "连接错误: " + str + "连接错误状态码： " + status);
                }

                @Override
                public void onSuccessConnection(String result) {
                    Log.d("获得修改邮箱验证码 ：", "连接成功的返回: " + result);
                    EmailCode codeResult = JSON.parseObject(result, EmailCode.class);
                    if (codeResult != null) {
                        if (codeResult.getError() != null) {
                            ToastUtil.showMsgShort("登陆失败：eeror:" + codeResult.getError());
                        } else {
                            if (codeResult.getId() != null) {
                                // The email response carries its ID as id rather than unique_id.
                                // String.valueOf turns it into the text form that msgUiID holds
                                // for both channels. A missing id leaves any earlier value in
                                // place.
                                msgUiID = String.valueOf(codeResult.getId());
                            }
                            Log.d("获得修改邮箱验证码 ：", "msgCode.uiID: " + msgUiID);
                        }
                    }
                }
            });

        }

    }

    /**
     * 短信验证码快速登陆
     */
    public void loginByMsgCode(final Activity activity, EditText accountEidt, EditText codeEidt) {
        account = accountEidt.getText().toString();
        // Needs a valid mobile number and a requested code. checkCodeByCustom is passed false, so
        // agreeing to the protocol is not required for login.
        if (!TextUtils.isEmpty(account) && VerifacationUtil.isMobile(account)) {
            String putCodeNum = codeEidt.getText().toString();
            if (checkCodeByCustom(putCodeNum, false)) {
                //完成登录
                ComHttpApi.getTokenByMsg(context, account, putCodeNum, new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnection, String connType) {
                        Log.d("短信验证码快速登陆：", "是否连接: " + isConnection + "连接类型： " + connType);
                    }

                    @Override
                    public void onFailConnection(String str, int status) {
                        Log.d("短信验证码快速登陆：", "连接错误: " + str + "连接错误状态码： " + status);
                        ToastUtil.showMsgShort("登陆失败");
                    }

                    @Override
                    public void onSuccessConnection(String result) {
                        Log.d("短信验证码快速登陆：", "连接成功的返回: " + result);
                        LoginResult loginResult = JSON.parseObject(result, LoginResult.class);
                        if (loginResult != null) {
                            if (loginResult.getError() == null) {
                                // 角色 1 为教师端账户
                                if (1 == loginResult.getRole()) {
                                    // A role 1 account is turned away and nothing is stored, so no
                                    // student session is set up.
                                    ToastUtil.showMsgShort("该账户已在教师端注册!");
                                } else {
                                    //取消计时器
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                    // The token and uid go into GlobalMap for this run, where
                                    // commitUserInfoUpdate and checkOldPassWord read them. Only
                                    // the uid is also written to SharedPreferences.
                                    GlobalMap.putValue("access_token", loginResult.getAccess_token());
                                    GlobalMap.putValue("student_uid", loginResult.getUid());
                                    SharedPreferencesUtil.writeSharedPreferences("student_uid", loginResult.getUid());
                                    ToastUtil.showMsgShort("登陆成功");
                                    //跳转到应用主界面
                                    goApp(activity);
                                }
                            } else if (loginResult.getError() != null) {

                                ToastUtil.showMsgShort("登陆失败：eeror:" + loginResult.getError());
                            }
                        }
                    }
                });

            }
        } else {
            ToastUtil.showMsgShort("手机号错误");
        }

    }

    public void checkMsgCode(final EditText accountEidt, EditText codeEidt, String type) {
        // Validates the same way as loginByMsgCode. On success it asks the server to check the
        // code for the given type, and a returned reset token leads to the new-password screen
        // through checkMsgCodeByServer.
        account = accountEidt.getText().toString();
        if (!TextUtils.isEmpty(account) && VerifacationUtil.isMobile(account)) {

            String putCodeNum = codeEidt.getText().toString();
            if (checkCodeByCustom(putCodeNum, false)) {
                //完成验证
                checkMsgCodeByServer(type, putCodeNum);
            }
        } else {
            ToastUtil.showMsgShort("手机号错误");
        }
    }

    /**
     * 账号校验
     */
    private boolean checkAccount(String account) {
        // Shows its own toast on failure, so callers simply do nothing when it returns false.
        boolean result = false;
        if (VerifacationUtil.isMobile(account)) {
            result = true;
        } else {
            ToastUtil.showMsgShort("账号错误！");
        }
        return result;
    }

    /**
     * 邮箱校验
     */
    private boolean checkEmail(String email) {
        // Used before an email code is sent. A rejected address shows the same toast text as a bad
        // mobile number.
        boolean result = false;
        if (VerifacationUtil.isEmail(email)) {
            result = true;
        } else {
            ToastUtil.showMsgShort("账号错误！");
        }
        return result;
    }

    /**
     * 验证码校验：已获取验证码且已填写，正确性由后台校验
     */
    private boolean checkCodeByCustom(String putCodeNum, boolean isHasProtocol) {
        // Only checks presence, since the server judges correctness. Example: code "1234" with no
        // code requested yet gives false and a toast. With isHasProtocol true and setIsProtocol
        // never called, it also gives false.
        boolean result = false;
        Log.d("校验注册时短信验证码：", "msgUiID：  " + msgUiID + " putCodeNum ： " + putCodeNum);
        if (!TextUtils.isEmpty(putCodeNum) && msgUiID != null) {
            if (isHasProtocol && !isProtocol) {
                ToastUtil.showMsgShort("您需要先同意服务协议才能注册！");
            } else {
                result = true;
            }
        } else {
            ToastUtil.showMsgShort("验证码错误！");
        }
        return result;
    }

    /**
     * 短信验证码和后台校验
     */
    private void checkMsgCodeByServer(String type, String putCodeNum) {
        if (msgUiID == null) {
            ToastUtil.showMsgShort("验证码错误！");
        } else {
            ComHttpApi.checkSecurityCodeMsg(context, msgUiID, putCodeNum, type, new HttpUtils.OnConnectionListerner() {

                @Override
                public void isConnection(boolean isConnection, String connType) {
                    Log.d("校验重置密码验证码：", "是否连接: " + isConnection + "连接类型： " + connType);
                }

                @Override
                public void onFailConnection(String str, int status) {
                    Log.d("校验重置密码验证码：", "连接错误: " + str + "连接错误状态码： " + status);
                    ToastUtil.showMsgShort("网络连接失败");
                }

                @Override
                public void onSuccessConnection(String result) {
                    Log.d("校验重置密码验证码：", "连接成功的返回: " + result);
                    // As elsewhere, a null parse result ends silently and an error field wins over
                    // any token.
                    MsgCode msgCodeResult = JSON.parseObject(result, MsgCode.class);
                    if (msgCodeResult != null) {
                        if (msgCodeResult.getError() != null) {
                            ToastUtil.showMsgShort("验证失败：eeror:" + msgCodeResult.getError());
                        } else {
                            //获得重置密码的令牌
                            String resetToken = msgCodeResult.getReset_password_token();
                            if (resetToken != null) {
                                // The token is stored before the fragment check, so resetSecret
                                // can use it even when no host fragment was set.
                                GlobalMap.putValue("reset_password_token", resetToken);
                                LogUtils.info("AccountPasswordService", "resetToken received", 0);
                                //替换新Fragment和并加入到Stack中
                                if (baseFragment != null) {
                                    // account holds the number typed in the latest entry call,
                                    // read when this response arrives. Another entry call on this
                                    // instance in the meantime changes which number is recorded.
                                    if (account != null) {
                                        //取消计时器
                                        if (mTimer != null) {
                                            mTimer.cancel();
                                        }
                                        //记录重置密码账号
                                        GlobalMap.putValue("reset_pw_mobile", account);
                                        // The recorded reset_pw_mobile is what resetSecret later
                                        // logs in with when isLogin is true. The new screen
                                        // replaces this one and goes on the back stack under the
                                        // tag ResetPwFragment.
                                        baseFragment.replaceFragmentByStack(baseFragment.getId(),
                                                new SetNewPasswordFragment(),
                                                "ResetPwFragment", "ResetPwFragment", false);
                                    } else {
                                        ToastUtil.showMsgShort("提交失败，请重新获取验证信息");
                                    }

                                }

                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 重置密码
     */
    public void resetSecret(final Activity activity, final String newPassWord, final boolean isLogin) {
        if (activity != null) {
            loading = new LoadingDialog(activity);
        }
        // The token is read from GlobalMap at call time, so checkOldPassWord or
        // checkMsgCodeByServer must have stored one first. The new password is sent as given, with
        // no local checks.
        ComHttpApi.findPassword(context, (String) GlobalMap.getValue("reset_password_token", false),
                newPassWord, new HttpUtils.OnConnectionListerner() {

                    @Override
                    public void isConnection(boolean isConnection, String connType) {
                        Log.d("重置密码：", "是否连接: " + isConnection + "连接类型： " + connType);
                    }

                    @Override
                    public void onFailConnection(String str, int status) {
                        Log.d("重置密码：", "连接错误: " + str + "连接错误状态码： " + status);
                    }

                    @Override
                    public void onSuccessConnection(String result) {
                        Log.d("重置密码：", "连接成功的返回: " + result);
                        MsgCode msgCodeResult = JSON.parseObject(result, MsgCode.class);
                        if (msgCodeResult != null) {
                            // Only the status "success" counts here; updateUserInfo also accepts
                            // "1".
                            if (msgCodeResult.getError() == null && "success".equals(msgCodeResult.getStatus())) {
                                ToastUtil.showMsgShort(" 设置密码成功");
                                // With isLogin true (the reset flow), a login follows.
                                // checkOldPassWord passes false, so only the toast is shown.
                                if (isLogin) {
                                    // This local shadows the account field. It holds the number
                                    // recorded by checkMsgCodeByServer, which the login then uses
                                    // together with the new password.
                                    String account = (String) GlobalMap.getValue("reset_pw_mobile", false);
                                    if (account != null) {
                                        //登陆
                                        new LoginService(activity)
                                                .login(true, account, newPassWord);
                                    } else {
                                        ToastUtil.showMsgShort("页面跳转失败，请检查用户名是否正确");
                                    }
                                }
                            } else {
                                ToastUtil.showMsgShort("设置密码失败：eeror:" + msgCodeResult.getError());
                            }
                        }
                    }
                });
    }

    /**
     * 定时方法
     */
    private void timerSche(final Activity activity, final TextView timetask, final TextView getCode) {
        // The seconds label is shown at once. Each call first cancels the timer this instance
        // tracks, so an earlier countdown stops writing to the views.
        timetask.setVisibility(View.VISIBLE);
        //取消上一次的计时器
        setOffTimer();
        // The local reference lets the task cancel its own Timer even after mTimer has been
        // replaced by a newer one.
        final Timer timer = new Timer();
        mTimer = timer;
        TimerTask mTimerTask = new TimerTask() {
            // Each task has its own counter. Trace: the first tick at delay 0 turns 60 into 59 and
            // shows 59. At one tick per second, time reaches 0 about 59 s later, and that tick
            // restores the button. The next tick sees 0 and cancels the timer.
            int time = 60;

            public void run() {
                if (time > 0) {
                    time--;
                    // run executes on the Timer thread, so the view updates are posted to the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            timetask.setText("" + time);
                            // At zero, the resend button is enabled again and the seconds label is
                            // hidden. Otherwise the button stays locked and shows the seconds
                            // suffix text.
                            if (time == 0) {
                                //让获得验证码有效
                                getCode.setTextColor(activity.getResources().getColor(R.color.theme_green));
                                getCode.setClickable(true);
                                getCode.setText("重新获取");
                                timetask.setVisibility(View.INVISIBLE);

                            } else {
                                getCode.setTextColor(activity.getResources().getColor(R.color.text_gray));
                                getCode.setClickable(false);
                                getCode.setText("s后重新获取");
                            }
                        }
                    });
                } else {
                    //倒计时结束，停止计时器
                    timer.cancel();
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Consulted only when checkCodeByCustom gets isHasProtocol true; both calls in this class pass
     * false.
     */
    public void setIsProtocol(boolean isProtocol) {
        this.isProtocol = isProtocol;
    }


    /**
     * 跳转到App主页面
     */
    private void goApp(final Activity activity) {
        // A null activity makes this a no-op, so no screen is started for a login that finishes
        // without an activity.
        if (activity != null) {
            //跳转到应用主界面
            final Intent intent = new Intent();
            intent.setClass(activity, MainMenuActicity.class);
            activity.startActivity(intent);
        }

    }

    /**
     * Must be called before checkMsgCode for a verified reset code to open the new-password
     * screen.
     */
    public void setFragment(BaseFragment baseFragment) {
        this.baseFragment = baseFragment;
    }

    /**
     * mTimer is not cleared, so a repeated cancel on the same Timer has no further effect. Hosts
     * can call this to stop the countdown when leaving the screen.
     */
    public void setOffTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
