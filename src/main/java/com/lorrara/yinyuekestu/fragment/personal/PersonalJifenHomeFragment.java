/*
 * Sets up the points home screen: it titles the header, hides the left text and right controls,
 * and sends the back view to the MainMenuFragment back stack entry. Header setup and back
 * interception run in onResume rather than onCreateContent, so they are reapplied each time the
 * screen returns to the front.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.service.MessageService;

/**
 * 用户积分首页
 *
 */
public class PersonalJifenHomeFragment extends ContainerHeadFragment implements View.OnClickListener{
    private View view;
    private ListView ownerMsgRefresh;
    private ViewGroup ownerMsgRefreshLayout;
    private MessageService messageService;
    private FragmentActivity context;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.personal_info_jifen_home, container,true);
        getViewObject();
        registerListener();
        return view;
    }

    private void getViewObject() {
        // Only the host activity is stored at creation. The remaining view lookup happens in
        // setInitView on each resume.
        context = getActivity();
    }

    private void registerListener() {
        leftView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setInitView();
    }

    private void setInitView(){
        // The back interception is registered with MainMenuFragment as its target name, the same
        // name the back view's click pops to.
        setInterceptCallBack(getActivity(),this,"MainMenuFragment");
        middleText.setText("我的积分");
        leftText.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);

        TextView tv = (TextView) view.findViewById(R.id.jingqingqidai);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.HeadLeftView:
                popBackStackByNameContain("MainMenuFragment");
                break;
            default:
                break;
        }
    }
}
