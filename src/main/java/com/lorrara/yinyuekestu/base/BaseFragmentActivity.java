/*
 * Base activity for fragment hosts. It tints the status bar on create, replaces fragments in a
 * container with or without animation, and can pick its first fragment from the
 * "targetFragmentName" extra set by BaseFragment's startActivity. It also passes every activity
 * result to all fragments, walking each fragment's children recursively.
 */
package com.lorrara.yinyuekestu.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.service.StatusBarCompat;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.List;

public class BaseFragmentActivity extends BaseActivity {

	private final String TAG = "BaseFragmentActivity";
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this , R.color.status_bar);
	}

	public void replaceFragmentWithAnim(int viewId, BaseFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.activity_in_right, R.anim.activity_out_left);
		transaction.replace(viewId, fragment).commit();
	}
	 
	public void replaceFragmentWithAnim(int viewId, BaseFragment fragment,int enter,int exit) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(enter, exit);
		transaction.replace(viewId, fragment).commit();
	}
	
	/**
	 * 通过传进来的Activity的intent去找到该默认fragment
	 * @param viewId
	 */
	public void replaceFragmentForDesignated(int viewId){
		Intent intent = getIntent();
		try {
			// Any failure, such as a missing extra, an unknown class, no public no-argument
			// constructor, or a class that is not a BaseFragment, is caught and printed, and the
			// container stays unchanged.
			Class cls = Class.forName(intent.getStringExtra("targetFragmentName"));
			
			BaseFragment fragment = (BaseFragment)cls.newInstance();
			if(fragment != null){
				replaceFragmentWithAnim(viewId, fragment);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void replaceFragment(int viewId, BaseFragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Uses plain commit, so calling this after the activity has saved its state throws
		// IllegalStateException.
		transaction.replace(viewId, fragment).commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every fragment receives the result, not only the one that made the request, so each must
		// check the request code itself.
		List<Fragment> frags = this.getSupportFragmentManager().getFragments();
		if(frags != null && frags.size() > 0){
			LogUtils.info(TAG, "frags.size()： "+frags.size(), 0);
			LogUtils.info(TAG, "frags.get(0)： "+frags.get(0), 0);
			//交给每一个Fragment树（null由handleResult跳过）
			for(Fragment frag : frags){
				handleResult(frag, requestCode, resultCode, data);
			}
		}
	}
	
	/** 递归回调函数 
	 * 
	 * @param frag
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {
		if(null == frag){
			LogUtils.info(TAG, "####null == frag####", 0);
		}else{
			// Strips the upper 16 bits, which the support library fills with a fragment index when
			// a fragment starts an activity for a result; 0x10005 becomes 5. The unmasked code
			// goes on to the children, which mask it the same way.
			int submag = 0xffff & requestCode;
			frag.onActivityResult(submag, resultCode, data);
			List<Fragment> frags = frag.getChildFragmentManager().getFragments();
			if (frags != null) {
				for (Fragment f : frags) {
					if (f != null) {
						handleResult(f, requestCode, resultCode, data);
					}
				}
			}	
		}
			
	}

	public void startActivity(Context packageContext, Class<?> cls) {
		// Starts cls with an intent that carries no extras or flags.
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}
}
