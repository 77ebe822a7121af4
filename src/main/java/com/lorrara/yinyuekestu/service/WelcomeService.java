/*
 * Drives the welcome page. It tries to log in automatically with stored credentials and decides,
 * once the animation ends, whether to open the main menu or the app-entry page. The constructor
 * starts the asynchronous token request. `handlerWelcome` then starts the animation and schedules
 * a check 3 s later. The `isGoApp` flag is shared by the login callbacks and the later checks. If
 * it is still false after 3 s, a one-second timer keeps checking, and after its seventh tick it
 * switches to `AppEnterFragment`.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.activity.MainMenuActicity;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.fragment.AppEnterFragment;
import com.lorrara.yinyuekestu.fragment.WelcomeFragment;
import com.lorrara.yinyuekestu.model.result.LoginResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeService {

	private final String TAG = "WelcomeService";
	/**
	 * Passed to `ComHttpApi` for the login request.
	 */
	private final LorraRaSApplication context;// 用于获得携带应用全局变量的上下文
	private WelcomeAnimService welcomeAnimService;
	/**
	 * Set by the login callbacks, and read by the delayed check and by the timer thread.
	 */
	private boolean isGoApp = false;
	/**
	 * Used only to log how long login and the 3 s delay take, measured from `setNextPage`.
	 */
	private long currTime;
	
	public WelcomeService() {
		// The login request starts before any animation, giving it the whole welcome period to
		// finish.
		context = LorraRaSApplication.getInstance();
		// 获得Token
		getToken();
	}

	/**
	 * 对欢迎页进行操作
	 * 
	 * @param activity
	 * @param welcomeFragment
	 * @param gradienColortBg
	 * @param transparentChangeBg
	 * @param logo
	 * @param lorraraTitle
	 * @param decalation
	 */
	public void handlerWelcome(Activity activity,
			WelcomeFragment welcomeFragment, ImageView gradienColortBg,
			ImageView transparentChangeBg, ImageView logo,
			TextView lorraraTitle, TextView decalation) {

		// 获得欢迎页的动画效果
		startAnim(activity, gradienColortBg, transparentChangeBg, logo,
				lorraraTitle, decalation);
		// 设置动画效果结束动画后执行的线程和方法
		setNextPage(activity, welcomeFragment);
	}

	/**
	 * 从文件中读取账号信息和密码已进行自动验证
	 */
	private void getToken() {
		// 从配置文件中读取学生的用户名
		final String studentUserName = SharedPreferencesUtil
				.readSharedPreferences("student_user_account");
		// 从配置文件中读取学生的用户密码
		final String studentUserPassword = SharedPreferencesUtil
				.readSharedPreferences("student_user_password");
		// 验证帐号信息是否已经存在
		if (TextUtils.isEmpty(studentUserName)
				|| TextUtils.isEmpty(studentUserPassword)) {
			// With no stored credentials the flag stays false, so the flow always ends on the
			// app-entry page.
			isGoApp = false;
		} else {
			requestToken(studentUserName, studentUserPassword);
		}
	}

	/**
	 * 后台请求token
	 * 
	 * @param studentUserName
	 * @param studentUserPassword
	 */
	private void requestToken(final String studentUserName,
			final String studentUserPassword) {

		ComHttpApi.getToken(context, studentUserName, studentUserPassword,
				new HttpUtils.OnConnectionListerner() {

					@Override
					public void isConnection(boolean isConnection,
							String connectionMsg) {
					}

					@Override
					public void onSuccessConnection(String result) {
						LogUtils.info(TAG, "启动页获取token连接成功",
								0);
						LoginResult loginResult = JSON.parseObject(result,
								LoginResult.class);
						if (loginResult != null
								&& loginResult.getAccess_token() != null
								&& loginResult.getUid() != null) {
							// 角色为1的帐号不进行自动登录
							if (1 == loginResult.getRole()) {
								// A role-1 account leaves `isGoApp` false and stores nothing, so
								// it is sent to the app-entry page like a failed login.
								return;
							}
							// 修改用户访问的共享配置
							GlobalMap.putValue("access_token",
									loginResult.getAccess_token());
							GlobalMap.putValue("student_uid",
									loginResult.getUid());

							// 修改用户访问的配置信息
							SharedPreferencesUtil.writeSharedPreferences(
									"student_user_account",
									studentUserName);
							SharedPreferencesUtil.writeSharedPreferences(
									"student_user_password",
									studentUserPassword);
							SharedPreferencesUtil.writeSharedPreferences(
									"student_uid",
									loginResult.getUid());
							// 登陆成功后设置登陆记录标志
							GlobalMap.putValue("success_login", 1);

							isGoApp = true;
						} else {
							isGoApp = false;
						}
					LogUtils.info(TAG, "onSuccessConnection->cuurtime: " + (System.currentTimeMillis() - currTime), 0);}

					@Override
					public void onFailConnection(String result, int errorCode) {
						// When `setRequestFailCode` returns true for the error code, the user
						// enters the app anyway without a fresh token; otherwise the stored
						// password is cleared.
						if (ErrorFailCodeService.setRequestFailCode(errorCode)) {
							isGoApp = true;
						} else {
							// 请求失败时清除保存的密码
							SharedPreferencesUtil.writeSharedPreferences(
									"student_user_password", null);
							isGoApp = false;
						}
					}
				});
	}

	/**
	 * 获得欢迎页的动画效果
	 */
	private void startAnim(Activity activity, ImageView gradienColortBg,
			ImageView transparentChangeBg, ImageView logo,
			TextView lorraraTitle, TextView decalation) {

		welcomeAnimService = new WelcomeAnimService(activity);

		// 设置渐变彩色背景
		welcomeAnimService.setGradienColortBg(gradienColortBg);
		// 设置视觉中心动隐的背景
		welcomeAnimService.setTransparentChangeBg(transparentChangeBg);
		// 设置logo
		welcomeAnimService.setLogo(logo);
		// 设置产品标题
		welcomeAnimService.setLorraraTitle(lorraraTitle);
		// 设置标语
		welcomeAnimService.setDecalation(decalation);
		// 获得控件的大小
		welcomeAnimService.getViewSize();

		// 启动动画
		welcomeAnimService.startAnimByAnimatorSet();
	}

	/**
	 * 设置欢迎页需要来跳转的环境
	 * 
	 * @param welcomeFragment
	 */
	private void setNextPage(final Activity activity,
			final WelcomeFragment welcomeFragment) {
		// Start time for the elapsed-time logs.
		currTime = System.currentTimeMillis();
		// `new Handler()` binds to the calling thread's looper, so this must be called on a thread
		// with a looper, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				LogUtils.info(TAG, "cuurtime: " + (System.currentTimeMillis() - currTime), 0);
				// If login has already succeeded after 3000 ms, the main menu opens immediately
				// without starting the timer.
				if (isGoApp) {
					goApp(activity);
				} else {
					startTimer(activity, welcomeFragment);
				}
			}

		}, 3000);
	}

	/**
	 * 跳转到应用主界面
	 */
	private void goApp(Activity activity) {
		// The null check only stops the call from failing; no navigation happens without an
		// `Activity`.
		if (activity != null) {
			Intent intent = new Intent();
			intent.setClass(activity, MainMenuActicity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 启动计时器
	 * 
	 * @param welcomeFragment
	 */
	private void startTimer(final Activity activity,
			final WelcomeFragment welcomeFragment) {
		// `TimerTask`s run on the `Timer`'s own background thread, not on the UI thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int i = 0;

			@Override
			public void run() {
				// The first tick runs at 0 ms with `i = 1`. `i > 6` first holds at the seventh
				// tick, 6000 ms after the timer starts, which is about 9 s after `setNextPage`.
				i++;
				// 每一秒检测一次服务器后台验证是否完成
				if (true == isGoApp) {
					goApp(activity);
					// Cancelling stops further ticks, so `goApp` is called only once.
					timer.cancel();
				} else {
					// 超过6次检测仍未验证完成
					if (i > 6 && !isGoApp) {
						// 进入应用推荐页
						welcomeFragment.replaceFragmentNoAllowStateLoss(
								R.id.loginContain, new AppEnterFragment());
						// The timer stops after the fragment swap, so the app-entry page is shown
						// only once.
						timer.cancel();
					}
				}
			}

		}, 0, 1000);
	}

}
