/*
 * Callback a hosting activity implements so that a fragment can hand it both itself and a
 * back-navigation tag.
 */
package com.lorrara.yinyuekestu.service;

import com.lorrara.yinyuekestu.base.BaseFragment;

/**
 * 承载Fragment的Activity实现此接口，Fragment通过BaseFragment.setInterceptCallBack把当前Fragment和回退tag告诉Activity
 */
public interface FragmentBackCallInterface {

    void setFragment(BaseFragment currFragment, String tag);
}
