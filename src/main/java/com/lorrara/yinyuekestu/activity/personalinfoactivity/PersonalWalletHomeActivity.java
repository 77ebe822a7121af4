/*
 * Shows PersonalWalletFragment in the shared simple container after adding itself to the
 * application's activity list. The fragment is replaced with a new instance each time the activity
 * resumes. The FragmentBackCallInterface callback is implemented but does nothing.
 */
package com.lorrara.yinyuekestu.activity.personalinfoactivity;

import android.os.Bundle;
import android.view.View;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.fragment.personal.PersonalWalletFragment;
import com.lorrara.yinyuekestu.service.FragmentBackCallInterface;

public class PersonalWalletHomeActivity extends BaseFragmentActivity implements View.OnClickListener, FragmentBackCallInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LorraRaSApplication.getInstance().addActivity(this);
        setContentView(R.layout.common_simple_activity);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replacing on each resume means returning to this screen rebuilds the wallet fragment
        // from scratch.
        setFragmentShow();
    }

    private void setFragmentShow() {
        replaceFragment1(R.id.commonFragmentContain, new PersonalWalletFragment());
    }
    /**
     * Replace different Fragment
     */
    private void replaceFragment1(int containerId, BaseFragment targetFragment) {

        // A plain commit() throws if the state is already saved, which does not happen at
        // onResume.
        getSupportFragmentManager().beginTransaction().replace(containerId,targetFragment).commit();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Ignores both arguments, so a fragment calling back through this interface changes nothing
     * here.
     */
    @Override
    public void setFragment(BaseFragment currFragment, String tag) {

    }
}
