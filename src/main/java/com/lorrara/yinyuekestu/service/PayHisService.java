/*
 * Loads the user's paged account-flow records into a pull-to-refresh list. Pull down reloads page
 * 1 and replaces the shared payHisList, while pull up requests the next page and appends to it.
 * pageIndex steps back when a pull-up request fails or returns nothing. Both gestures are gated by
 * isLoading and a 2 s gap since the last accepted pull. Each finished request closes the refresh
 * indicator and the local progress bar. The setters must run before setRefreshListener and before
 * any request, because the listener is attached only if the view is already set and the callbacks
 * use the fail tip without a null check.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.adapter.PayHisAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.model.result.PayHisResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录加载服务类，集中管理代码
 * 
 */
public class PayHisService {

	private String TAG = "PayHisService";

	private Activity activity;
	/**
	 * Handed to the adapter once, so later clear and addAll calls followed by notifyDataSetChanged
	 * update the rows in place.
	 */
	protected List<PayHisResult> payHisList = new ArrayList<>();
	private PullToRefreshListView ptrlistView;
	private PayHisAdapter adapter;
	private LinearLayout walletHisFailTip;
	private ProgressBar walletHisLoadingprogress;
	/**
	 * Time of the last accepted pull; it starts at 0, so the first pull always passes the 2 s
	 * check.
	 */
	private long currTime;
	private int pageIndex=1;
	private LorraRaSApplication context;
	/**
	 * Set by the pull listeners before a request and cleared in every callback that ends one;
	 * while it is true, further pulls only close the indicator.
	 */
	boolean isLoading=false;

	private String token;

	public PayHisService(Activity activity,String token) {
		super();
		this.activity = activity;
		this.context = LorraRaSApplication.getInstance();
		this.token = token;
	}

	/**
	 * 
	 * @Description 刷新数据
	 * @param isFirst
	 */
	public void refreshPayHisInfo(boolean isFirst) {
		// Only the first load shows the local progress bar; pulls rely on the list's own
		// indicator.
		if(isFirst){
			startLoading();
		}
		// A refresh always restarts at page 1, discarding the page that pull-up had reached.
		pageIndex = 1;	
		LogUtils.info(TAG, "refreshPayHisInfo->pageIndex:  "+pageIndex, 0);
		ComHttpApi.getAccountFlow(context, token,pageIndex, new HttpUtils.OnConnectionListerner() {

			
			@Override
			public void isConnection(boolean arg0, String arg1) {
				LogUtils.info(TAG, "refreshPayHisInfo->isConnection arg0: "+arg0+" arg1： "+arg1, 0);
			}
			
			@Override
			public void onFailConnection(String arg0, int arg1) {
				LogUtils.info(TAG, "refreshPayHisInfo->onFailConnection arg0: "+arg0+" arg1： "+arg1, 0);
				isLoading=false;
				completeRefreshAnim();
				walletHisFailTip.setVisibility(View.VISIBLE);
				if(adapter!=null){
					// On failure the old records are cleared rather than kept, so the fail tip is
					// left on an empty list.
					payHisList.clear();
					adapter.notifyDataSetChanged();
				}
				LogUtils.info(TAG, "refreshPayHisInfo->onFailConnection pageIndex:  "+pageIndex, 0);
			}
			
			@Override
			public void onSuccessConnection(String arg0) {
				LogUtils.info(TAG, "refreshPayHisInfo->onSuccessConnection arg0: " + arg0,0);
				try {
					// An error reply that is a JSON object makes parseArray throw, and that case
					// is handled in the catch below.
					List<PayHisResult> parseObject = JSON.parseArray(arg0, PayHisResult.class);
					if(parseObject!=null&&parseObject.size()>0){
						walletHisFailTip.setVisibility(View.GONE);
						payHisList.clear();
						payHisList.addAll(parseObject);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}else{
							// The first non-empty result creates the adapter over payHisList
							// itself.
							setAdapter(ptrlistView, payHisList);
						}
					}else{
						ToastUtil.showMsgShort("暂未发现记录");
						walletHisFailTip.setVisibility(View.VISIBLE);
						payHisList.clear();
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					// An object reply and a non-JSON reply both end with the fail tip shown, and
					// the current rows are left as they were.
					try {
						PayHisResult parseObject = JSON.parseObject(arg0,PayHisResult.class);
						if(parseObject!=null){
							walletHisFailTip.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e1) {
						walletHisFailTip.setVisibility(View.VISIBLE);//返回的不是JSON
					}
				}
				isLoading=false;
				LogUtils.info(TAG, "refreshPayHisInfo->onSuccessConnection pageIndex:  "+pageIndex, 0);
				completeRefreshAnim();
			}
		});
	}

	private void uploadPayHisInfo() {
		// Incremented before the request so the callbacks can step it back. For example, from page
		// 3 a pull asks for 4; an empty or failed reply returns the index to 3, so the next pull
		// asks for 4 again.
		pageIndex++;
		ComHttpApi.getAccountFlow(context, token,pageIndex, new HttpUtils.OnConnectionListerner() {
			@Override
			public void isConnection(boolean arg0, String arg1) {
				LogUtils.info(TAG, "uploadPayHisInfo->isConnection "+arg0+"arg1： "+arg1,0);
			}
			@Override
			public void onFailConnection(String arg0, int arg1) {
				LogUtils.info(TAG, "uploadPayHisInfo->onFailConnection "+arg0+"arg1： "+arg1, 0);
				pageIndex--;
				isLoading=false;
				completeRefreshAnim();
				LogUtils.info(TAG, "uploadPayHisInfo->onFailConnection "+pageIndex, 0);
			}
			@Override
			public void onSuccessConnection(String arg0) {
				LogUtils.info(TAG, "uploadPayHisInfo->onSuccessConnection "+arg0,0);
				try {
					List<PayHisResult> parseObject = JSON.parseArray(arg0, PayHisResult.class);
					if(parseObject!=null&&parseObject.size()>0){
						// Appends at the end; if no adapter exists yet, the rows stay hidden until
						// a refresh creates one.
						payHisList.addAll(parseObject);
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}else{
						ToastUtil.showMsgShort("没有更多记录");
						pageIndex--;
					}
				} catch (JSONException e) {
					pageIndex--;
				}
				isLoading=false;
				LogUtils.info(TAG, "uploadPayHisInfo->onSuccessConnection "+pageIndex, 0);
				completeRefreshAnim();
			}
		});
	}

	/**
	 * 
	 * @Description 初始化或更新适配器并设置
	 * @param ptrlistView
	 * @param payHisList
	 */
	private void setAdapter(PullToRefreshListView ptrlistView,List<PayHisResult> payHisList){
		if(ptrlistView!=null&&payHisList!=null){
			adapter = new PayHisAdapter(payHisList);
			ptrlistView.setAdapter(adapter);
		}
	}

	/**
	 * 设置刷新监听器
	 */
	public void setRefreshListener(){
		// Counts the analytics event once each time this method is called, not once per pull.
		UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.PAY_HIS_REFRESH);
		if(ptrlistView!=null){
			ptrlistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(!isLoading){
						// Example: a pull 1500 ms after the last accepted one only closes the
						// indicator, while a pull after 2500 ms starts a request and resets the
						// clock.
						if(System.currentTimeMillis() - currTime > 2000){
							currTime =  System.currentTimeMillis();
							isLoading=true;
							refreshPayHisInfo(false);
						}else{
							shutRefresh();
						}
					}else{
						shutRefresh();
					}
				}
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(!isLoading){
						if(System.currentTimeMillis() - currTime > 2000){
							currTime =  System.currentTimeMillis();
							isLoading=true;
							uploadPayHisInfo();
						}else{
							shutRefresh();
						}
					}else{
						shutRefresh();
					}
				}
			});
		}
	}
	/**
	 * 
	 * @Description 关闭下拉刷新
	 */
	private void shutRefresh() {
		if(ptrlistView!=null){
			// Closes the indicator one second later without sending any request.
			ptrlistView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrlistView.onRefreshComplete();
				}
			}, 1000);
		}
	}
	/**
	 * 
	 * @Description 刷新完成-- 处理动画
	 * 
	 */
	private void completeRefreshAnim() {
		if(ptrlistView!=null){
			ptrlistView.onRefreshComplete();
		}
		closeLoading();
	}
	/**
	 * 
	 * @Description 开始加载时候本地加载动画
	 */
	private void startLoading(){
		if(walletHisLoadingprogress!=null){
			walletHisLoadingprogress.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 
	 * @Description 关闭加载时候的本地加载动画
	 */
	private void closeLoading(){
		if(walletHisLoadingprogress!=null){
			walletHisLoadingprogress.setVisibility(View.GONE);
		}
	}
	
	/** 传入PullFreshListView
	 * @param ptrlistView
	 */
	public void setPayHisPullRefreshList(PullToRefreshListView ptrlistView) {
		this.ptrlistView = ptrlistView;
	}


	/** 传入失败提示View
	 * @param walletHisFailTip LinearLayout
	 */
	public void setWalletHisFailTip(LinearLayout walletHisFailTip) {
		this.walletHisFailTip = walletHisFailTip;
	}

	/** 传入加载Progress
	 * @param walletHisLoadingprogress
	 */
	public void setWalletHisLoadigProgress(ProgressBar walletHisLoadingprogress) {
		this.walletHisLoadingprogress = walletHisLoadingprogress;
	}


}
