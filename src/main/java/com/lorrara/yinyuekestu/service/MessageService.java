/*
 * Drives the personal-center message list: it fetches messages from the server with the stored
 * access token, merges them into msgResultList, sorts them by time and shows them in a
 * RecyclerView through OwnerMsgAdapter. The constructor sets up the SwipeRefreshLayout and the
 * list, then posts a first fetch with isUpdate false. Pull-to-refresh fetches again with isUpdate
 * true after two seconds. The handler is shared state: what 0 stops the spinner after a fetch
 * reply, and Keys.CLEAR_MESSAGE, routed from the confirm dialog built in clearAllMessage, deletes
 * all messages on the server and reloads.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.adapter.OwnerMsgAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.dialog.CommonMessageLeftConfirmDialog;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.MessageResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.MessageTimeComparator;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 个人中心的消息模块类
 */
public class MessageService implements SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = "MessageService";
	private LorraRaSApplication context;
	private SwipeRefreshLayout ownerMsgRefreshLayout;
	private RecyclerView ownerMsgRefresh;
	private OwnerMsgAdapter adapter;
	/**
	 * Shared backing list handed to the adapter by reference, so clearing or adding here and then
	 * calling notifyDataSetChanged updates the screen without building a new adapter.
	 */
	List<MessageResult> msgResultList = new ArrayList<MessageResult>();
	/**
	 * Comma-joined ids of the current list, rebuilt by getMsgIds after each non-empty fetch.
	 */
	private String msgIds;

	public MessageService(SwipeRefreshLayout ownerMsgRefreshLayout,
			RecyclerView ownerMsgRefresh) {
		context = LorraRaSApplication.getInstance();
		this.ownerMsgRefreshLayout = ownerMsgRefreshLayout;
		this.ownerMsgRefresh = ownerMsgRefresh;
		// setRecyclerView runs before the posted first fetch, so the layout manager is already set
		// when setAdapter attaches an adapter.
		setSwipeRefreshLay();
		setRecyclerView();
	}

	/**
	 * 处理下拉刷新的列表
	 */
	private void setSwipeRefreshLay() {
		if (ownerMsgRefreshLayout != null) {
			ownerMsgRefreshLayout.setColorSchemeResources(
					android.R.color.black, android.R.color.holo_blue_bright,
					android.R.color.holo_purple,
					android.R.color.holo_green_dark);
			ownerMsgRefreshLayout
					.setSize(SwipeRefreshLayout.DEFAULT);
			ownerMsgRefreshLayout.setOnRefreshListener(this);
			// The spinner's end offset is 24dp converted to pixels by applyDimension, e.g. 48px at
			// a display density of 2.0.
			ownerMsgRefreshLayout.setProgressViewOffset(false, 0,
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 24, context
									.getResources().getDisplayMetrics()));
			// setRefreshing is posted so it runs after the layout is attached; the first fetch
			// passes isUpdate false, which appends to the list and builds a new adapter.
			ownerMsgRefreshLayout.post(new Runnable() {

				@Override
				public void run() {
					ownerMsgRefreshLayout.setRefreshing(true);
					setMessageShow(false);
				}
			});
		}
	}

	/**
	 * 处理消息列表
	 */
	private void setRecyclerView(){
		ownerMsgRefresh.setHasFixedSize(false);
		// 设置RecyclerView的布局管理
		final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		ownerMsgRefresh.setLayoutManager(layoutManager);
		// 滑动监听
		ownerMsgRefresh.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// 0 is RecyclerView.SCROLL_STATE_IDLE, so the first visible position is logged
				// only once scrolling stops.
				if (newState == 0) {
					// 获取屏幕上第一个Item的position
					int firstPosition = layoutManager.findFirstVisibleItemPosition();
					LogUtils.info(TAG, "firstPosition: " + firstPosition, 0);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
	}

	/**
	 * Main-thread message hub: what 0 is sent at the end of each list fetch to stop the spinner,
	 * and Keys.CLEAR_MESSAGE reaches it through the dialog created in clearAllMessage.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ownerMsgRefreshLayout.setRefreshing(false);
				break;
			// 清空确认对话框点击确认
			case Keys.CLEAR_MESSAGE:
				LogUtils.info("PersonalMsgHomeFragment", "msg.what: " + msg.what, 0);
				// Any non-null reply counts as a successful delete; its contents are not checked
				// before the list is reloaded.
				ComHttpApi.deleteMessage(context,
						(String) GlobalMap.getValue("access_token", false),
						new HttpUtils.OnConnectionListerner() {

							@Override
							public void isConnection(boolean isConnection,
									String connectionTypeName) {
								LogUtils.info("清空所有消息", "是否连接: " + isConnection
										+ "连接类型： " + connectionTypeName, 0);
							}

							@Override
							public void onFailConnection(String error_msg,
									int error_code) {
								LogUtils.info("清空所有消息", "连接错误: " + error_msg
										+ "连接错误状态码： " + error_code, 0);
								ToastUtil.showMsgShort("清空失败");
							}

							@Override
							public void onSuccessConnection(String result) {
								LogUtils.info("清空所有消息", "连接成功的返回: " + result, 0);
								if (result != null) {
									ToastUtil.showMsgShort("清空成功");
									if (ownerMsgRefresh != null) {
										// After the server clears the messages, the list is
										// fetched again with isUpdate true.
										setMessageShow(true);
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								}
							}
						});
				break;
			}

		}
	};
	
	/**
	 * 展示消息列表
	 */
	public void setMessageShow(final boolean isUpdate) {
		// With isUpdate false new items are appended and a new adapter is built; with isUpdate
		// true the list is cleared first and the existing adapter is notified. The isConnection
		// callback only logs.
		ComHttpApi.getMessageList(context,
				(String) GlobalMap.getValue("access_token", false),
				new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String result) {
						LogUtils.info("处理和消息相关的服务类 ：", "连接成功的返回: " + result, 0);
						try {
							// A reply that is not a JSON array, such as an error object, throws
							// JSONException and is read again as ErrorResult; a reply that is not JSON
							// at all counts as a failed request.
							List<MessageResult> curMsgResultList = JSON.parseArray(result,
									MessageResult.class);
							// An update replaces the list, so an empty reply empties it.
							if (isUpdate) {
								msgResultList.clear();
							}
							if (curMsgResultList != null
									&& curMsgResultList.size() > 0) {
								msgResultList.addAll(curMsgResultList);
								// Sorting after addAll orders the whole merged list, not just the
								// new items.
								Collections.sort(msgResultList,
										new MessageTimeComparator());
								// Called only after the size check, because getMsgIds trims a last
								// character and needs at least one item.
								getMsgIds(msgResultList);
								if (isUpdate && adapter != null) {
									adapter.notifyDataSetChanged();
								} else {
									setAdapter(msgResultList);
								}
							} else if (isUpdate && adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException jse) {
							ErrorResult er = JSON.isValidObject(result) ? JSON.parseObject(result,
									ErrorResult.class) : null;
							// A non-object reply (er null), or an ErrorResult that carries an
							// error code, shows the failure toast; an ErrorResult without a code
							// shows nothing.
							if (er == null || er.getError_code() != null) {
								ToastUtil.showMsgShort("数据请求失败");
							}
						}
						// Reached after a reply that parses or fails with JSONException, so the
						// spinner stops in both cases; onFailConnection sends the same message.
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailConnection(String error_msg, int error_code) {
						LogUtils.info("处理和消息相关的服务类 ：", "连接错误: " + error_msg
								+ "连接错误状态码： " + error_code, 0);
						handler.sendEmptyMessage(0);

					}

					@Override
					public void isConnection(boolean isConnection, String connectionTypeName) {
						LogUtils.info("处理和消息相关的服务类：", "是否连接: " + isConnection
								+ "连接类型： " + connectionTypeName, 0);
					}
				});
	}

	/**
	 * 展示消息列表，并且处理点击事件
	 * 
	 * @param msgResultList
	 */
	private void setAdapter(List<MessageResult> msgResultList) {
		// Each call builds a new adapter and passes this service to it; the only caller passes the
		// msgResultList field itself.
		if (msgResultList != null) {
			if (ownerMsgRefresh != null) {
				adapter = new OwnerMsgAdapter(context, msgResultList,
						ownerMsgRefresh, this);
				ownerMsgRefresh.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * 点击消息标记已读
	 */
	public void updateMessageStatus(String id, final List<String> unReadList, final OwnerMsgAdapter ownerMsgAdapter) {
		// A reply that is an object without an error and whose status parses to 1 removes the
		// returned id from the caller's unReadList and redraws the caller's adapter; any other
		// reply changes nothing.
		ComHttpApi.updateMessageStatus(context,
				(String) GlobalMap.getValue("access_token", false), id, new HttpUtils.OnConnectionListerner() {

					@Override
					public void onSuccessConnection(String result) {
						LogUtils.info("更改消息状态", "连接成功的返回: " + result, 0);
						MessageResult messageResult = JSON.isValidObject(result) ? JSON.parseObject(result, MessageResult.class) : null;
						if (messageResult != null && messageResult.getError() == null) {
							if (1 == Integer.valueOf(messageResult.getStatus()) && ownerMsgAdapter != null) {
								LogUtils.info("更改消息状态000", "unReadList: " + unReadList.toString(), 0);
								unReadList.remove(messageResult.getId());
								LogUtils.info("更改消息状态111", "unReadList: " + unReadList.toString(), 0);
								LogUtils.info("更改消息状态", "messageResult.getStatus(): " + messageResult.getStatus(), 0);
								ownerMsgAdapter.notifyDataSetChanged();
							}
						}

					}

					@Override
					public void onFailConnection(String error_msg, int error_code) {
						LogUtils.info("更改消息状态", "连接错误: " + error_msg + "连接错误状态码： " + error_code, 0);
					}

					@Override
					public void isConnection(boolean isConnection, String connectionTypeName) {
						LogUtils.info("更改消息状态", "是否连接: " + isConnection + "连接类型： " + connectionTypeName, 0);
					}
				});
	}

	/**
	 * 删除所有消息
	 * 
	 * @param activity
	 */
	public void clearAllMessage(Activity activity) {
		// The handler and Keys.CLEAR_MESSAGE are passed so the dialog can route its confirmation
		// to the CLEAR_MESSAGE case in handleMessage; an empty list only shows a toast.
		if (msgResultList.size() != 0) {
			new CommonMessageLeftConfirmDialog(activity, handler,
					"您确认要清空所有消息吗？", "放弃", "确认",
					Keys.CLEAR_MESSAGE).show();
		} else {
			ToastUtil.showMsg("没有消息，无需清空!", Toast.LENGTH_SHORT);
		}
	}
	
	private void getMsgIds(List<MessageResult> msgResultList) {
		StringBuilder sb = new StringBuilder();
		for (MessageResult mr : msgResultList) {
			sb.append(mr.getId() + ",");
		}
		// Drops the trailing comma: ids 3 and 7 build "3,7," and give "3,7". The list must not be
		// empty, since then sb.length() - 1 is -1.
		msgIds = sb.substring(0, sb.length() - 1);
		LogUtils.info("MessageService", "msgIds->" + msgIds, 0);
	}
	
	private void clearMessageByIds() {
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Waits two seconds, then fetches with isUpdate true, which replaces the list; the spinner
		// stays visible until the reply sends what 0.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setMessageShow(true);
			}
		}, 2000);
	}

}
