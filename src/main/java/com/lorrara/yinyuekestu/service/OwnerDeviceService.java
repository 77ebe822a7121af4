/*
 * Drives the device screens: it loads the bound-device list into a ListView and handles adding a
 * device. Adding builds a JSON payload from the Wi-Fi name, password and a fresh task id, and asks
 * the server to render it as a QR code. A Timer then polls that task every 1.5 s until a device
 * token and serial number come back. Those values go to shared preferences, and a Handler shows
 * the bind-success dialog, whose button pops back to the device home fragment. commitWifiInfo must
 * run first because it supplies the Activity for the dialog, and cancelTimer stops the polling.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.wilddog.client.Wilddog;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.DeviceListdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.model.result.DeviceResult;
import com.lorrara.yinyuekestu.model.result.ErrorResult;
import com.lorrara.yinyuekestu.model.result.ScanResult;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/** 个人中心-设备的Service 集中管理代码
 *
 */
public class OwnerDeviceService {
	/**
	 * Set only by commitWifiInfo; showNoteDialog builds its dialog on it, so it must be non-null
	 * before a poll succeeds.
	 */
	private Activity activity;
	private BaseFragment fragment;
	private final String TAG="OwnerDeviceService";
	private Context context;
	private Timer mTimer;
	private Dialog mDialogNote;
	/**
	 * Task id of the latest QR code, replaced on each commitWifiInfo and read both by the polling
	 * request and by getTokenforDeviceCode.
	 */
	private String  taskId;
	/**
	 * Created only by setAdapterForList; whether it exists decides if an update refreshes rows in
	 * place or builds a new adapter.
	 */
	private	DeviceListdapter devicelistAdapter;
	private List<DeviceResult> deviceList;//适配器显示的设备列表
	private static final int SHOW_DIALOG_WHAT = 1024*36;
	/**
	 * Polling runs on the Timer's thread, so the success path sends a message here instead of
	 * touching views; the callback runs on the looper of the thread that constructed this service.
	 */
	private Handler dlgHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG_WHAT:
					showNoteDialog();
					break;
				default:
					break;
			}
			return false;
		}
	});
	public OwnerDeviceService() {
		super();
		this.context = LorraRaSApplication.getInstance();
	}

	/**
	 * Starts empty; generateQRcode and getTokenforDeviceCode overwrite it, and each poll sends
	 * whatever it holds at that moment.
	 */
	private String token="";
	private String uid="";
	private String d_token="";
	private String deviceId="";
	/**
	 * @Description 获取设备  -
	 * @param deviceListView
	 * @param isUpdate
	 */
	public void getDeviceList(final ListView deviceListView, final TextView personalDeviceEmpotyTip,final boolean isUpdate) {
			// The reply may be an error object or a device array, and the two are told apart by
			// which parse succeeds.
			ComHttpApi.getDeviceList(context,(String)GlobalMap.getValue("access_token",false), new HttpUtils.OnConnectionListerner() {

				@Override
				public void onSuccessConnection(String arg0) {
					Log.d("获取设备列表：", "连接成功: "+arg0);
					try {
						ErrorResult parseObject = JSON.toJavaObject(JSON.parseObject(arg0), ErrorResult.class);//数组（包括空数组）在这里抛出异常
						if(parseObject.getError_code()!=null){
							ToastUtil.showMsgShort("数据请求失败");
						}
					} catch (JSONException e) {
						// Reached for every array reply, including an empty one, since reading an
						// array as an object throws; a reply that is neither object nor array
						// gives null and shows the empty tip.
						List<DeviceResult> parseObjectList = JSON.isValidArray(arg0) ? JSON.parseArray(arg0,DeviceResult.class) : null;
						if(parseObjectList!=null&&parseObjectList.size()>0){
							deviceListView.setVisibility(View.VISIBLE);
							personalDeviceEmpotyTip.setVisibility(View.GONE);
							/*如果是更新列表并且适配器已经设置过值*/
							if(isUpdate&&devicelistAdapter!=null){
								// deviceList is the list the adapter was built with, so clearing,
								// refilling and notifying updates the rows without a new adapter.
								deviceList.clear();
								deviceList.addAll(parseObjectList);
								devicelistAdapter.notifyDataSetChanged();
							}else{
								// Taken on the first load or when isUpdate is false; this replaces
								// both the adapter and the list it shows.
								setAdapterForList(deviceListView, parseObjectList);
							}

						}else{
							deviceListView.setVisibility(View.GONE);
							personalDeviceEmpotyTip.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onFailConnection(String arg0, int arg1) {
					Log.d("获取设备列表：", "连接错误: "+arg0+"连接错误状态码： "+arg1);
					ToastUtil.showMsgShort("网络连接失败");
				}

				@Override
				public void isConnection(boolean arg0, String arg1) {
					Log.d("获取设备列表：", "是否连接: "+arg0+"连接类型： "+arg1);
				}
			});
	}
	/**
	 * @Description 添加设备-  提交wifi信息生成二维码接口
	 * @param deviceResult
	 * @param generateImg
	 * @param generate_failtip
	 */
	public void commitWifiInfo(final DeviceResult deviceResult,final ImageView generateImg,TextView generate_failtip,Activity activity)  {
		this.activity = activity;
		String wifiName = deviceResult.getWifi_name();
		String wifiPw = deviceResult.getWifi_pwd();
		// A new random id on each call, so every QR code maps to its own server task.
		taskId = getMyUUID();
		generateQRcode(taskId,wifiName,wifiPw, generateImg, generate_failtip);
	}
	/**
	 * @return  生成 UUID
	 */
	private String getMyUUID(){
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();
		Log.d(TAG, "----->UUID"+uuid);
		return uniqueId;
	}
	/**
	 * @Description 生成二维码接口
	 */
	protected void generateQRcode(String taskId, String wifiName, String wiFiPwd, final ImageView generateImg,TextView generate_failtip) {
		Object uid = GlobalMap.getValue("student_uid", false);
		this.token = (String) GlobalMap.getValue("access_token", false);
		// All four values must be present. If any is missing, or building the JSON fails, the fail
		// tip is shown and no polling starts.
		if(wifiName!=null&&wiFiPwd!=null&taskId!=null&&uid !=null){
			String generateJson = generateJson(taskId, wifiName, wiFiPwd, (String) uid,token);
			if(generateJson!=null){
				ComHttpApi.generateQRcode(context, generateJson,generateImg,R.drawable.no_img,R.drawable.no_img);
				beginScanningTokenTimer();
				return;
			}
		}
		setErrorTip(generate_failtip);
	}
	/**
	 * @Description  设置ListView的适配器和条目点击事件监听器
	 * @param deviceListView
	 * @param parseObjectList
	 */
	private void setAdapterForList(final ListView deviceListView,List<DeviceResult> parseObjectList) {
		/*已经拿到需要显示的数据，在这里为listview设置适配器*/
		deviceList = parseObjectList;
		devicelistAdapter = new DeviceListdapter(context,parseObjectList);
		deviceListView.setAdapter(devicelistAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				LogUtils.info(TAG, "position： "+position, 0);
			}
		});
	}
	/**
	 * @Description 设置错误提示
	 * @param generate_failtip
	 */
	private void setErrorTip(TextView generate_failtip) {
		generate_failtip.setVisibility(View.VISIBLE);
		generate_failtip.setText("  扫码信息获取失败\n请返回上页重新添加");
	}
	/**
	 * @Description 生成json
	 * @param serial_num
	 * @param wifiName
	 * @param wiFiPwd
	 * @param uid
	 * @param token
	 * @return  json
	 */
	private String generateJson(String serial_num ,String wifiName, String wiFiPwd, String uid,String token) {
		// Builds a flat object with keys wifiname, wifipsd, task_id, uid and access_token; the
		// result is null only if a put throws.
		JSONObject jsonString = new JSONObject();
		String  reString = null;
		try {
			jsonString.put("wifiname", wifiName);
			jsonString.put("wifipsd", wiFiPwd);
			jsonString.put("task_id", serial_num);
			jsonString.put("uid",uid );
			jsonString.put("access_token",token);
			 reString = jsonString.toString();
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return reString;
	}
	/**
	 * @Description 开始定时任务-  根究TASK_ID 获取 设备D_TOKEN
	 */
	private void beginScanningTokenTimer() {
		// A cancelled Timer cannot be scheduled again, so the old one is cancelled and a fresh
		// Timer is created.
		cancelTimer();//再次生成二维码时停止上一个定时任务
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				getScanningToken();
			}
		};
		// First poll runs at once, then every 1500 ms on the Timer's own thread until cancelled.
		mTimer.schedule(mTimerTask, 0, 1500);
	}
	/**
	 * @Description 根据放回二维码的TOKEN 查看是否扫描成功
	 */
	private void getScanningToken() {
		if(taskId!=null){
			ComHttpApi.getTaskIdInfo(context,token,taskId, new HttpUtils.OnConnectionListerner() {
				@Override
				public void onSuccessConnection(String arg0) {
					LogUtils.info("获取扫码授权：", "连接成功的返回: "+arg0,0);
					Log.d(TAG, "获取TASK_ID 状态  成功：："+"   "+arg0);
					try {
						DeviceResult parseObject = JSON.parseObject(arg0,DeviceResult.class);
						// Both fields are needed; a reply missing either leaves the timer running,
						// so the next tick asks again.
						if(parseObject.getD_token()!=null&&parseObject.getSerial_number()!=null){
							String device_id = parseObject.getSerial_number();
							String d_token = parseObject.getD_token();
							SharedPreferencesUtil.writeSharedPreferences("serial_number",device_id);
							SharedPreferencesUtil.writeSharedPreferences("d_token",d_token);
							// The dialog goes through dlgHandler so view work happens on its
							// looper; the timer is then cancelled so no further ticks are
							// scheduled.
							dlgHandler.sendEmptyMessage(SHOW_DIALOG_WHAT);
							mTimer.cancel();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailConnection(String arg0, int arg1) {
					LogUtils.info("获取扫码授权：", "连接错误: "+arg0+"连接错误状态码： "+arg1,0);
					// Each failed poll shows a toast, so during an outage a toast appears about
					// every 1.5 s while the timer keeps running.
					ToastUtil.showMsgShort("扫描失败error:"+arg0+"code:"+arg1);
				}
				@Override
				public void isConnection(boolean arg0, String arg1) {
					LogUtils.info("获取扫码授权：", "是否连接: "+arg0+"连接类型： "+arg1, 0);
					if(!arg0){
						ToastUtil.showMsgShort("网络连接失败");
					}
				}
			});
		}
	}
	/** 设置fragment
	 * @Description	 设置-附带箭头退出功能--前置页面fragment
	 * @param startFragment  前置页面fragment
	 */
	public void setFragment(BaseFragment startFragment) {
		this.fragment = startFragment;
	}
	/**
	 * @Description 回退fragment返回设备首页
	 */
	private void goDeviceHome() {
		if(fragment!=null){
			fragment.popBackStackByNameContain("PersonalManageDeviceFragment");
		}
	}

	/**
	 * @Description 显示绑定成功的提示对话框
	 */
	private void showNoteDialog(){
		// Builds a new Dialog on every call, using the Activity stored by commitWifiInfo.
		mDialogNote = new Dialog(this.activity);
		View rootView = activity.getLayoutInflater().inflate(R.layout.dialog_one_btn_layout, null);
		mDialogNote.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogNote.setContentView(rootView);
		if(!mDialogNote.isShowing()){
			mDialogNote.show();
		}
		TextView tvNote = (TextView)rootView.findViewById(R.id.dialog_one_btn_layout_textview_note);
		tvNote.setText("绑定成功");
		Button btn = (Button)rootView.findViewById(R.id.dialog_one_btn_layout_button);
		btn.setText("前往我的设备");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogNote.dismiss();
				// Pops back to the entry whose name contains PersonalManageDeviceFragment; nothing
				// happens if setFragment was never called.
				goDeviceHome();
			}
		});
	}
	/**
	 * Acts only when a student uid is cached. If the scan result fails to parse, d_token and
	 * deviceId keep their values from an earlier call and those are used below.
	 */
	public void getTokenforDeviceCode(String result) {
		Object studentUid = GlobalMap.getValue("student_uid", false);
		if(studentUid!=null){
			try {
				ScanResult scanResult = JSON.parseObject(result, ScanResult.class);
				d_token = scanResult.getD_token();
				deviceId = scanResult.getDevice_id();
			} catch (JSONException e) {
			}
			token = (String) GlobalMap.getValue("access_token", false);
			uid = (String) GlobalMap.getValue("student_uid", false);
			LogUtils.info(TAG, "deviceId： "+deviceId, 0);
			// Only a non-empty device token triggers the writes under hardware/<deviceId>/device,
			// and taskId is whatever the last commitWifiInfo set, possibly null.
			if(d_token!=null&&!"".equals(d_token)){
				Wilddog hardware = new Wilddog("https://YOUR_WILDDOG_APP_ID.wilddogio.com/hardware/"+deviceId);// 获取引用
				hardware.child("device").child("d_token").setValue(d_token);
				hardware.child("device").child("taskid").setValue(taskId);
				hardware.child("device").child("access_token").setValue(token);
				hardware.child("device").child("uid").setValue(uid);

			}
		}
	}
	/** 取消定时器
	 */
	public void cancelTimer() {
		// Null before the first QR code is requested; cancelling an already cancelled Timer has no
		// further effect.
		if(mTimer!=null){
			mTimer.cancel();
		}
	}

}
