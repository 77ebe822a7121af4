/*
 * Plays the welcome-screen animation. The caller must pass in five views through the setters, call
 * `getViewSize` after the logo has been measured, and then call `startAnimByAnimatorSet`. The
 * constructor reads the screen height, which is used with the logo height to place the logo. Two
 * independent `AnimatorSet`s run at once: a 3000 ms background cross-fade, and a 2500 ms set that
 * moves the logo while the title fades out and the slogan fades in.
 */
package com.lorrara.yinyuekestu.service;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.util.UnitUtil;

public class WelcomeAnimService {
	
	private final String TAG = "WelcomeAnimService";
	
	private Activity activity;
	private ImageView gradienColortBg;// 渐变彩色背景
	private ImageView transparentChangeBg;//用于视觉中心动隐的背景
	private ImageView logo;// logo
	private TextView lorraraTitle;// titile
	private TextView decalation;//标语
	private int screenHeigh;//设备高度
	private int logoHeight;
	
	public WelcomeAnimService(Activity activity){
		this.activity = activity;
		// 获得设备屏幕的大小
		getScrrenSize();
	}
	
	/**
	 * 获得设备屏幕的大小
	 */
	private void getScrrenSize() {
		// `getMetrics` fills the `DisplayMetrics` object; only the pixel height is kept.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigh = dm.heightPixels;
	}

	/**
	 * 获得logo的控件大小
	 */
	public void getViewSize(){
		// Returns 0 if the logo has not been measured yet, which would shift the logo's starting
		// position.
		logoHeight = logo.getMeasuredHeight();
	}
	
	/**
	 * 用于启动动画
	 */
	public void startAnimByAnimatorSet() {

		// 设置标题和标语隐或现
		decalation.setAlpha(0.0f);
		// These alphas match the first frame of the animators below, so the views do not flicker
		// before the animation starts.
		lorraraTitle.setAlpha(1.0f);
		
		// 设置渐变彩色背景渐现
		ObjectAnimator gradientColorBgAnim = ObjectAnimator.ofFloat(gradienColortBg,"alpha", new float[] { 0.0f, 1.0f });
		// 设置视觉中心背景背景透明度渐隐
		ObjectAnimator transparentChangeBgAnim = ObjectAnimator.ofFloat(transparentChangeBg,"alpha", new float[] { 1.0f, 0.0f });
		
		
		// 设置logo移动的高低
		ObjectAnimator logoTranslateAnim = ObjectAnimator.ofFloat(logo,"y", new float[] { (screenHeigh - logoHeight) / 2, UnitUtil.dip2px(141.0f) });

		// 设置标题和标语隐或现
		ObjectAnimator lorraraTitleAlphaAnim = ObjectAnimator.ofFloat(lorraraTitle,"alpha", new float[] { 1.0f, 0.0f });
		ObjectAnimator decalationAlphaAnim = ObjectAnimator.ofFloat(decalation,"alpha", new float[] { 0.0f, 1.0f });
		
		// The logo starts vertically centred. With a screen 1920 px high and a logo 200 px high,
		// it starts at y = (1920 - 200) / 2 = 860 and moves up to 141 dp converted to pixels.
		AnimatorSet animSet0 = new AnimatorSet();
		AnimatorSet animSet1 = new AnimatorSet();
		
		animSet0.play(gradientColorBgAnim).with(transparentChangeBgAnim);
		animSet0.setDuration(3000).start();
		
		
		// `lorraraTitleAlphaAnim` is the anchor of both `with` chains, so the logo move, title
		// fade and slogan fade all start together.
		animSet1.play(logoTranslateAnim).with(lorraraTitleAlphaAnim);
		animSet1.play(decalationAlphaAnim).with(lorraraTitleAlphaAnim);
		
		
		// `setDuration` on the set overrides each child animator, so all three run for 2500 ms,
		// while the background set runs for 3000 ms.
		animSet1.setDuration(2500).start();

	}
	
	
	public void setGradienColortBg(ImageView gradienColortBg) {
		this.gradienColortBg = gradienColortBg;
	}

	public void setTransparentChangeBg(ImageView transparentChangeBg) {
		this.transparentChangeBg = transparentChangeBg;
	}

	public void setLogo(ImageView logo) {
		this.logo = logo;
	}

	public void setLorraraTitle(TextView lorraraTitle) {
		this.lorraraTitle = lorraraTitle;
	}

	public void setDecalation(TextView decalation) {
		this.decalation = decalation;
	}
	
}
