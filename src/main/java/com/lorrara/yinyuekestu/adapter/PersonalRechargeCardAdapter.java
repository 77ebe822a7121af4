/*
 * Supplies the rows of a list of recharge amounts from a fixed int array, one row per value.
 * getView inflates or recycles a row and shows its amount with a ￥ prefix, except position 6,
 * which shows "其他". It highlights the row whose position equals the Integer stored in GlobalMap
 * under "selection_recharge_amount_position". That value is read again on every getView call, so a
 * redraw picks up a newly stored position.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.LogUtils;

public class PersonalRechargeCardAdapter extends BaseAdapter{

	/** LOG TAG. */
	private static final String LOG_TAG = "PersonalRechargeCardAdapter";
	
	/** context. */
	private Context context;
	/** 卡面金额列表. */
	private int[] cardValues;
	
	/**
	 * Instantiates a new personal recharge card adapter
	 *
	 * @param context the context
	 * @param cardValues the card values
	 */
	public PersonalRechargeCardAdapter(Context context, int[] cardValues) {
		this.context = context;
		// The array is kept as given, not copied; the row at index 6, when present, shows "其他"
		// rather than its value.
		this.cardValues = cardValues;
	}
	
	@Override
	public int getCount() {
		LogUtils.info(LOG_TAG, cardValues.length+"", 0);
		return cardValues.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the amount boxed as an Integer; the position must lie in 0..length-1.
		return cardValues[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(LorraRaSApplication.getInstance()).inflate(R.layout.personal_recharge_item_card, null);
			
			viewHolder = new ViewHolder();
			viewHolder.rechargeChoiceItem = (TextView) convertView.findViewById(R.id.rechargeChoiceItem);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int cardValue = cardValues[position];
		
		// For example a value of 50 at position 2 shows "￥50".
		String showValue = "￥" + cardValue;
		
		if (6 == position) {
			// 显示“其他”的字样
			showValue = "其他";
		}
		
		viewHolder.rechargeChoiceItem.setText(showValue);
		
		// 当前选中的金额位置高亮显示
		Integer currPositionValue = (Integer) GlobalMap.getValue("selection_recharge_amount_position", false);
		// A missing key leaves no row highlighted; a stored value that is not an Integer throws
		// ClassCastException at the cast above.
		if (currPositionValue != null && position == currPositionValue) {
			viewHolder.rechargeChoiceItem.setBackgroundResource(R.drawable.rectangle_conner_rechargeamount_select_button);
			viewHolder.rechargeChoiceItem.setTextColor(context.getResources().getColor(R.color.white));
		} else{
			// Both branches set the background and the text colour, so a recycled row never keeps
			// the highlight of the row it showed before.
			viewHolder.rechargeChoiceItem.setBackgroundResource(R.drawable.rectangle_conner_rechargeamount_bg_button);
			if (6 == position) {
				// 显示“其他”的字样
				viewHolder.rechargeChoiceItem.setTextColor(context.getResources().getColor(R.color.theme_green));
			} else {
				viewHolder.rechargeChoiceItem.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		}
		
		return convertView;
	}
	
	/**
	 * The Class ViewHolder.
	 */
	class ViewHolder {
		
		/** TextView. */
		TextView rechargeChoiceItem;
	}
	
}
