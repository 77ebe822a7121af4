/*
 * Shows the wallet page. On each resume it reads the balance from a global cache key. The header
 * right view opens payment history and a button opens recharge. Both push a new fragment into this
 * fragment's own container, tagged with this page's name. Before recharge, the page name is also
 * stored under a global key so the recharge flow can see where it was entered from. Back pops to
 * the main menu entry.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

/**
 * 
 * @ClassName: PersonalWalletFragment 
 * @Description: 个人钱包
 *
 */
public class PersonalWalletFragment extends ContainerHeadFragment implements View.OnClickListener{
	
	private View view;//view
	private TextView walletBalance;//钱包余额
	private TextView walletRechageBn;//充值按钮
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.personal_wallet,
				container, true);
		getViewObject();//获取控件对象
		setInitView();//设置页面初值
		registerListener();//注册监听器
		
		return view;
	}

	/**
	 * 
	 * @Title: getViewObject <BR>
	 * @Description: 获取控件实例对象<BR>
	 * void<BR>
	 */
	private void getViewObject(){
		walletBalance = (TextView) view.findViewById(R.id.walletBalance);
		walletRechageBn= (TextView) view.findViewById(R.id.walletRechageBn);
	}
	
	/**
	 * 
	 * @Title: setInitView <BR>
	 * @Description: 设置页面初值<BR>
	 * void<BR>
	 */
	private void setInitView(){
		// The right view serves as the history link, so its text is shown and its image hidden.
		leftText.setText("个人中心");
		middleText.setText("钱包");
		rightText.setText("明细");
		leftText.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightImage.setVisibility(View.GONE);
	}
	
	/**
	 * 
	 * @Title: registerListener <BR>
	 * @Description: 注册监听<BR>
	 * void<BR>
	 */
	private void registerListener(){
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
		walletRechageBn.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		//设置拦截事件的载体
		super.setInterceptCallBack(this.getActivity(), this, "MainMenuFragment");
		//从全局缓存中获取数据
		Object obj = GlobalMap.getValue("useable_amounut", false);
		// The cached value is cast to String, so the key must hold a String. When it is absent,
		// the label keeps whatever text the layout gave it.
		if(obj!=null)
			walletBalance.setText((String)obj);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			//pop掉所有ContainerHeadFragment子类，只要包含名字中包含参数字段的即可
			popBackStackByNameContain("MainMenuFragment");
			break;
		case R.id.HeadRightView:
			UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_WALLET_PAY_HIS_BUTTON);
			PersonalWalletHisFragment personalWalletHisFragment = new PersonalWalletHisFragment();
			//replace,并且加入栈中
			replaceFragmentByStack(getId(), personalWalletHisFragment, 
					"PersonalWalletFragment","PersonalWalletFragment", false);
			break;
		case R.id.walletRechageBn:
			 //UMeng 统计日志代码
	        UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_WALLET_BUTTON_RECHARGE);
	       //记录从哪个页面进入充值页面
			GlobalMap.putValue("which_fragment_to_recharge", "PersonalWalletFragment");
			PersonalRechargeHomeFragment personalRechargeHomeFragment = new PersonalRechargeHomeFragment();
			replaceFragmentByStack(getId(), personalRechargeHomeFragment, 
					"PersonalWalletFragment","PersonalWalletFragment", false);
			break;

		default:
			break;
		}
	}

}
