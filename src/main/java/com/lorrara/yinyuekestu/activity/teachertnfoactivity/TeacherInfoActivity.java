/*
 * Adds itself to the application's activity list, then shows TeacherInfoContentFragment in the
 * shared simple container. The fragment is placed only once, in onCreate, and the lifecycle
 * callbacks log each transition before calling the superclass.
 */
package com.lorrara.yinyuekestu.activity.teachertnfoactivity;

import android.os.Bundle;
import android.view.View;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.fragment.findteacher.TeacherInfoContentFragment;
import com.lorrara.yinyuekestu.util.LogUtils;

public class TeacherInfoActivity extends BaseFragmentActivity implements View.OnClickListener {


    private static final String TAG = "TeacherInfoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_simple_activity);

        // Set only in onCreate, unlike the personal screens, so resuming keeps the same fragment
        // and its state.
        setFragmentShow();
        // Removing the window background leaves the layout's own backgrounds to fill the screen.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onResume() {
        // The log line is written before the superclass callback runs.
        LogUtils.info(TAG , "****onResume****",0);
        super.onResume();
    }

    /**
     * Turn on the Fragment
     */
    private void setFragmentShow() {
        replaceOtherFragment(R.id.commonFragmentContain, new TeacherInfoContentFragment());
    }

    /**
     * Replace different Fragment
     * @param containerId 容器Id
     * @param targetFragment 目标Fragment
     */
    private void replaceOtherFragment(int containerId,BaseFragment targetFragment){
        // commitAllowingStateLoss does not throw after state is saved, but such a replacement can
        // be lost if the activity is later restored from that state.
        getSupportFragmentManager().beginTransaction().replace(containerId,targetFragment).commitAllowingStateLoss();
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        // The log is written before the superclass pause, so it shows when the pause starts.
        LogUtils.info(TAG , "****onPause****",0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.info(TAG,"****onStop****",0);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The last lifecycle log before the superclass tears the activity down.
        LogUtils.info(TAG, "****onDestroy****", 0);
        super.onDestroy();
    }
}
