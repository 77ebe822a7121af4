package com.lorrara.yinyuekestu.activity.personalinfoactivity;

import android.os.Bundle;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;

/**
 * 个人资料页的宿主：显示intent里"targetFragmentName"指定的fragment，没有指定时显示PersonalInfoHomeFragment。
 * 相机、相册的返回结果(34/50)由BaseFragmentActivity.onActivityResult转给fragment。
 */
public class PersonalBasicInfoHomeActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity does not add subclasses to the application's activity list, so this
        // activity registers itself here.
        LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_simple_activity);
        getWindow().setBackgroundDrawable(null);
        // Shown once here rather than in onResume, so returning from the camera or gallery keeps the
        // fragment (and the clip screen it pushes) instead of replacing it.
        if (savedInstanceState == null) {
            setFragmentShow();
        }
    }

    private void setFragmentShow() {
        // Any non-null name takes the designated branch, even an empty one. Only a missing extra
        // falls back to PersonalInfoHomeFragment.
        if (getIntent().getStringExtra("targetFragmentName") != null) {
            replaceFragmentForDesignated(R.id.commonFragmentContain);
        } else {
            replaceFragment(R.id.commonFragmentContain, new PersonalInfoHomeFragment());
        }
    }

}
