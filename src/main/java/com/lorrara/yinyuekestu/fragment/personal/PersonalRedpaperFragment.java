/*
 * Shows the red-packet list with a header back button. The list is filled by a RedPaperAdapter
 * built with no arguments, so this fragment hands it no data. The back target comes from
 * getPre_PAGE() on every resume and is used both for the back-press callback and for the header
 * back button.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.RedPaperAdapter;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;

/**
 * 红包
 */
public class PersonalRedpaperFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private String fromFragmentName;
    private ListView redpaperList;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_redpaper, container, true);
        getViewObject();//初始化控件
        setInitView();//设置布局视图
        registerListener();//注册监听器
        return view;
    }

    @Override
    public void onResume() {
        // Refreshed on each resume, so back goes to whichever page is recorded as previous at that
        // moment.
        fromFragmentName = getPre_PAGE();
        setInterceptCallBack(getActivity(), this, fromFragmentName);
        super.onResume();
    }

    //拿到资源对象
    private void getViewObject() {
        redpaperList = (ListView) view.findViewById(R.id.redpaperList);
    }

    //设置内容视图
    private void setInitView() {
        middleText.setText("我的红包");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        redpaperList.setAdapter(new RedPaperAdapter());
    }

    //注册监听
    private void registerListener() {
        leftView.setOnClickListener(this);
    }

    //按钮响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                // Pops to the stack entry whose name contains the name saved in onResume.
                popBackStackByNameContain(fromFragmentName);
                break;
        }
    }
}
