/*
 * Lists filter categories, each row showing the category name above a FlowTagLayout of that
 * category's option labels. Every bind builds a fresh TagAdapter from the entry's items and
 * installs a new tag-select listener. That listener forwards the selected positions, the tag
 * layout and the row's entry to the FilterListItemClickListener registered through
 * setOnItemClickListener.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.model.result.FilterItemResult;
import com.lorrara.yinyuekestu.model.result.FilterTypeResult;
import com.lorrara.yinyuekestu.view.flowtag.FlowTagLayout;
import com.lorrara.yinyuekestu.view.flowtag.OnTagSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 筛选页ListView 的 adapter
 * 
 */
public class FilterListAdapter extends BaseAdapter {
	private Context context;
	private List<FilterTypeResult> listData;
	private static final String TAG = "TeacherFilterFragment";
	/**科目的标签的适配器 */
	private TagAdapter<String> subjectTagAdapter;

	public FilterListAdapter(Context context, List<FilterTypeResult> listData) {
		super();
		this.context = context;
		this.listData = listData;
	}
	/**
	 * item的点击事件
	 */
	private FilterListItemClickListener mItemClickListener;

	/**
	 * The listener is read at tap time rather than at bind time, so one set after rows are shown
	 * still receives their taps; while it is null, taps are ignored.
	 */
	public void setOnItemClickListener(FilterListItemClickListener listener){
		mItemClickListener = listener;
	}


	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.filter_list_layout, null);
			holder = new ViewHolder();
			
			holder.typeTextView = (TextView) convertView.findViewById(R.id.filter_list_textview);
			holder.itemFlowLayout = (FlowTagLayout) convertView.findViewById(R.id.filter_list_flowtaglayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the list has entries, the row is fully refilled from the entry at this position,
		// replacing a recycled row's old name, tags and listener.
		if (listData != null && listData.size() > 0) {
			final FilterTypeResult result = listData.get(position);
			result.getType_id();
			final String type = result.getType();
			List<FilterItemResult> itemsList = result.getItemsList();
			holder.typeTextView.setText(type);
			
			/**为标签填充数据*/
			subjectTagAdapter = new TagAdapter<String>(context);
			holder.itemFlowLayout.setTagCheckedMode(1);
			// A new TagAdapter is attached on every bind, and the subjectTagAdapter field keeps
			// only the one made for the most recently bound row.
			holder.itemFlowLayout.setAdapter(subjectTagAdapter);
			List<String> data = new ArrayList<String>();
			// Labels keep the order of itemsList, so the positions reported on selection index
			// into that list; itemsList must not be null here.
			for (FilterItemResult item: itemsList) {
				data.add(item.getContent());
			}
			subjectTagAdapter.onlyAddAll(data);
			
			 // Replaces the listener from any earlier bind so the callback carries this row's
			 // entry rather than the one a recycled view showed before.
			 holder.itemFlowLayout.setOnTagSelectListener(new OnTagSelectListener() {
                 @Override
                 public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList) {
                	 if (mItemClickListener != null) {
                		 mItemClickListener.onItemClick(parent, selectedList, result);
                	 }

                 }
             });
			
		}
		return convertView;
	}

	class ViewHolder {
		/**数据类型*/
		TextView typeTextView;
		/**选项的标签布局*/
        FlowTagLayout itemFlowLayout;
	}
	
	/**
	 * item点击的接口
	 *
	 */
	public interface FilterListItemClickListener{
		/**
		 * item的点击事件
		 * @param parent
		 * @param selectedList
		 * @param result 选中的类型
		 */
		public void onItemClick(FlowTagLayout parent, List<Integer> selectedList, FilterTypeResult result);
	}

}
