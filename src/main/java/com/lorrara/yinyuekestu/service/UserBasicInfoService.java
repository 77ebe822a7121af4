/*
 * Loads and edits a student's profile shown in caller-supplied views. getUserBasicInfo needs a uid
 * from shared preferences and an access token from GlobalMap. It starts the avatar load, then
 * fetches basic info and fills mobile and email from the response, while name, gender and birthday
 * come from the StudentInfoResult cached in GlobalMap under "student_information".
 * modifyStudentInfo reads the uid from GlobalMap instead, sends the edits, and writes the returned
 * StudentInfoResult back under that same key. That is how a later getUserBasicInfo call shows the
 * edited values.
 */
package com.lorrara.yinyuekestu.service;

import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.StuHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.StudentInfoResult;
import com.lorrara.yinyuekestu.model.result.UserBasicInfoResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

public class UserBasicInfoService{
    private final String TAG = "UserBasicInfoService";
    private LorraRaSApplication context;
	private ImageLoaderService imageLoaderService;
	
	/**
	 * Each instance creates its own ImageLoaderService for the avatar load.
	 */
	public UserBasicInfoService() {
		context = LorraRaSApplication.getInstance();
		imageLoaderService = new ImageLoaderService();
	}

	public void getUserBasicInfo(final ImageView personalUserImg, final TextView personalUserMobile, final TextView personalUserEmail,
			final TextView personalUserName, final TextView personalUserSex, final TextView personalUserBirthday) {
		String uid = SharedPreferencesUtil.readSharedPreferences("student_uid");// 获取全局唯一uid
		Object accessToken = GlobalMap.getValue("access_token", false);

		// Without both a uid and a token, no request is made and the user is asked to log in
		// again. Otherwise the avatar load starts before the info request and runs regardless of
		// its outcome.
		if (uid != null && accessToken != null) {
			updateStudentHeadImg(personalUserImg, uid);

			ComHttpApi.getUserInfo(context, uid, (String) accessToken, new HttpUtils.OnConnectionListerner() {

				@Override
				public void onFailConnection(String arg0, int arg1) {
					LogUtils.info("获取客户基础信息：", "连接错误: " + arg0 + "连接错误状态码： " + arg1, 0);
					ToastUtil.showMsgShort("连接失败");
				}
				@Override
				public void isConnection(boolean arg0, String arg1) {
					LogUtils.info("获取客户基础信息：", "是否连接: " + arg0 + "连接类型： " + arg1, 0);
				}
				
				@Override
				public void onSuccessConnection(String result) {
					LogUtils.info("获取客户基础信息：", "连接成功的返回: " + result, 0);
					// A parsed result with a non-null error shows that error in a toast, and a
					// null parse result shows an empty-info toast; only an error-free result
					// updates the views.
					UserBasicInfoResult userBasicInfo = JSON.parseObject(result, UserBasicInfoResult.class);
					if (null != userBasicInfo) {
						if (null == userBasicInfo.getError()) {
							updateStudentBasicInfo(userBasicInfo, personalUserMobile,
									personalUserEmail, personalUserName, personalUserSex, personalUserBirthday);
						} else {
							ToastUtil.showMsgShort("获取数据错误：error:" + userBasicInfo.getError());
						}
					} else {
						ToastUtil.showMsgShort("信息为空");
					}
				}
			});
		} else {
			ToastUtil.showMsgShort("获取学生信息失败，请重新登录");
		}
	}

	/**
	 * 更新学生基础信息
	 */
	private void updateStudentBasicInfo(UserBasicInfoResult userBasicInfo, TextView personalUserMobile, TextView personalUserEmail,
			TextView personalUserName, TextView personalUserSex, TextView personalUserBirthday) {
		
		// Name, gender and birthday come only from the cached student record; if none is cached,
		// those views keep their previous text. Birthday parts 2005, 3 and 9 become "2005年3月9日".
		Object studentInfoValue = GlobalMap.getValue("student_information", false);
		if (studentInfoValue !=null) {
			StudentInfoResult studentInfoResult = (StudentInfoResult) studentInfoValue;
			personalUserName.setText(studentInfoResult.getRealname());
			personalUserSex.setText(studentInfoResult.getGender());
			String birthday = studentInfoResult.getBirthyear() + "年" + studentInfoResult.getBirthmonth() + "月" + studentInfoResult.getBirthday() + "日";
			personalUserBirthday.setText(birthday);
		}
		personalUserMobile.setText(userBasicInfo.getMobile());
		// The mobile number is also cached under "user_mobile" for other readers of GlobalMap.
		GlobalMap.putValue("user_mobile", userBasicInfo.getMobile());
		personalUserEmail.setText(userBasicInfo.getEmail());
	}
	
	/**
	 * 更新学生头像设置
	 */
	private void updateStudentHeadImg(final ImageView personalUserImg, String uid) {
		if (imageLoaderService != null) {
			LogUtils.info("testtesttesttest：", "null != isChangeHeadImg", 0);
			// The drawable xuesheng_zhanwei is passed as the placeholder image for the avatar load
			// keyed by uid.
			imageLoaderService.setStuHeadPortraitImageLoader(personalUserImg, uid, R.drawable.xuesheng_zhanwei);
		} 
	}
	
	/**
	 * 清除缓存
	 */
	@SuppressWarnings("unused")
	private void clearImageChace() {
		// Clears the shared ImageLoader's disk cache first, then its memory cache.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * After an error-free response, the gender view is updated only when a gender was passed and a
	 * view given, and the birthday view whenever it is given. The fragment pops back to a
	 * "PersonalInfoHomeFragment" entry only when realname is non-empty. An error response or null
	 * parse result changes nothing and shows no toast.
	 */
	public void modifyStudentInfo(final BaseFragment fragment, final String realname, final String gender, final String birthday, final TextView genderView, final TextView personalUserBirthday) {
		Object suidObj = GlobalMap.getValue("student_uid", false);
		Object tokenObj = GlobalMap.getValue("access_token", false);
		if (suidObj != null && tokenObj != null) {
			StuHttpApi.updateStudentInfo(context, (String)suidObj, (String)tokenObj, realname, gender, birthday, new HttpUtils.OnConnectionListerner() {
				
				@Override
				public void onFailConnection(String arg0, int arg1) {
					Log.d("更新学生姓名/性别/生日：", "连接错误: " + arg0 + "连接错误状态码： " + arg1);
					ToastUtil.showMsgShort("网络连接失败");
				}
				
				@Override
				public void isConnection(boolean arg0, String arg1) {
					Log.d("更新学生姓名/性别/生日：", "是否连接: " + arg0 + "连接类型： " + arg1);
				}
				
				@Override
				public void onSuccessConnection(String result) {
					Log.d("更新学生姓名/性别/生日：", "连接成功的返回: " + result);
					StudentInfoResult resultStr = JSON.parseObject(result, StudentInfoResult.class);
					if (null != resultStr && null == resultStr.getError()) {
						ToastUtil.showMsgShort("修改成功");
						if (null != gender && null != genderView) {
							genderView.setText(resultStr.getGender());
						}
						if (null != personalUserBirthday) {
							String birthday = resultStr.getBirthyear() + "年" + resultStr.getBirthmonth() + "月" + resultStr.getBirthday() + "日";
							personalUserBirthday.setText(birthday);
						}
						// Replacing the cached record lets later getUserBasicInfo calls show the
						// edited name, gender and birthday without another request.
						GlobalMap.putValue("student_information", resultStr);
						if (!TextUtils.isEmpty(realname)) {
							fragment.popBackStackByNameContain("PersonalInfoHomeFragment");
						}
					}
					
				}
			});
		} else {
			ToastUtil.showMsgShort("获取授权失败，请重新登陆");
		}
	}
	
}
