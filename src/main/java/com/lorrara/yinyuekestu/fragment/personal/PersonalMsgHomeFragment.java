/*
 * Shows the user's message list in the personal menu; the header's right text clears all messages.
 * The pull-to-refresh layout and the list found in onCreateContent are handed to a MessageService,
 * which onResume builds anew each time. The clear action goes through that same service.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.config.UMengAnalyticsConfig;
import com.lorrara.yinyuekestu.service.MessageService;
import com.lorrara.yinyuekestu.util.UMengAnalyticsUtils;

public class PersonalMsgHomeFragment extends ContainerHeadFragment implements View.OnClickListener {
    /**
     * SwipeRefreshLayout布局控件
     */
    private SwipeRefreshLayout ownerMsgRefreshLayout;
    /**
     * RecyclerView控件
     */
    private RecyclerView ownerMsgRefresh;

    /**
     * 消息服务
     */
    private MessageService messageService;


    /**
     * 缓存上下文
     */
    private FragmentActivity context;

    /**
     * Holds the container, because the layout is inflated with attachToRoot true, so lookups
     * search the container.
     */
    private View view;


    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.personal_info_msg_home, container, true);
        getViewObject();
        registerListener();
        return view;
    }


    /**
     * 获取控件实例
     */
    private void getViewObject() {
        context = getActivity();
        ownerMsgRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.ownerMsgRefreshLayout);
        ownerMsgRefresh = (RecyclerView) view.findViewById(R.id.ownerMsgRefresh);
    }

    /**
     * 注册监听器
     */
    private void registerListener() {
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);

    }

    /**
     * A new MessageService replaces the previous one on every resume, so clearing always uses the
     * one built most recently.
     */
    @Override
    public void onResume() {
        super.onResume();
        setInitView();
        initData();
    }


    /**
     * 设置控件
     */
    private void setInitView() {
        setInterceptCallBack(getActivity(), this, "MainMenuFragment");
        middleText.setText("我的消息");
        leftText.setVisibility(View.GONE);

        rightImage.setVisibility(View.GONE);
        rightText.setText("清空");
    }


    /**
     * 初始化消息服务
     */
    private void initData() {
        messageService = new MessageService(ownerMsgRefreshLayout, ownerMsgRefresh);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView: {
                popBackStackByNameContain("MainMenuFragment");
            }
            break;
            case R.id.HeadRightView: {
                // The clear tap is counted even when there is no service to clear.
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_MESSAGE_CLEAR);
                clearAllMessage();
            }
            break;
        }
    }


    /**
     * 清空所有信息
     */
    private void clearAllMessage() {
        // messageService exists only after the first onResume. A tap before then records just the
        // click count, not the confirm count.
        if (messageService != null) {
            UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MY_MESSAGE_BUTTON_CONFIRM);
            messageService.clearAllMessage(getActivity());
        }
    }
}
