/*
 * Shows the About screen with the app's version name and an entry for the user charging agreement.
 * The version text is set once, when the widgets are bound, while the header texts are set on
 * every resume, after super.onResume(). Back always pops to the setup home screen, and tapping the
 * agreement only shows a coming-soon toast.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.util.PackageUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

/**
 * 设置--关于音乐
 */
public class PersonalSetupAboutMusicFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private TextView setupAboutMusicVersionTip;//版本
    private TextView setupAboutMusicProvision;//用户收费服务协议

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_setup_about_music, container, true);
        getViewObject();//初始化控件
        registerListener();//注册监听器
        return view;
    }

    //拿到资源对象
    private void getViewObject() {
        setupAboutMusicVersionTip = (TextView) view.findViewById(R.id.setupAboutMusicVersionTip);
        // The version name from PackageUtils is appended straight to the prefix, with no
        // separator.
        setupAboutMusicVersionTip.setText("当前已是最新版本" + PackageUtils.getVersionName(getActivity()));
        setupAboutMusicProvision = (TextView) view.findViewById(R.id.setupAboutMusicProvision);
    }

    //注册监听
    private void registerListener() {
        leftView.setOnClickListener(this);
        setupAboutMusicProvision.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after super.onResume(), so the header is set up again each time the screen comes
        // back.
        setInitView();//设置布局视图
        initData();
    }

    //设置内容视图
    private void setInitView() {
        middleText.setText("关于音乐客");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
    }

    // 初始化数据
    private void initData() {
    }

    //按钮响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                // Fixed target: back returns to the setup home screen no matter how this screen
                // was opened.
                popBackStackByNameContain("PersonalSetupHomeFragment");
                break;
            case R.id.setupAboutMusicProvision://实现用户收费服务协议 这里暂未实现 需要跳到协议界面
                ToastUtil.showMsgShort("即将上线敬请期待");
                break;
        }
    }
}
