/*
 * Shows the user's current mobile number, read from GlobalMap's user_mobile entry on each resume.
 * From here the user goes either back to the personal info screen or forward to
 * PersonalInfoChangeMobileFragment. Views are found and listeners set once, in onCreateContent.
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

public class PersonalInfoShowMobileFragment extends ContainerHeadFragment implements View.OnClickListener {
    private View view;
    private TextView currMobile;
    private TextView mobileChangeBn;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_info_show_mobile, container, true);
        getViewObject();
        setInitView();
        registerListener();
        return view;
    }

    private void getViewObject() {
        currMobile = (TextView) view.findViewById(R.id.personalInfoChangeMobileCurrMobile);
        mobileChangeBn = (TextView) view.findViewById(R.id.personalInfoChangeMobileChangeBn);
    }

    private void setInitView() {
        middleText.setText("修改手机号");
        rightView.setVisibility(View.GONE);
        leftView.setVisibility(View.VISIBLE);
    }

    private void registerListener() {
        leftView.setOnClickListener(this);
        mobileChangeBn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        // The number is refreshed on every resume, so a value stored while the change screen was
        // open shows on return. If the entry is missing, the text keeps whatever it showed before.
        initData();
        super.onResume();
    }

    private void initData(){
        Object mobile = GlobalMap.getValue("user_mobile", false);
        if(mobile != null){
            currMobile.setText((String)mobile);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.HeadLeftView:
                // Pops to the back stack entry named after the home fragment's TAG, the name that
                // fragment uses when it pushes this screen.
                popBackStackByNameContain("PersonalInfoHomeFragment");
                break;
            case R.id.personalInfoChangeMobileChangeBn:
                UMengAnalyticsUtils.getCount(UMengAnalyticsConfig.MODIFY_PHONE_GOCAHNGE);
                // Pushed with this class's name as both tag and back stack name, so this entry can
                // later be found by that name.
                replaceFragmentByStack(R.id.commonFragmentContain, new PersonalInfoChangeMobileFragment(),
                        "PersonalInfoShowMobileFragment", "PersonalInfoShowMobileFragment", true);
                break;
            default:
                break;
        }
    }
}
