/*
 * Adapter contract that supplies a custom tab view for each position from zero up to getCount().
 */
package com.viewpagerindicator;

import android.view.View;

public interface CustomTabPagerAdapter {

	View getTabView(int position);

	int  getCount();


}
