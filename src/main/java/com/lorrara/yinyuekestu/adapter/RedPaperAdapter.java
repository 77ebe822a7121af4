/*
 * Supplies a list with exactly two rows, each inflated from the red-paper layout. A ViewHolder is
 * cached in the row's tag, so a recycled row skips the view lookups.
 */
package com.lorrara.yinyuekestu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;

public class RedPaperAdapter extends BaseAdapter{

	@Override
	public int getCount() {
		// The count is fixed at two, whatever data exists.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// No item object or stable id is provided: getItem returns null and every row reports id
		// 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			convertView = LayoutInflater.from(LorraRaSApplication.getInstance()).inflate(R.layout.personal_redpaper_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.redpaperMoneyAmount = (TextView) convertView.findViewById(R.id.redpaperMoneyAmount);
			viewHolder.redpaperTip1 = (TextView) convertView.findViewById(R.id.redpaperTip1);
			viewHolder.redpaperTip2 = (TextView) convertView.findViewById(R.id.redpaperTip2);
			viewHolder.redpaperTip3 = (TextView) convertView.findViewById(R.id.redpaperTip3);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		
		/** TextView. */
		TextView redpaperMoneyAmount;
		
		/** TextView. */
		TextView redpaperTip1;
		
		/** TextView. */
		TextView redpaperTip2;
		
		/** TextView. */
		TextView redpaperTip3;
	}
	
}
