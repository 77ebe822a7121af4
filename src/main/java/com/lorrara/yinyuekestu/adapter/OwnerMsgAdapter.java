/*
 * Shows messages in a RecyclerView. Each row has a date, a time, a subject and content collapsed
 * to one line, with a toggle to expand it. The constructor collects the ids of messages whose
 * status parses to 0 into unReadList, which decides whether content is drawn red or black.
 * Expanded message ids are kept in showList, so the state survives view recycling. Expanding a
 * message whose status is 0 also calls MessageService.updateMessageStatus with unReadList and this
 * adapter.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.model.result.MessageResult;
import com.lorrara.yinyuekestu.service.MessageService;
import com.lorrara.yinyuekestu.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OwnerMsgAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<MessageResult> listData;
	/**
	 * Holds the ids of messages currently expanded; an id is added on expand and removed on
	 * collapse.
	 */
	private List<String> showList = new ArrayList<String>();
	/**
	 * Filled once in the constructor from status 0. Integer.valueOf throws NumberFormatException
	 * if a status is non-numeric.
	 */
	private List<String> unReadList = new ArrayList<String>();
	private RecyclerView ownerMsgRefresh;
	private MessageService messageService;
	public OwnerMsgAdapter(Context context,List<MessageResult> listData,RecyclerView ownerMsgRefresh,MessageService messageService) {
		this.context = context;
		this.listData = listData;
		LogUtils.info("OwnerMsgAdapter",""+listData.size(),0);
		this.ownerMsgRefresh = ownerMsgRefresh;
		this.messageService = messageService;
		for(MessageResult messageResult :listData){
			
		if(null != messageResult.getStatus() &&0 == Integer.valueOf(messageResult.getStatus()))
		{
			unReadList.add(messageResult.getId());
		}
			
		}
		LogUtils.info("OwnerMsgAdapter","unReadList: "+unReadList.size(),0);
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent and attachToRoot false applies the layout params while leaving
		// attachment to RecyclerView.
		return new MyViewHolder(
				LayoutInflater.from(context).inflate(R.layout.personal_info_msg_item,
						parent, false));
	}
	
	

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MyViewHolder myViewHolder = (MyViewHolder) holder;
		MessageResult messageResult = listData.get(position);
		/**
		 * 主要用于写入数据
		 */
		setDateShow(position,messageResult,myViewHolder);
		// 展开状态按showList设置，复用的行不沿用上一条消息的状态
		boolean isShow = showList.contains(messageResult.getId());
		myViewHolder.msgContent.setSingleLine(!isShow);
		myViewHolder.msgControll.setText(isShow ? "收起" : "查看");
		
		// The tag carries the content TextView so the click handler can switch its line mode
		// without the holder.
		myViewHolder.msgControll.setTag(myViewHolder.msgContent);
		// A fresh listener is made on each bind; it captures the bound position and reads listData
		// at that index when clicked.
		myViewHolder.msgControll.setOnClickListener(new MyOnClickListener(messageResult,position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return listData.size();
	}
	
	/**
	 * created_at is split with chars 0–10 as the date and the rest after index 11 as the time, so
	 * it needs at least 11 characters. A null message only logs and returns, leaving the holder's
	 * previous content in place.
	 */
	private void setDateShow(int position,MessageResult messageResult,MyViewHolder holder) {
		if(null == messageResult)
		{
			LogUtils.info("OwnerMsgAdapter:setDateShow", "null == messageResult", 0);
			return;
		}else{
			String formatDate = messageResult.getCreated_at();
			String dateString = formatDate.substring(0,10);
			String timeString = formatDate.substring(11);

				holder.personal_info_msg_date.setVisibility(View.VISIBLE);
				holder.personal_info_msg_date.setText(""+dateString);

			holder.msgTime.setText(""+timeString);
			holder.msgtype.setText(""+messageResult.getSubject());
			LogUtils.info("OwnerMsgAdapter：getStatus","getStatus："+messageResult.getStatus(),0);
		     // Color follows membership in unReadList at bind time, not the message's current
		     // status field.
		     if(unReadList.contains(messageResult.getId()))
			 {
		    	  holder.msgContent.setTextColor(context.getResources().getColor(R.color.theme_red));
			 }else{
				 holder.msgContent.setTextColor(context.getResources().getColor(R.color.theme_black));
			 }
		    
			holder.msgContent.setText(""+messageResult.getMessage());
			
		}
	
	}
	/**
	 * 消息显示控制
	 */
	private class MyOnClickListener implements View.OnClickListener {
        
		private MessageResult messageResult;
		private int position;
		public MyOnClickListener(MessageResult messageResult,int position){
			this.messageResult = messageResult;
			this.position = position;
		}
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.msgControll:
				MessageResult messageResult = listData.get(position);
				String status = messageResult.getStatus();
				TextView content = (TextView) v.getTag();
				// Expanded state is tracked by message id in showList rather than on the recycled
				// view; binding sets a row's line mode and toggle text from it.
				if(!showList.contains(messageResult.getId()))
					{
					content.setSingleLine(false);
					((TextView)v).setText("收起");
					// The status update is requested only for a message whose status is 0 and only
					// when a MessageService was supplied.
					if(null != status &&0 == Integer.valueOf(status) && messageService != null)
					{
						messageService.updateMessageStatus(messageResult.getId(), unReadList, OwnerMsgAdapter.this);
					
					}
					showList.add(messageResult.getId());
					
					}else{
						// Collapsing restores single-line mode and drops the id, so the next bind
						// also shows it collapsed.
						content.setSingleLine(true);
						showList.remove(messageResult.getId());
						((TextView)v).setText("查看");
					}
				break;

			default:
				break;
			}

		}
	}
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView  msgtype;
		TextView  msgTime;
		TextView  msgContent;
		TextView  msgControll;
		TextView  personal_info_msg_date;
		public MyViewHolder(View itemView) {
			super(itemView);
			personal_info_msg_date = (TextView) itemView
					.findViewById(R.id.personal_info_msg_date);
			msgTime = (TextView) itemView
					.findViewById(R.id.msgTime);
			msgtype = (TextView) itemView
					.findViewById(R.id.msgtype);
			msgContent = (TextView) itemView.findViewById(R.id.msgCOntent);
			msgControll = (TextView) itemView.findViewById(R.id.msgControll);
		}

	}
	
	
}
