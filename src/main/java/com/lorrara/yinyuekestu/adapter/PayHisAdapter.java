/*
 * Lists wallet transactions as rows grouped under month headers. A row shows the header only when
 * its year-month differs from the row before, or when it is first; otherwise it shows a short
 * divider. The header reads 本月 for the current month, the month alone for the current year, and
 * year plus month otherwise. Each row's sign and color come from the change type, and the amount
 * is shown with a currency sign.
 */
package com.lorrara.yinyuekestu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.model.result.PayHisResult;
import com.lorrara.yinyuekestu.util.DateUtil;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.List;

public class PayHisAdapter extends BaseAdapter {
	private List<PayHisResult> payHisList;
	private LorraRaSApplication context;
	private String TAG = "PayHisAdapter";
	public PayHisAdapter(List<PayHisResult> payHisList){
		
		this.payHisList = payHisList;
		// The application context is used both to inflate rows and to look up the colors for each
		// row.
		context = LorraRaSApplication.getInstance();
		
	}
	@Override
	public int getCount() {
		return payHisList.size();
	}

	@Override
	public Object getItem(int position) {
		return payHisList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			 convertView = LayoutInflater.from(LorraRaSApplication.getInstance()).inflate(
						R.layout.personal_wallet_item, null);
			holder = new ViewHolder();
			holder.payHisDate = (TextView) convertView.findViewById(R.id.payHisDate);
			holder.payHisName = (TextView) convertView.findViewById(R.id.payHisName); 
			holder.payHisAddDelete = (TextView) convertView.findViewById(R.id.payHisAddDelete); 
			holder.payHisPayNum = (TextView) convertView.findViewById(R.id.payHisPayNum);
			holder.payHisMonthLay = (ViewGroup)convertView.findViewById(R.id.payHisMonthLay); 
			holder.payHisMonth = (TextView)convertView.findViewById(R.id.payHisMonth);
			holder.payHisShortLine = convertView
			        .findViewById(R.id.payHisShortLine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayHisResult result = payHisList.get(position);
		String dateTime = result.getChange_time();
		String name = result.getName();
		Integer type = result.getChange_type();
		String money = result.getMoney();
		// Change time must hold yyyy-MM-dd in its first 10 characters. A null time skips all date
		// and header handling, so a recycled row keeps its previous date and header state.
		if(null != dateTime){
			String year = dateTime.substring(0,4);
			String yearMonth = dateTime.substring(0,7);
			String month = dateTime.substring(5,7);
			// The current year and year-month are read from the system clock on every bind.
			String currYear = DateUtil.getDateTime(System.currentTimeMillis(),"yyyy");  //当前年份
			String currYearMonth = DateUtil.getDateTime(System.currentTimeMillis(),"yyyy-MM");  //当前年月  
			String monthText;
			LogUtils.info(TAG, "currYear-year"+currYear+"-"+year, 0);
			// For the current year-month the label is 本月. For another month of the same year the
			// year is blanked, giving the month followed by 月. For another year the label is the
			// year with 年, then the month with 月.
			if(yearMonth.equals(currYearMonth)){
				monthText = "本月";
			}else{
				if(currYear.equals(year)){
					year = "";
				}else{
					year = year+"年";
				}
				
				monthText = year+month+"月";
			}
			//line
			if(position==0){
				holder.payHisMonthLay.setVisibility(View.VISIBLE);
				holder.payHisShortLine.setVisibility(View.GONE);
				holder.payHisMonth.setText(monthText);
			}
			
			if(position>0){
				PayHisResult presult = payHisList.get(position-1);
				// A previous row without a change time counts as another month, so this row shows
				// its month header.
				String preDateTime = presult.getChange_time();
				// A null previous time gives null here, and yearMonth.equals(null) is false, so
				// the row shows its month header.
				String preyearMonth = null == preDateTime ? null : preDateTime.substring(0,7);
				LogUtils.info(TAG, "preYearMonth-yearMonth"+preyearMonth+"-"+yearMonth, 0);
				if(yearMonth.equals(preyearMonth)){
					holder.payHisMonthLay.setVisibility(View.GONE);
					holder.payHisShortLine.setVisibility(View.VISIBLE);
				}else{
					holder.payHisMonthLay.setVisibility(View.VISIBLE);
					holder.payHisShortLine.setVisibility(View.GONE);
					holder.payHisMonth.setText(monthText);
				}
				
			}
			
			holder.payHisDate.setText(dateTime.substring(0,10));
		}
		
		// Null name, type or money leaves that view's text from the recycled row unchanged.
		if(null != name){
			holder.payHisName.setText(name);
		}
		if(null != type){
			
			// Types 1, 3, 6 and 7 are shown as additions in black; any other non-null type is a
			// deduction in the wallet_jianqujine color.
			if(1 == type||3 == type||6 == type||7 == type){
				holder.payHisAddDelete.setText("+");
				holder.payHisAddDelete.setTextColor(context.getResources().getColor(
					            R.color.black));
				holder.payHisPayNum.setTextColor(context.getResources().getColor(
			            R.color.black));
			}else{
				holder.payHisAddDelete.setText("-");
				holder.payHisAddDelete.setTextColor(context.getResources().getColor(
			            R.color.wallet_jianqujine));
				holder.payHisPayNum.setTextColor(context.getResources().getColor(
			            R.color.wallet_jianqujine));
			}
		}
		if(null != money){
			// The amount string is shown as is, prefixed with the fullwidth currency sign.
			holder.payHisPayNum.setText("\uffe5"+money);
		}
		
		return convertView;
	}
	 /**
	  * Caches the row's views; payHisMonthLay wraps the month header so it can be hidden as a
	  * whole.
	  */
	 class ViewHolder {
		TextView payHisDate;; //日期
		TextView payHisName; //内容
		TextView payHisAddDelete; //相加 相减
		TextView payHisPayNum; //金额
		TextView payHisMonth; //年月
		ViewGroup payHisMonthLay; //月份的显示
		View    payHisShortLine;     //line demo
	}

}
