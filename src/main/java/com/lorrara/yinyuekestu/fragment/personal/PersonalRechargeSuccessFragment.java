/*
 * Shows the amount of a finished recharge and offers a way back or on to the main menu.
 * onCreateContent binds the widgets, reads the amount the recharge screen stored under
 * "pay_success" in GlobalMap, then fills the header and texts; that order matters because
 * setInitView needs both the widgets and the amount. Back returns to the recharge screen, and the
 * course button sets "current_sub_fragment" to 0 and pops back to the main menu.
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
import com.lorrara.yinyuekestu.util.LogUtils;

/**
 * 充值成功
 */
public class PersonalRechargeSuccessFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private TextView rechargeValueSuc;//充值成功的
    private TextView rechargeValueSucTip;//提示内容
    private TextView personalCurrChoice;
    private String rechargeValue;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_recharge_success, container, true);
        getViewObject();//初始化控件
        init();//init数据
        setInitView();//设置布局视图
        registerListener();//注册监听器
        return view;
    }

    @Override
    public void onResume() {
        // The back-press target is fixed to the recharge home screen rather than read from
        // GlobalMap.
        setInterceptCallBack(getActivity(), this, "PersonalRechargeHomeFragment");
        super.onResume();
    }

    //数据
    private void init() {
        // A missing value becomes "0"; a present one is cast straight to String, which is the
        // two-decimal text the recharge screen stores, e.g. "100.00".
        Object object = GlobalMap.getValue("pay_success", false);
        if (object == null) {
            rechargeValue = "0";
        } else {
            rechargeValue = (String) object;
        }
    }

    //拿到资源对象
    private void getViewObject() {
        rechargeValueSuc = (TextView) view.findViewById(R.id.rechargeValueSuc);
        rechargeValueSucTip = (TextView) view.findViewById(R.id.rechargeValueSucTip);
        personalCurrChoice = (TextView) view.findViewById(R.id.personalCurrChoice);
    }

    //设置内容视图
    private void setInitView() {
        middleText.setText("充值成功");
        middleText.setTextColor(getResources().getColor(R.color.white));
        leftImage.setImageResource(R.drawable.turn_left_white);
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        headGlobalLayout.setBackgroundColor(getResources().getColor(R.color.theme_headline));
        if (rechargeValue != null) {
            LogUtils.info("PersonalRechargeSuccessFragment", rechargeValue, 0);
            // Shows the stored text as is, with no currency sign added.
            rechargeValueSuc.setText(rechargeValue);
            rechargeValueSucTip.setText("恭喜，您已成功充值" + (rechargeValue) + "元，快去选择自己喜欢的课程吧");
        } else {
            rechargeValueSuc.setText("￥0");
            rechargeValueSucTip.setText("充值发生异常，如造成您的财产损失，请联系客服处理");
        }
    }

    //注册监听
    private void registerListener() {
        leftView.setOnClickListener(this);
        personalCurrChoice.setOnClickListener(this);
    }

    //按钮响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                popBackStackByNameContain("PersonalRechargeHomeFragment");
                break;
            case R.id.personalCurrChoice:
                goTeacherInfo();
                break;
        }
    }

    //  返回主菜单去选择课程
    private void goTeacherInfo() {
        // Index 0 is written before the pop, so it is already in GlobalMap when the main menu's
        // stack entry comes back.
        GlobalMap.putValue("current_sub_fragment", 0);
        popBackStackByNameContain("MainMenuFragment");//这里的暂定范围大些
    }
}
