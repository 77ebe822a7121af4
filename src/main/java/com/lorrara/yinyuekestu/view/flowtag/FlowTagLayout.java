/*
 * Places children left to right and starts a new line when the next child plus its margins would
 * pass the width inside the padding. onMeasure and onLayout use the same wrap rule, so the
 * laid-out positions match the measured size. Tags come from a ListAdapter: setAdapter registers
 * an observer, and reloadData rebuilds every child from getView whenever the data changes. In
 * single mode each tag gets a click listener that calls onTagClick, which keeps at most one tag
 * selected and reports the selection. The check mode must be set before the adapter, because click
 * listeners are attached only while rebuilding.
 */
package com.lorrara.yinyuekestu.view.flowtag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式标签布局：子View一行放不下时换到下一行。
 * 子View由ListAdapter提供，数据变化时重建；单选模式下点击标签选中它并取消其它标签。
 */
public class FlowTagLayout extends ViewGroup
{
	/** 标签不可选 */
	public static final int FLOW_TAG_CHECKED_NONE = 0;
	/** 标签单选 */
	public static final int FLOW_TAG_CHECKED_SINGLE = 1;

	private int mTagCheckMode = FLOW_TAG_CHECKED_NONE;
	private ListAdapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private OnTagSelectListener mOnTagSelectListener;

	public FlowTagLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// 宽度不受限时不换行
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
			{
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test keeps a child wider than the line on a line of its own
			// instead of leaving an empty line. With a 300px limit and three 120px tags, the third
			// wraps because 360 > 300.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth)
			{
				// 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// Closes out the last line, which the loop never adds to the totals.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		// resolveSize keeps the content size under AT_MOST limits and replaces it with the given
		// size under EXACTLY.
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int maxRight = r - l - getPaddingRight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE)
			{
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap test as in onMeasure; left greater than the left padding means the current
			// line is not empty.
			if (left > getPaddingLeft() && left + childWidth > maxRight)
			{
				// 换行
				left = getPaddingLeft();
				top += lineHeight;
				lineHeight = 0;
			}
			int childLeft = left + lp.leftMargin;
			int childTop = top + lp.topMargin;
			// Each child is placed at its measured size, shifted by its own left and top margins.
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			left += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	/**
	 * These four overrides make every child carry MarginLayoutParams, which the casts in onMeasure
	 * and onLayout depend on. checkLayoutParams rejects any other type, so those params are
	 * converted through generateLayoutParams(LayoutParams).
	 */
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p)
	{
		return p instanceof MarginLayoutParams;
	}

	/**
	 * 设置选择模式：FLOW_TAG_CHECKED_NONE 不可选，FLOW_TAG_CHECKED_SINGLE 单选
	 */
	public void setTagCheckedMode(int tagMode)
	{
		this.mTagCheckMode = tagMode;
	}

	public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener)
	{
		this.mOnTagSelectListener = onTagSelectListener;
	}

	public ListAdapter getAdapter()
	{
		return mAdapter;
	}

	/**
	 * 设置适配器；适配器数据变化时重建所有标签
	 */
	public void setAdapter(ListAdapter adapter)
	{
		// Unregistering from the previous adapter stops its changes from rebuilding this layout.
		if (mAdapter != null && mDataSetObserver != null)
		{
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mDataSetObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				reloadData();
			}
		};
		// The adapter must be non-null, since the observer is registered on it right away.
		mAdapter.registerDataSetObserver(mDataSetObserver);
		reloadData();
	}

	/**
	 * 按适配器重建标签；适配器实现OnInitSelectedPosition时由它决定哪些标签初始选中
	 */
	private void reloadData()
	{
		// Every rebuild drops all child views and asks the adapter for new ones with no recycled
		// view. Selection is restored only through OnInitSelectedPosition.
		removeAllViews();
		boolean hasSelected = false;
		for (int i = 0; i < mAdapter.getCount(); i++)
		{
			// position and childView are final copies, so each click listener captures the values
			// from its own iteration.
			final int position = i;
			final View childView = mAdapter.getView(i, null, this);
			addView(childView);

			if (mTagCheckMode == FLOW_TAG_CHECKED_SINGLE)
			{
				// 单选时只取第一个初始选中的位置
				if (!hasSelected && mAdapter instanceof OnInitSelectedPosition
						&& ((OnInitSelectedPosition) mAdapter).isSelectedPosition(i))
				{
					childView.setSelected(true);
					hasSelected = true;
				}
				childView.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onTagClick(childView, position);
					}
				});
			}
		}
	}

	/**
	 * 单选：点未选中的标签则选中它、取消其它；点已选中的标签则取消它，回调空列表
	 */
	private void onTagClick(View childView, int position)
	{
		List<Integer> selectedList = new ArrayList<Integer>();
		// Tapping the selected tag clears it and reports an empty list. For example, tapping tag 2
		// twice reports [2] and then [].
		if (childView.isSelected())
		{
			childView.setSelected(false);
		}
		else
		{
			// Every child is cleared, not only the previous selection, so just the tapped tag
			// stays selected.
			for (int i = 0; i < getChildCount(); i++)
			{
				getChildAt(i).setSelected(false);
			}
			childView.setSelected(true);
			selectedList.add(position);
		}
		if (mOnTagSelectListener != null)
		{
			mOnTagSelectListener.onItemSelect(this, selectedList);
		}
	}
}
