/*
 * Lists Wi-Fi scan results in a popup, one row per network with its SSID and a signal icon chosen
 * from the scan level. The constructor also wires the popup's ListView so that tapping a row maps
 * that network's capabilities string to a WifiService.WifiCipherType, stores it in GlobalMap under
 * select_wifi_type, writes the SSID into the given EditText and dismisses the popup.
 */
package com.lorrara.yinyuekestu.adapter;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.dialog.MayWifiListPopup;
import com.lorrara.yinyuekestu.service.WifiService;

import java.util.ArrayList;

public class MayWifiListAdapter extends BaseAdapter {

	private Activity 	context;  // 上下文引用
	private Handler handler;
	/**
	 * The click listener reads this same list, so row positions and click positions index the same
	 * entries.
	 */
	private ArrayList<ScanResult> mWiFiList;
	public MayWifiListAdapter(Activity context, MayWifiListPopup mayWifiListPopup, ListView popupListView,
			ArrayList<ScanResult> mWiFiList, Handler handler, EditText addDeviceWifiTitle) {
		super();
		this.context      = context;
		this.mWiFiList    = mWiFiList;
		this.handler      = handler;
		// Registered in the constructor, so the click handling exists as soon as the adapter is
		// built.
		registerListener(popupListView, addDeviceWifiTitle, mWiFiList, mayWifiListPopup);
	}

	@Override
	public int getCount() {
		return mWiFiList.size();
	}

	@Override
	public Object getItem(int position) {
		return mWiFiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_device_maylist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mayDeviceItemTitle = (TextView) convertView.findViewById(R.id.mayDeviceItemTitle);
			viewHolder.mayDeviceItemSignalImg = (ImageView) convertView.findViewById(R.id.mayDeviceItemSignalImg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		ScanResult scanResult = mWiFiList.get(position);
		viewHolder.mayDeviceItemTitle.setText(scanResult.SSID);
		// level is in dBm, so its absolute value grows as the signal weakens: -65 gives 65, which
		// fails the >100, >80 and >70 tests and passes >60, showing wifi_signal_2; above 100 shows
		// wifi_signal_0, 71 to 100 wifi_signal_1, 51 to 70 wifi_signal_2, and 50 or less
		// wifi_signal_3.
		if(Math.abs(scanResult.level)>100){
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_0));
		}else if(Math.abs(scanResult.level)>80){
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_1));
		}else if(Math.abs(scanResult.level)>70){
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_1));
		}else if(Math.abs(scanResult.level)>60){
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_2));
		}else if(Math.abs(scanResult.level)>50){
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_2));
		}else {
			viewHolder.mayDeviceItemSignalImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_signal_3));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView mayDeviceItemTitle;
		ImageView mayDeviceItemSignalImg;
	}

	private void registerListener(ListView popupListView, final EditText addDeviceWifiTitle,
			final ArrayList<ScanResult> mWiFiList, final MayWifiListPopup mayWifiListPopup) {
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScanResult scanResult = mWiFiList.get(position);
				if (scanResult != null) {
					// type stays null when capabilities is empty, and that null is stored in
					// GlobalMap as it is.
					WifiService.WifiCipherType type = null;
					String capabilities = scanResult.capabilities;
					if (!TextUtils.isEmpty(capabilities)) {
						// WPA is tested before WEP, so a string naming both, or one such as
						// [WPA2-PSK-CCMP][ESS], gives WIFICIPHER_WPA; a non-empty string with
						// neither gives WIFICIPHER_NOPASS.
						if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
							type = WifiService.WifiCipherType.WIFICIPHER_WPA;
						} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
							type = WifiService.WifiCipherType.WIFICIPHER_WEP;
						} else {
							type = WifiService.WifiCipherType.WIFICIPHER_NOPASS;
						}
					}
					GlobalMap.putValue("select_wifi_type", type);
					addDeviceWifiTitle.setText(scanResult.SSID);
					mayWifiListPopup.dismiss();
				}
			}
		});
		
	}
}
