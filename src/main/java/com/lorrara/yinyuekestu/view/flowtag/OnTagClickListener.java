/*
 * Callback told which tag view and position in a FlowTagLayout was clicked.
 */
package com.lorrara.yinyuekestu.view.flowtag;

import android.view.View;

public interface OnTagClickListener
{
    void onItemClick(FlowTagLayout parent, View view, int position);
}
