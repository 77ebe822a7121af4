/*
 * Renders each device entry as a row with its name, a connection status and a connection time,
 * reusing row views through ViewHolder. Blank names and times become "未知", and both the status
 * text and the time prefix are chosen from login_status.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.model.result.DeviceResult;

import java.util.List;

/**
 * 设备列表的适配器
 *
 */


public class DeviceListdapter extends BaseAdapter {
    private Context context;
    private List<DeviceResult> listData;

    public DeviceListdapter(Context context, List<DeviceResult> listData) {
        super();
        this.context = context;
        this.listData = listData;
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
            // Inflated with the constructor's context and no parent view; the view lookups below
            // run only for a freshly inflated row.
            convertView = LayoutInflater.from(context).inflate(R.layout.personal_device_item, null);
            holder = new ViewHolder();

            /**设备名称*/
            holder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
            /**设备状态*/
            holder.deviceStatus = (TextView) convertView.findViewById(R.id.deviceStatus);
            /**最后连接时间*/
            holder.deviceConnectTime = (TextView) convertView.findViewById(R.id.deviceConnectTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Read again on every bind so a recycled row shows the entry now at this position.
        DeviceResult deviceResult = listData.get(position);
        String deviceNameStr = deviceResult.getName();
        // Unboxed in the comparisons below, so a null status throws. Any status other than 0 or 1
        // leaves the status null and the prefix empty.
        Integer loginStatus = deviceResult.getLogin_status();
        String loginTime = deviceResult.getLogin_time();
        /**设备状态*/
        String deviceStatus = null;
        /**最后登录时间的前缀*/
        String lastLoginTime = "";
        if (TextUtils.isEmpty(deviceNameStr)){
            deviceNameStr = "未知";
        }
        // Status 0 gives "未连接" and, further down, the prefix "上次连接时间："; status 1 gives "已连接" and
        // "连接时间：".
        if (loginStatus == 0){
            deviceStatus = "未连接";
        }else if (1 == loginStatus){
            deviceStatus = "已连接";
        }

        if (loginStatus == 0){
            lastLoginTime = "上次连接时间：";
        }else if (1 == loginStatus){
            lastLoginTime = "连接时间：";
        }
        // The empty-time fallback is applied after the prefix is chosen, so status 0 with no time
        // reads "上次连接时间：未知".
        if (TextUtils.isEmpty(loginTime)){
            loginTime="未知";
        }
        // Every field is set on each bind, so nothing from a recycled row's previous device
        // remains.
        holder.deviceName.setText(deviceNameStr);
        holder.deviceStatus.setText(deviceStatus);
        // With an unknown status the row shows the time without a prefix.
        holder.deviceConnectTime.setText(lastLoginTime+loginTime);
        return convertView;
    }

    /*存放控件*/
    class ViewHolder {
        /**
         * 设备名称
         */
        TextView deviceName;
        /**
         * 设备状态
         */
        TextView deviceStatus;
        /**
         * 最后连接时间
         */
        TextView deviceConnectTime;

    }
}
