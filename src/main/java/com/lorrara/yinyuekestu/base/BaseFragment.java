/*
 * Base class for the app's fragments. It wraps FragmentManager transactions (replace or add, with
 * or without animations and back stack entries, using commit or commitAllowingStateLoss), back
 * stack pops by name, activity launches with a slide transition, and a reusable loading dialog.
 * Child variants work inside this fragment through getChildFragmentManager; the others work at
 * this fragment's own level through getFragmentManager. It reports page start and end to analytics
 * in onResume and onPause, and hides the soft keyboard in onStop.
 */
package com.lorrara.yinyuekestu.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.dialog.LoadingDialog;
import com.lorrara.yinyuekestu.dialog.RemaindDialog;
import com.lorrara.yinyuekestu.service.FragmentBackCallInterface;
import com.lorrara.yinyuekestu.util.LogUtils;

public class BaseFragment extends Fragment {
	
	private final String TAG = "BaseFragment";
	protected FragmentActivity activity = getActivity();
	
	protected LoadingDialog loadingDialog;
	
	/**
	 * Static, so a value set through one fragment is returned by getPre_PAGE on every other
	 * BaseFragment.
	 */
	private static String Pre_PAGE;

	
	private LorraRaSApplication contextApp ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contextApp = LorraRaSApplication.getInstance();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}
	
	/**
	 * 获取根Fragment
	 * */
	public Fragment getRootFragment() {
		// Starts from this fragment, so a top-level fragment is its own root.
		Fragment rootFragment = this;
		// Climbs one parent at a time: for C nested in B nested in A, the loop moves from C to B
		// to A and stops at A.
		while (true) {
			if (rootFragment.getParentFragment() != null) {
				rootFragment= rootFragment.getParentFragment(); 
			}else{
				break;
			}
		}
		return rootFragment;
	}
	
	public void replaceChildFragmentAnim(int viewId,BaseFragment fragment)
	{
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.activity_in_right, R.anim.activity_out_left);
	    // commit throws IllegalStateException if called after the host has saved its state;
	    // replaceChildFragment uses commitAllowingStateLoss, which does not throw but may lose the
	    // change on restore.
	    transaction.replace(viewId, fragment).commit();
	}
	
	public void replaceChildFragmentAnim(int viewId,BaseFragment fragment,int enter,int exit)
	{
		FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit);
	    transaction.replace(viewId, fragment).commit();
	}

	public void replaceChildFragment(int viewId,BaseFragment fragment)
	{
		FragmentTransaction transactionf = this.getChildFragmentManager().beginTransaction();
		transactionf.replace(viewId, fragment).commitAllowingStateLoss();
	}
	
	/**
	 * 有动画
	 * @param viewId
	 * @param fragment
	 */
	public void replaceFragmentAnim(int viewId,BaseFragment fragment)
	{
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.activity_in_right, R.anim.activity_out_left);
	    transaction.replace(viewId, fragment).commit();
	}
	
	public void replaceFragmentAnim(int viewId,BaseFragment fragment,int enter,int exit)
	{
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit);
	    transaction.replace(viewId, fragment).commit();
	}

	/**
	 * 允许状态丢失的替换
	 * @param viewId 替换布局id
	 * @param fragment 需要替换成的fragment
	 */
	public void replaceFragment(int viewId,BaseFragment fragment)
	{
		FragmentTransaction transactionf = this.getFragmentManager().beginTransaction();
		transactionf.replace(viewId, fragment).commitAllowingStateLoss();
		
	}
	
	/**
	 * 不允许状态丢失的替换
	 * @param viewId 替换布局id
	 * @param fragment 需要替换成的fragment
	 */
	public void replaceFragmentNoAllowStateLoss(int viewId,BaseFragment fragment)
	{
		FragmentTransaction transactionf = this.getFragmentManager().beginTransaction();
		transactionf.replace(viewId, fragment).commit();
		
	}
	/**
	 * 
	 * @param viewId 布局位置
	 * @param fragment 目标fragment
	 * @param tag 替换的fragment的tag
	 * @param backTag  回退栈的tag（通过对不同的fragment设置不同的回退栈tag值就能实现fragment的堆栈管理）
	 */
	public void replaceFragmentByStack(int viewId,BaseFragment fragment,String tag,String backTag,boolean isAnim)
	{
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		if(isAnim){
			// The four animations are enter, exit, and the pop-enter and pop-exit used when this
			// entry is popped.
			transaction.setCustomAnimations(R.anim.glide_right_in, R.anim.glide_left_out, R.anim.glide_left_in, R.anim.glide_right_out);
		}
		transaction.replace(viewId, fragment,tag);
		// The back stack name lets popBackStackByNameContain or popBackStackByNameNoContain later
		// pop back to this entry.
		transaction.addToBackStack(backTag);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 以缩放动画添加fragment并加入回退栈
	 * @param viewId
	 * @param fragment
	 * @param tag
	 * @param backTag
	 * @param isAnim
	 */
	public void replaceFragmentByStackAndCustomAnim(int viewId,BaseFragment fragment,String tag,String backTag,boolean isAnim)
	{
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		if(isAnim){
			// Zero means no animation, so only the new fragment's entry scales in and its removal
			// on pop scales out.
			transaction.setCustomAnimations(R.anim.scale_in_from_mid, 0, 0, R.anim.scale_out_from_mid);
		}
		// Uses add rather than replace, so the fragment already in the container stays attached
		// beneath the new one.
		transaction.add(viewId, fragment,tag);
		transaction.addToBackStack(backTag);
		transaction.commitAllowingStateLoss();
	}
	
	public void addFragment(int viewId,BaseFragment fragment)
	{
	}
	
	public void popBackStackOnlyTop()
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	
	/**
	 * 弹出目标Fragment上的所有Fragment目标Fragment不弹
	 * 使用popBackStack(name, 0)：
	 * @param targetFragment
	 */
	public void popBackStackByNameNoContain(String targetFragment)
	{
		// A null name pops just the top entry; otherwise flag 0 pops every entry above the most
		// recent one with that name and keeps that entry.
		if(targetFragment==null){
			getFragmentManager().popBackStack();
		}else{
			getFragmentManager().popBackStack(targetFragment, 0);
		}
	}
	
	public void popBackStackByNameContain(String targetFragment)
	{
		LogUtils.info(TAG, "targetFragment: "+ targetFragment, 0);
		if(targetFragment==null){
			getFragmentManager().popBackStack();
		}else{
			// POP_BACK_STACK_INCLUSIVE also pops the named entry itself; like the other pops, this
			// runs asynchronously.
			getFragmentManager().popBackStack(targetFragment, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**
	 * 
	 * 右进左出动画
	 * @param activity 当前活动
	 * @param targetActicity 目标活动
	 * @param intent 用来传输用的
	 * @param isAnim 确定是否有动画 true为有动画
	 */
	public void startActivity(Activity activity, Class targetActicity, Intent intent, boolean isAnim){
		intent.setClass(activity, targetActicity);
	    activity.startActivity(intent); 
		// overridePendingTransition must follow startActivity to apply to this launch.
		if(isAnim){
			activity.overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
		}
	}

	/**
	 * 针对yinyuekestu设置的一个方法，该方法是针对一个activity里面包含多个fragment的情况
	 * @param activity	当前的activity
	 * @param targetActicity	具体的Activity
	 * @param targetFragment	Activity里的某个fragment
	 * @param intent	传递值的intent
	 * @param isAnim	是否有跳转动画
	 */
	public void startActivity(Activity activity, Class targetActicity,Class targetFragment, Intent intent, boolean isAnim){
		intent.setClass(activity, targetActicity);
		// Stores the fragment's fully qualified class name, which
		// BaseFragmentActivity.replaceFragmentForDesignated instantiates by reflection.
		intent.putExtra("targetFragmentName", targetFragment.getName());
		activity.startActivity(intent);
		if(isAnim){
			activity.overridePendingTransition(R.anim.activity_in_right, R.anim.activity_out_left);
		}
	}

	protected void showLoadingDialog()
	{
		// Created lazily once and reused, so repeated calls show the same dialog object.
		if(loadingDialog == null)
		{
			loadingDialog = new LoadingDialog(getActivity());
		}
		loadingDialog.show();
	}
	
	protected void showRemaindDialog(int iconId,String text){
		RemaindDialog remaindDialog = new RemaindDialog(getActivity(), iconId, text);
		remaindDialog.show();
	}
	
	protected void showRemaindError(){
		RemaindDialog remaindDialog = new RemaindDialog(getActivity(), -1, "内部错误");
		remaindDialog.show();
	}
	
	protected void dismissLoadingDialog()
	{
		// Does nothing if the dialog was never created.
		if(loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
	}

	public String getPre_PAGE() {
		return Pre_PAGE;
	}

	public void setPre_PAGE(String pRE_PAGE) {
		Pre_PAGE = pRE_PAGE;
	}
	
	//回退逻辑处理，直接交由本Fragment处理
	public void onPressBack(String tag){
		LogUtils.info(TAG, "onPressBack tag: "+tag, 0);
		// Pops inclusively, so the entry named by tag goes along with everything above it; a null
		// tag pops only the top entry.
		popBackStackByNameContain(tag);
	}
	//设置Activity的getfragment的回调
	public void setInterceptCallBack(Activity activity, BaseFragment currFragment, String tag){
		// The host activity must implement FragmentBackCallInterface, or this cast throws
		// ClassCastException.
		FragmentBackCallInterface fbci = (FragmentBackCallInterface)activity;
		fbci.setFragment(currFragment, tag);
	}
	
	
	/**
	 * 关闭软键盘
	 */
	private void closeInputMethod(){
		// peekDecorView returns null until the window's decor view exists, and in that case there
		// is no keyboard to hide.
		View view = getActivity().getWindow().peekDecorView();
		if(view != null){
			InputMethodManager inputmanger = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputmanger != null){
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same class name, so each visible interval
		// is reported as one page.
		MobclickAgent.onPageEnd(getClass().getName());
	}
	
	
	

	@Override
	public void onStop() {
		super.onStop();
		closeInputMethod();  
	}
	
}
