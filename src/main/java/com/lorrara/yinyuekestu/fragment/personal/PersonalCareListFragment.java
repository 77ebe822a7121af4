/*
 * Shows the user's follow list. The ListView is found once on creation, and every resume retitles
 * the shared head, sets the page marker, registers an intercept callback for MainMenuFragment, and
 * has a new AboutCareService fill the list.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.service.AboutCareService;

public class PersonalCareListFragment extends ContainerHeadFragment implements
        View.OnClickListener {
    private View view;
    private FragmentActivity context;
    private ListView careListView;
    private AboutCareService aboutCareService;

    @Override
    public View onCreateContent(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.personal_carelist, container, true);
        getViewObject();
        return view;
    }

    @Override
    public void onResume() {
        // Head setup, loading and listener registration all run on each resume, so the list is
        // fetched again every time the fragment returns.
        super.onResume();
        setInitView();
        init();
        registerListener();
    }

    private void init() {
        setPre_PAGE("PersonalCareListFragment");
        aboutCareService = new AboutCareService();
        aboutCareService.getCareList(context, this, careListView, false);
    }

    private void getViewObject() {
        context = getActivity();
        careListView = (ListView) view.findViewById(R.id.careListView);
    }

    private void setInitView() {
        middleText.setText("我的关注");
        leftText.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        setInterceptCallBack(getActivity(), this, "MainMenuFragment");
    }

    private void registerListener() {
        leftView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The head's left view pops back-stack entries whose names contain MainMenuFragment.
            case R.id.HeadLeftView:
                popBackStackByNameContain("MainMenuFragment");
                break;
        }
    }
}
