/*
 * Loads the logged-in student's profile and the personal-centre counters (red packets, followed
 * teachers, bound devices, unread messages) over HTTP and writes the results into views that the
 * caller injects through the setters. Every request reads the access token from GlobalMap, and the
 * profile and avatar calls also need the student uid from SharedPreferences. Results arrive in
 * listener callbacks, so the matching setters must have been called before any request answers,
 * because each update writes straight into those fields. getUserInfo caches the parsed profile in
 * GlobalMap before filling the views, and updateViewShow also caches the balance there. The
 * single-count update methods overwrite the same views that getOwnerInfoNum fills, so whichever
 * response arrives last wins.
 */
package com.lorrara.yinyuekestu.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.config.NetWorkConfig;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.ComResult;
import com.lorrara.yinyuekestu.model.result.OwnerInfoNumResult;
import com.lorrara.yinyuekestu.model.result.StudentInfoResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.HashMap;

/**
 * 用户信息service
 */
public class UserInfoService {
    private final String TAG = "UserInfoService";
    private ImageView personalCenterUserImg;// 头像
    private TextView personalCenterBlance;// 余额
    private TextView tpersonalCenterUserName;// 昵称
    private TextView personalCenterLearningTime;// 已上课时
    private TextView personalCenterGraduateNum;// 毕业证数
    private TextView personalCenterRedPaperNum;// 红包数
    private TextView personalCenterCareNum;// 关注数
    private TextView personalCenterDeviceNum;// 设备连接数
    private TextView personalCenterMessageNum;//未读消息数

    /**
     * The application singleton serves as the Context for every request and for reading colour
     * resources.
     */
    private LorraRaSApplication context = LorraRaSApplication.getInstance();
    private ImageLoaderService imageLoaderService = new ImageLoaderService();
    private ImageService imageService = new ImageService();

    /**
     * 获取用户的主要信息数量
     */
    public void getOwnerInfoNum() {
        // The token is read on every call rather than stored, so a token replaced in GlobalMap
        // after login is picked up on the next request.
        String access_token = (String) GlobalMap.getValue("access_token", false);
        getNum(context, access_token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String typeName) {
                LogUtils.info(TAG, "获取用户（学生）主要信息数量->是否连接: " + isConnection + "连接类型： " + typeName, 0);
            }

            @Override
            public void onFailConnection(String errorMsg, int errorStatus) {
                LogUtils.info(TAG, "获取用户（学生）主要信息数量->连接失败: " + errorMsg + "连接类型： " + errorStatus, 0);
            }

            @Override
            public void onSuccessConnection(String response) {
                LogUtils.info(TAG, "获取用户（学生）主要信息数量->连接成功: " + response, 0);
                // Only a parsed result whose error field is null reaches the views; connection
                // failures are only logged and leave the current text unchanged.
                OwnerInfoNumResult ownerInfoNumResult = JSON.parseObject(response,
                        OwnerInfoNumResult.class);
                if (ownerInfoNumResult != null && ownerInfoNumResult.getError() == null) {
                    updateInfoNum(ownerInfoNumResult);
                }
            }
        });

    }

    /**
     * 获取该学生的数量（学生），余额在student_information中取
     *
     * @param context
     * @param access_token
     * @param listerner
     */
    private static void getNum(Context context, String access_token, HttpUtils.OnConnectionListerner listerner) {
        // The token is appended directly to GET_NUM_URL as a GET request with no body, so the URL
        // constant must end where the token value begins.
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        headerMap.put("Accept", "application/json");
        HttpUtils.addStringRequestGet(context,
        NetWorkConfig.GET_NUM_URL + access_token, headerMap, null,
                listerner);
    }

    /**
     * 获取学生详细信息
     * 包含余额
     */
    public void getUserInfo() {
        String uid = SharedPreferencesUtil.readSharedPreferences("student_uid");
        // With no stored uid, no request is sent and the user is only asked to log in again.
        if (uid == null) {
            ToastUtil.showMsgShort("获取学生信息失败，请重新登录");
        } else {
            LogUtils.info("获取用户（学生）详细信息：", "uid: " + uid, 0);
            StuHttpApi.getStudentInfo(context, uid,
                    (String) GlobalMap.getValue("access_token", false),
                    new HttpUtils.OnConnectionListerner() {
                        @Override
                        public void isConnection(boolean isConnection, String typeName) {
                            LogUtils.info("获取用户（学生）详细信息：", "是否连接: " + isConnection + "连接类型： " + typeName, 0);
                        }

                        @Override
                        public void onFailConnection(String errorMsg, int errorStatus) {
                            LogUtils.info("获取用户（学生）详细信息：", "连接错误: " + errorMsg + "连接错误状态码： " + errorStatus, 0);
                        }

                        @Override
                        public void onSuccessConnection(String response) {
                            LogUtils.info(TAG, "获取用户（学生）信息 连接成功的返回: " + response, 0);
                            StudentInfoResult studentInfoResult = null;
                            // Null or empty responses are skipped, and any exception thrown during
                            // parsing or view update is caught and printed, so a bad response
                            // leaves the cache and views as they were.
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    studentInfoResult = JSON
                                            .parseObject(response, StudentInfoResult.class);
                                    if (studentInfoResult != null ) {
                                        // A server-reported error is shown as a toast and neither
                                        // cached nor displayed.
                                        if(studentInfoResult.getError()!=null){
                                            ToastUtil.showMsgShort("错误：eeror:"+studentInfoResult.getError());
                                        }else {
                                            //先缓存，再更新界面，防止刷新界面后显示的数据为空。
                                            GlobalMap.putValue("student_information", studentInfoResult);
                                            updateViewShow(studentInfoResult);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 更新显示实体
     */
    private void updateViewShow(StudentInfoResult studentInfoResult) {
        //给学生界面（个人中心界面）的数量赋值
        String userName = studentInfoResult.getRealname();
        // Values are turned into text before the empty checks; for example a cumclass of 12 later
        // shows as "已上12节课".
        String times = String.valueOf(studentInfoResult.getCumclass());//已上课时
        String balance = studentInfoResult.getMoney();//余额
        String graduate = String.valueOf(studentInfoResult.getCredit());//毕业证数
        // Empty fields get placeholders: a missing name shows "用户名", and a missing balance, lesson
        // count or certificate count shows "0".
        if (TextUtils.isEmpty(userName)) {
            userName = "用户名";
        }
        if (TextUtils.isEmpty(times)) {
            times = "0";
        }
        if (TextUtils.isEmpty(balance)) {
            balance = "0";
        }
        if (TextUtils.isEmpty(graduate)) {
            graduate = "0";
        }
        tpersonalCenterUserName.setText(userName);
        personalCenterLearningTime.setText("已上" + times + "节课");
        // The balance string is cached under the key "useable_amounut", spelled exactly so, after
        // its "0" fallback and before it is displayed, so readers of that key get the same value
        // as the view.
        GlobalMap.putValue("useable_amounut", balance);
        personalCenterBlance.setText(balance);
        personalCenterGraduateNum.setText(graduate);
    }

    /**
     * 更新个人中心界面下方 需要点击的数量显示
     */
    private void updateInfoNum(OwnerInfoNumResult ownerInfoNumResult) {
        // All four counters come from one response and are written together; for example a red
        // packet count of 3 shows as "3个可用红包" and a message count of 0 as "0条未读".
        int redPaperCount = ownerInfoNumResult.getRed_packet_count();
        int followCount = ownerInfoNumResult.getFollow_count();
        int deviceBindCount = ownerInfoNumResult.getDevice_bind_count();
        int messageCount = ownerInfoNumResult.getMessage_count();
        personalCenterRedPaperNum.setText(redPaperCount + "个可用红包");
        personalCenterDeviceNum.setText(deviceBindCount + "个正在连接设备");
        personalCenterMessageNum.setText(messageCount + "条未读");
        personalCenterCareNum.setText(followCount + "位已关注教师");
    }

    /**
     * 直接更新关注的显示文本
     */
    public void updateCareCount() {
        // Refreshes only the followed-teacher count, appending the result field of the response to
        // the same suffix used by updateInfoNum so both paths render identically.
        StuHttpApi.getAttentionCount(context,
                (String) GlobalMap.getValue("access_token", false),
                new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnection, String typeName) {
                        LogUtils.info("更新关注数：", "是否连接: " + isConnection + "连接类型： " + typeName, 0);
                    }

                    @Override
                    public void onFailConnection(String errorMsg, int errorStatus) {
                        LogUtils.info("更新关注数：", "连接错误: " + errorMsg + "连接错误状态码： " + errorStatus, 0);
                    }

                    @Override
                    public void onSuccessConnection(String response) {
                        LogUtils.info("更新关注数：", "连接成功: " + response, 0);
                        ComResult comResult = JSON.parseObject(response, ComResult.class);
                        if (comResult != null && comResult.getError() == null) {
                            personalCenterCareNum.setText(comResult.getResult() + "位已关注教师");
                        }
                    }
                });

    }

    /**
     * 更新连接设备数
     */
    public void updateDeviceCount() {
        // Refreshes only the bound-device count; a response with an error or no parse leaves the
        // previous text.
        ComHttpApi.getDeviceNum(context, (String) GlobalMap.getValue("access_token", false),
                new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnection, String typeName) {
                        LogUtils.info("更新设备连接数：", "是否连接: " + isConnection + "连接类型： " + typeName, 0);
                    }

                    @Override
                    public void onFailConnection(String errorMsg, int errorStatus) {
                        LogUtils.info("更新设备连接数：", "连接错误: " + errorMsg + "连接错误状态码： " + errorStatus, 0);
                    }

                    @Override
                    public void onSuccessConnection(String response) {
                        LogUtils.info("更新设备连接数：", "连接成功: " + response, 0);
                        ComResult comResult = JSON.parseObject(response, ComResult.class);
                        if (comResult != null && comResult.getError() == null) {
                            personalCenterDeviceNum.setText(comResult.getResult() + "个" + "正在连接设备");
                        }
                    }
                });
    }

    /**
     * 更新图像（使用imagerloader）
     */
    public void updateUserImg() {
        String uid = SharedPreferencesUtil.readSharedPreferences("student_uid");
        if (uid == null) {
            ToastUtil.showMsgShort("获取学生信息失败，请重新登录");
        } else {
            // The loader is recreated if it is null before the avatar view, uid and drawable
            // resource are handed to it.
            if(imageLoaderService==null){
                imageLoaderService=new ImageLoaderService();
            }
            imageLoaderService.setStuHeadPortraitImageLoader(personalCenterUserImg, uid, R.drawable.xuesheng_zhanwei);
        }
    }

    /**
     * 更新未读消息个数
     */
    public void updateMsgCount() {
        // Unlike the other single-count refreshes, this one also changes colour: a valid count is
        // shown in red, while a server error or unparsed response resets the text to "0条未读" in
        // gray.
        ComHttpApi.getUnreadMessageNum(context, (String) GlobalMap.getValue("access_token", false),
                new HttpUtils.OnConnectionListerner() {
                    @Override
                    public void isConnection(boolean isConnection, String typeName) {
                        LogUtils.info("更新未读消息数：", "是否连接: " + isConnection + "连接类型： " + typeName, 0);
                    }

                    @Override
                    public void onFailConnection(String errorMsg, int errorStatus) {
                        LogUtils.info("更新未读消息数：", "连接错误: " + errorMsg + "连接错误状态码： " + errorStatus, 0);
                    }

                    @Override
                    public void onSuccessConnection(String response) {
                        LogUtils.info("更新未读消息数：", "连接成功: " + response, 0);
                        ComResult comResult = JSON.parseObject(response, ComResult.class);
                        if (comResult != null && comResult.getError() == null) {
                            personalCenterMessageNum.setText(comResult.getResult() + "条未读");
                            // Colours are read through the application context, so the view's own
                            // context is not needed inside the callback.
                            personalCenterMessageNum.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            personalCenterMessageNum.setText("0条未读");
                            personalCenterMessageNum.setTextColor(context.getResources().getColor(R.color.gray));
                        }
                    }
                });
    }

    /**
     * All views start out null; only the service helpers and the context are created here.
     */
    public UserInfoService() {
        super();
    }

    public void setPersonalCenterUserImg(ImageView personalCenterUserImg) {
        this.personalCenterUserImg = personalCenterUserImg;
    }

    public void setPersonalCenterBlance(TextView personalCenterBlance) {
        this.personalCenterBlance = personalCenterBlance;
    }

    public void setTpersonalCenterUserName(TextView tpersonalCenterUserName) {
        this.tpersonalCenterUserName = tpersonalCenterUserName;
    }

    public void setPersonalCenterLearningTime(
            TextView personalCenterLearningTime) {
        this.personalCenterLearningTime = personalCenterLearningTime;
    }

    public void setPersonalCenterGraduateNum(TextView personalCenterGraduateNum) {
        this.personalCenterGraduateNum = personalCenterGraduateNum;
    }

    public void setPersonalCenterRedPaperNum(TextView personalCenterRedPaperNum) {
        this.personalCenterRedPaperNum = personalCenterRedPaperNum;
    }

    public void setPersonalCenterCareNum(TextView personalCenterCareNum) {
        this.personalCenterCareNum = personalCenterCareNum;
    }

    public void setPersonalCenterDeviceNum(TextView personalCenterDeviceNum) {
        this.personalCenterDeviceNum = personalCenterDeviceNum;
    }

    public void setPersonalCenterMessageNum(TextView personalCenterMessageNum) {
        this.personalCenterMessageNum = personalCenterMessageNum;
    }

}
