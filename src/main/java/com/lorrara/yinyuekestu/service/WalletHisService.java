/*
 * Sets up a SwipeRefreshLayout for a wallet-history list: it styles the spinner, registers this
 * object as the refresh listener and starts an initial refresh. setWalletHis must be called after
 * construction, because nothing happens until it is.
 */
package com.lorrara.yinyuekestu.service;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;

import com.lorrara.yinyuekestu.app.LorraRaSApplication;

public class WalletHisService implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG="WalletHisService";
    private LorraRaSApplication context=LorraRaSApplication.getInstance();
    private SwipeRefreshLayout ownerMsgRefreshLayout;
    private RecyclerView ownerMsgRefresh;
    public WalletHisService(SwipeRefreshLayout ownerMsgRefreshLayout,
                            RecyclerView ownerMsgRefresh) {
        super();
        this.ownerMsgRefreshLayout = ownerMsgRefreshLayout;
        this.ownerMsgRefresh = ownerMsgRefresh;
    }
    public void setWalletHis(){
        setSwipeRefreshLay();
    }
    /**
     * 处理swiperefreshlayout
     */
    private void setSwipeRefreshLay(){
        // With a null layout nothing is configured, so no spinner or initial load happens.
        if(ownerMsgRefreshLayout!=null){
            //下拉效果
            ownerMsgRefreshLayout.setColorSchemeResources(android.R.color.black, android.R.color.holo_blue_bright,
                    android.R.color.holo_purple, android.R.color.holo_green_dark);
            //下拉图片样式
            ownerMsgRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
            ownerMsgRefreshLayout.setOnRefreshListener(this);//把实体类作为回调接口使用
            // The spinner's end offset is 24dp converted to pixels with the device density; for
            // example a density of 2.0 gives 48 px.
            ownerMsgRefreshLayout.setProgressViewOffset(false, 0, (int)
                    TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources()
                                    .getDisplayMetrics()));
            // Posting defers the start of refreshing to the view's message queue, after the
            // current setup code has finished, so the initial spinner and load run on the UI
            // thread.
            ownerMsgRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    ownerMsgRefreshLayout.setRefreshing(true);
                    //刷新和网络请求
                    setWalletHisShow(false);
                }
            });
        }
    }
    /**
     * 刷新时在这里写网络请求
     * @param bool
     */
    private void setWalletHisShow(boolean bool) {
    }
    @Override
    public void onRefresh() {
    }
}
