/*
 * Shows the wallet payment history in a pull-to-refresh list. On each resume it registers
 * intercept handling toward the wallet page. If an access token is cached, it builds a
 * PayHisService that owns the list, its refresh listener, the failure tip and the progress bar,
 * and asks it for a first refresh. Without a token it only shows a toast asking the user to log in
 * again. The list is then set to allow pulling at both ends, with separate labels for refresh and
 * load-more.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.service.PayHisService;
import com.lorrara.yinyuekestu.util.ToastUtil;

/**
 * 
 * @ClassName: PersonalWalletHisFragment 
 * @Description: 我的钱包明细
 *
 */
public class PersonalWalletHisFragment extends ContainerHeadFragment implements View.OnClickListener{
	
	private View view;//view
	
	private PullToRefreshListView walletHisRefreshListView;//下拉刷新listView
	
	private LinearLayout walletHisFailTip;//请求网络失败提醒
	
	private ProgressBar walletHisLoadingprogress;//加载进度条
	
	/**
	 * Rebuilt on every resume while a token is cached, so each resume replaces the previous
	 * instance and starts a new refresh.
	 */
	private PayHisService payService;//付款记录
	
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_wallet_his,
				container, true);
		getViewObject();//获取控件实例
		rigisterListener();//注册监听器
		setInitView();//设置初始化页面
		return view;
	}
	
	/**
	 * 
	 * @Title: getViewObject <BR>
	 * @Description: 获取控件实例<BR>
	 * void<BR>
	 */
	private void getViewObject(){
		walletHisLoadingprogress = (ProgressBar)view.findViewById(R.id.walletHisLoadingprogress);
		walletHisFailTip= (LinearLayout) view.findViewById(R.id.walletHisFailTip);
		walletHisRefreshListView = (PullToRefreshListView) view.findViewById(R.id.walletHisRefreshListView);
	}
	
	/**
	 * 
	 * @Title: rigisterListener <BR>
	 * @Description: 注册监听器<BR>
	 * void<BR>
	 */
	private void rigisterListener(){
		leftView.setOnClickListener(this);
	}

	
	/**
	 * 
	 * @Title: setInitView <BR>
	 * @Description: 设置初始页面<BR>
	 * void<BR>
	 */
	private void setInitView(){
		leftText.setText("我的钱包");
		middleText.setText("明细");
		leftText.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		//设置拦截事件的载体
		super.setInterceptCallBack(this.getActivity(), this, "PersonalWalletFragment");
		// initData runs before setPullRefListV, so the first refresh is requested before the mode
		// and labels are applied, all within one resume.
		initData();
		setPullRefListV();
	}
	

	/**
	 * 
	 * @Title: setPullRefListV <BR>
	 * @Description: pulll to refresh listView设置<BR>
	 * void<BR>
	 */
	private void setPullRefListV(){
		//头、脚部均可拉动
		walletHisRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		initListView();
	}
	
	/**
	 * 
	 * @Title: initListView <BR>
	 * @Description: 下拉刷新部件初始化<BR>
	 * void<BR>
	 */
	private void initListView() {
		//start,end分别设置下拉、上拉的提示文字
		ILoadingLayout startLabels = walletHisRefreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新");// 刷新时
		startLabels.setReleaseLabel("松开刷新");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = walletHisRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载");// 加载时
		endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
	}
	
	/**
	 * 
	 * @Title: initData <BR>
	 * @Description: 初始化数据<BR>
	 * void<BR>
	 */
	private void initData(){		
		// The token is cast to String when the service is built, so the cached value must be a
		// String.
		Object obj = GlobalMap.getValue("access_token", false);
		if(obj == null){
			// Without a token no service is made, so the list gets no refresh listener and nothing
			// is loaded.
			ToastUtil.showMsgShort("无法获取授权，请重新登录");
		}else{
			payService = new PayHisService(this.getActivity(),(String) obj);
			//设置下拉刷新列表
			payService.setPayHisPullRefreshList(walletHisRefreshListView);
			//下拉刷新监听
			payService.setRefreshListener();
			//请求失败后的提示信息
			payService.setWalletHisFailTip(walletHisFailTip);
			//设置加载进度条
			payService.setWalletHisLoadigProgress(walletHisLoadingprogress);
			//刷新数据
			payService.refreshPayHisInfo(true);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			//pop掉所有ContainerHeadFragment子类，只要包含名字中包含参数字段的即可
			popBackStackByNameContain("PersonalWalletFragment");
			break;
		

		default:
			break;
		}
	}

}
