/*
 * Callback that receives the list of selected tag positions from a FlowTagLayout.
 */
package com.lorrara.yinyuekestu.view.flowtag;

import java.util.List;

public interface OnTagSelectListener
{
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
