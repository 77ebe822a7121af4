/*
 * Callback asking whether the tag at a given position should start selected.
 */
package com.lorrara.yinyuekestu.view.flowtag;

public interface OnInitSelectedPosition
{
    boolean isSelectedPosition(int position);
}
