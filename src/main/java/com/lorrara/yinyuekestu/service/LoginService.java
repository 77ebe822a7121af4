/*
 * Signs a student in with account and password through ComHttpApi.getToken, then opens the main
 * menu or the login screen. A successful reply stores the token and uid in GlobalMap and the
 * account, password and uid in SharedPreferences. A later failed request can fall back on those
 * saved values: if ErrorFailCodeService.setRequestFailCode returns true for the error code, the
 * given credentials are compared with the saved ones, and a match opens the app. Accounts with
 * role 1 are refused. The loading dialog appears only for manual logins and is dismissed at the
 * start of either callback.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.activity.LoginActivity;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.CommonGreenCiecleLoading;
import com.lorrara.yinyuekestu.model.result.LoginResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

public class LoginService {
    private LorraRaSApplication context;
    private Activity activity;
    private com.lorrara.yinyuekestu.dialog.CommonGreenCiecleLoading loading;

    /**
     * act may be null; then there is no dialog and goApp and goLogin do nothing.
     */
    public LoginService(Activity act){
        this.activity = act;
        this.context = LorraRaSApplication.getInstance();
        if (act != null){
            loading = new CommonGreenCiecleLoading(act);
        }

    }

    /**
     * 登陆
     * isAutoLogin true 无loading，false 有loading
     */
    public void login(final boolean isAutoLogin ,final String loginNum, final String loginPW){
        // Auto login passes true here, so it runs with no visible dialog.
        if (!isAutoLogin && loading != null) loading.show();
        LogUtils.info("使用手机号和密码登陆：", "账户: " + loginNum, 0);
        ComHttpApi.getToken(context, loginNum, loginPW, new HttpUtils.OnConnectionListerner() {
            @Override
            public void onFailConnection(String s, int i) {
                if (loading != null) loading.dismiss();
                LogUtils.info("使用手机号和密码登陆：", "连接错误: " + s + "连接错误状态码： " + i, 0);
                // When the check returns false, only an auto login acts: it wipes the saved
                // password and returns to the login screen. A manual login gets no message in that
                // case.
                if (ErrorFailCodeService.setRequestFailCode(i)){
                    String localLoginNum = SharedPreferencesUtil.readSharedPreferences("student_user_account");
                    String localLoginPW = SharedPreferencesUtil.readSharedPreferences("student_user_password");
                    // loginNum and loginPW must be non-null; a missing saved value just fails the
                    // match.
                    if (loginNum.equals(localLoginNum) && loginPW.equals(localLoginPW)){
                        goApp();
                    }else {
                        ToastUtil.showMsgShort("账号或密码错误");
                        // A mismatch during auto login goes back to the login screen, while a
                        // manual login stays where it is with the toast.
                        if(isAutoLogin)goLogin();
                    }
                }else if(isAutoLogin){
                    // Clearing the saved password makes any later fallback comparison for this
                    // account fail, because loginPW.equals(null) is false.
                    SharedPreferencesUtil.writeSharedPreferences("student_user_password", null);
                    goLogin();
                }
            }

            @Override
            public void onSuccessConnection(String s) {
                if (loading != null) loading.dismiss();
                LogUtils.info("使用手机号和密码登陆：", "连接成功的返回: " + s, 0);
                LoginResult loginResult = JSON.parseObject(s, LoginResult.class);
                if (loginResult != null){
                    // A reply that does not parse, or that lacks a token or uid, leaves the user
                    // on the current screen with no message.
                    if (loginResult.getAccess_token()!= null && loginResult.getUid() != null){
                        // Role 1 accounts are refused before anything is stored, so no token or
                        // saved credentials are kept for them.
                        if(1 == loginResult.getRole()){
                            ToastUtil.showMsgShort("该账户已在教师端注册!");
                        }else {//非教师账户 允许登陆
                            //存入到全局变量中
                            GlobalMap.putValue("access_token",loginResult.getAccess_token());
                            GlobalMap.putValue("student_uid",loginResult.getUid());
                            LogUtils.info("使用手机号和密码登陆：", "连接成功的返回uid: " +loginResult.getUid(), 0);
                            SharedPreferencesUtil.writeSharedPreferences("student_user_account",loginNum);
                            SharedPreferencesUtil.writeSharedPreferences("student_user_password",loginPW);
                            SharedPreferencesUtil.writeSharedPreferences("student_uid",loginResult.getUid());
                            ToastUtil.showMsgShort("登陆成功");
                            goApp();
                            GlobalMap.putValue("success_login",1);
                        }
                    }
                }
            }

            @Override
            public void isConnection(boolean b, String s) {
                LogUtils.info("使用手机号和密码登陆：", "是否连接: " + b + "连接类型： " + s, 0);
            }
        });
    }

    /**
     * Only starts MainMenuActicity; the calling activity is not finished here and stays on the
     * back stack.
     */
    private void goApp() {
        if(activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, MainMenuActicity.class);
            activity.startActivity(intent);
        }
    }

    private void rememberUserInfo() {
    }

    //跳转到登陆界面
    protected void goLogin() {
        if(activity != null){
            // begin_fragment is set to 1 in GlobalMap before LoginActivity starts.
            GlobalMap.putValue("begin_fragment",1);
            Intent intent = new Intent(activity,LoginActivity.class);
            activity.startActivity(intent);
        }
    }
}
