package com.lorrara.yinyuekestu.base;

import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类（BaseFragmentActivity、BaseTitleActivity、ChoiceCourseActivity、RemoteControlActivity）。
 * 子类自己把自己加入LorraRaSApplication的activity列表，这里不重复加入。
 */
public class BaseActivity extends FragmentActivity {
}
