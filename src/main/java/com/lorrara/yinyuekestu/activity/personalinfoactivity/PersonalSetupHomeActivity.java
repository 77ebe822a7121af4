/*
 * Shows PersonalSetupHomeFragment in the shared simple container layout, after adding itself to
 * the application's activity list in onCreate. The fragment is replaced with a new instance on
 * every onResume.
 */
package com.lorrara.yinyuekestu.activity.personalinfoactivity;

import android.os.Bundle;
import android.view.View;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.broadcastreceiver.NetState;
import com.lorrara.yinyuekestu.fragment.personal.PersonalSetupHomeFragment;

public class PersonalSetupHomeActivity extends BaseFragmentActivity implements View.OnClickListener {

    private BaseFragment fragmentCurrent;
    private NetState receiver;
    private String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_simple_activity);
        // Removing the window background leaves the layout's own backgrounds to fill the screen.
        getWindow().setBackgroundDrawable(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        setFragmentShow();
    }

    private void setFragmentShow() {
        // A new fragment on each resume drops any state the previous one held.
        replaceFragment1(R.id.commonFragmentContain, new PersonalSetupHomeFragment());
    }

    /**
     * Replace different Fragment
     */
    private void replaceFragment1(int containerId, BaseFragment targetFragment) {
        // commit() runs the transaction later and throws if the activity state is already saved,
        // which does not happen when it is called from onResume.
        getSupportFragmentManager().beginTransaction().replace(containerId, targetFragment).commit();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
