/*
 * Fills a popup's filter list with subject or teaching-age options, chosen by what (0 for subject,
 * 1 for teaching age). The constructor puts a "不限" option at the front of the caller's list and
 * reads the current choice from GlobalMap. It then registers the click listener on the given
 * ListView and sizes that view to the list. getView marks the row whose text equals the current
 * choice. A click sends the row's id and text to the handler as one Message carrying the same
 * what, then dismisses the popup.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.TeacSelectPopupWindow;
import com.lorrara.yinyuekestu.model.result.SubjectAndAgeListResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.UnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:筛选条件（科目/教龄）popwindow adapter
 */
public class TeacSelectAdapter extends BaseAdapter {
	private final String TAG = "TeacSelectAdapter";
	private Context context;
	private List<SubjectAndAgeListResult> listData;
	private LayoutInflater inflater;
	private TeacSelectPopupWindow popupWindow;
	private Handler handler;
	private Message msg;// 向handler传送消息的msg
	private int what;
	/**
	 * Text of the current choice, compared with each row's display text; it is "不限" when nothing
	 * is stored.
	 */
	private String subjectName ;//控制是否显示绿色的小勾
	private ListView teacherPopupList;
	
	public TeacSelectAdapter(Context context,
			TeacSelectPopupWindow popupWindow, ListView mteacherPopupList,List<SubjectAndAgeListResult> listData,
			Handler handler, int what) {
		this.context = context;
		this.popupWindow = popupWindow;
		this.listData = listData;
		this.handler = handler;
		this.what = what;
		this.teacherPopupList = mteacherPopupList;
		// Order matters: the "不限" row must be inserted before setListViewHeight counts rows. It
		// goes into the caller's list, so building two adapters on one list adds two such rows.
		setListData();
		judgeSelection();
		inflater = LayoutInflater.from(context);
		// Each click obtains its own Message (see registerListener), since a Message must not be
		// sent again while it is still queued or after it was recycled.
		msg = Message.obtain();
		registerListener(mteacherPopupList);
		setListViewHeight();
	}
 
	/**
	 * @Description:判断打开列表时应该哪个被选中    	
	 */
	private void judgeSelection(){
		subjectName = "不限";
		if (what == 0) {
			// The stored value is cast to String and must equal the display text from
			// getViewContent for the matching row to be marked.
			Object subject = GlobalMap.getValue("select_subject_name", false);
			if (subject != null) {
				subjectName = (String) subject;
				LogUtils.info(TAG, "科目subjectName: "+subjectName ,0);
			}
		} else if (1 == what) {
			Object age = GlobalMap.getValue("select_work_age_name", false);
			if (age != null) {
				subjectName = (String) age;
				LogUtils.info(TAG, "教龄subjectName: "+subjectName ,0);
			}
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.find_teacher_teac_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.selectItemText = (TextView) convertView.findViewById(R.id.find_teacher_select_item);
			viewHolder.find_teacher_select_img = (ImageView) convertView.findViewById(R.id.find_teacher_select_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SubjectAndAgeListResult subjectAndAgeListResult = listData.get(position);
		String content = getViewContent(subjectAndAgeListResult);
		viewHolder.selectItemText.setText(content);
			
		if(subjectName.equals(content)){
			viewHolder.find_teacher_select_img.setVisibility(View.VISIBLE);
			viewHolder.selectItemText.setTextColor(context.getResources().getColor(R.color.theme_green));
		}else{
			viewHolder.find_teacher_select_img.setVisibility(View.GONE);
			viewHolder.selectItemText.setTextColor(context.getResources().getColor(R.color.theme_black));
		}
		//显示黑色“不限”
		if ("不限".equals(content)) {
			// The "不限" row keeps black text even when it is the current choice; only its check
			// mark shows that.
			viewHolder.selectItemText.setTextColor(context.getResources().getColor(R.color.theme_black));
		}
		return convertView;
	}

	/**
	 * @Description:为列表条目注册监听    	
	 */
	private void registerListener(ListView listview){
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.info(TAG, "position: " + position + "id: " + id,
						0);
				SubjectAndAgeListResult subjectAndAgeListResult = listData.get(position);
				// Message payload: index 0 is the option's id ("" for the "不限" row) and index 1 is
				// its display text.
				List<String> id_name_year_list = new ArrayList<String>();
				id_name_year_list.add(subjectAndAgeListResult.getId());
				String content = getViewContent(subjectAndAgeListResult);
				id_name_year_list.add(content);
				msg = Message.obtain();
				msg.obj = id_name_year_list;
				msg.what = what;
				handler.sendMessage(msg);
				popupWindow.dismiss();
			}
		});
	}
	
	
	/**
	 * @Description:生成条目显示的文字
	 * @param subjectAndAgeListResult
	 * @return    
	 */
	private String getViewContent(SubjectAndAgeListResult subjectAndAgeListResult){
		// For what 0 the text is the name. For what 1 it is a range: start "3" with end "5" gives
		// "3~5年", end "-1" gives "3~以后" and end "0" gives "不限". Any other what gives "不限", and a
		// non-numeric end throws NumberFormatException from Integer.valueOf.
		String content = "不限";
		if (what == 0) {
			content = subjectAndAgeListResult.getName();
		} else if (1 == what) {
			String start = subjectAndAgeListResult.getStart();
			String end = subjectAndAgeListResult.getEnd();
			// 结束值为0时显示为不限
			if("0".equals(end) && "0".equals(end)){
				content = "不限";
			}else{
				if (-1 == Integer.valueOf(end)) {
					end = "以后";
				} else {
					end = end + "年";
				}
				content = start + "~" + end;
			}
		}
		return content;
	}
	
	/**
	 * @Description:设置listview的高度，如果数据条目总数小于5为全部数据高，大于五高度为5个item的高度   
	 */
	private void setListViewHeight(){
	     // Shows at most five rows at 44dp each: 4 rows give 4 × 44dp, while 10 rows give 5 × 44dp
	     // and the rest scroll.
	     int dataSize = listData.size();
	     int num = 0;
	     if(5>dataSize){
	    	 num = dataSize;
	     }else{
	    	 num = 5;
	     }
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
	             UnitUtil.dip2px(44.0F)* num);
	     teacherPopupList.setLayoutParams(params);
	}
	
	/**
	 * @Description:在list首位添加一条不限的数据   
	 */
	private void setListData(){
		// The name "不限" and an end of "0" make getViewContent return "不限" for this row in both
		// modes.
		SubjectAndAgeListResult s = new SubjectAndAgeListResult();
		s.setId("");
		s.setName("不限");
		s.setStart("0");
		s.setEnd("0");
		listData.add(0, s);
	}
	
	/**
	 * 
	 * @Description:为了复用Adapter 用一个ViewHolder来持有引用，避免反复findviewbyid。
	 *
	 */
	class ViewHolder{
		/**选项内容*/
		TextView selectItemText;
		/**对钩*/
		ImageView find_teacher_select_img;
	}

}
