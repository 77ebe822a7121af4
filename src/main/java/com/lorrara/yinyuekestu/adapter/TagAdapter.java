/*
 * Supplies the views for a flow tag layout: each item becomes a freshly built rounded TextView
 * whose text colour and background switch through state lists on the selected state, so the layout
 * only has to toggle selection. Data is appended through onlyAddAll, which refreshes the views
 * with notifyDataSetChanged. isSelectedPosition tells the layout that index 0 starts selected. All
 * sizes are given in dp and turned into pixels by dp() with the context's display metrics.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.view.flowtag.OnInitSelectedPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * FlowTagLayout 的标签适配器：每一项显示为一个文字标签，选中与未选中颜色不同。
 * 第一项是默认选项，初始为选中。
 */
public class TagAdapter<T> extends BaseAdapter implements OnInitSelectedPosition {

	/** 选中时的颜色 */
	private static final int COLOR_SELECTED = Color.argb(0xff, 0x27, 0xc6, 0x88);
	/** 未选中时的边框颜色 */
	private static final int COLOR_NORMAL_BORDER = Color.argb(0xff, 0xcc, 0xcc, 0xcc);
	/** 未选中时的文字颜色 */
	private static final int COLOR_NORMAL_TEXT = Color.argb(0xff, 0x33, 0x33, 0x33);

	/**
	 * Used to build every item view and to read the display metrics for dp conversion.
	 */
	private final Context mContext;
	private final List<T> mDataList;

	public TagAdapter(Context context) {
		this.mContext = context;
		mDataList = new ArrayList<T>();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so no view state
		// carries over from a recycled item.
		TextView textView = new TextView(mContext);
		int paddingH = dp(12);
		int paddingV = dp(5);
		textView.setPadding(paddingH, paddingV, paddingH, paddingV);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The first state set that matches wins, so white text applies only when selected; the
		// empty set matches everything else and must stay last.
		textView.setTextColor(new ColorStateList(
				new int[][]{{android.R.attr.state_selected}, {}},
				new int[]{Color.WHITE, COLOR_NORMAL_TEXT}));
		textView.setBackgroundDrawable(createBackground());
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp(5), dp(5), dp(5), dp(5));
		textView.setLayoutParams(lp);
		// String.valueOf renders any item type through toString, and a null item shows as "null".
		textView.setText(String.valueOf(mDataList.get(position)));
		return textView;
	}

	/**
	 * 只添加数据（不清空原有数据），并通知刷新
	 */
	public void onlyAddAll(List<T> datas) {
		// Appends to the existing items; nothing is cleared, so calling it twice with the same
		// list shows every tag twice.
		mDataList.addAll(datas);
		notifyDataSetChanged();
	}

	/**
	 * 第一项是默认选项
	 */
	@Override
	public boolean isSelectedPosition(int position) {
		// Only index 0 is reported; with an empty list there is no item for it to select.
		return position == 0;
	}

	private StateListDrawable createBackground() {
		GradientDrawable selected = new GradientDrawable();
		selected.setCornerRadius(dp(4));
		selected.setColor(COLOR_SELECTED);

		GradientDrawable normal = new GradientDrawable();
		normal.setCornerRadius(dp(4));
		normal.setColor(Color.WHITE);
		normal.setStroke(dp(1), COLOR_NORMAL_BORDER);

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[]{android.R.attr.state_selected}, selected);
		// StateListDrawable picks the first matching entry, so this empty state set must come
		// after the selected one, or it would always match.
		background.addState(new int[]{}, normal);
		return background;
	}

	/**
	 * Converts dp to pixels and truncates the result; at density 2.0, dp(5) gives 10 and dp(1)
	 * gives 2.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mContext.getResources().getDisplayMetrics());
	}
}
