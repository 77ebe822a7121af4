/*
 * Drop-down popup listing scanned WiFi networks below an anchor view. The constructor inflates the
 * list layout and gives the list view, this popup, the handler and the target EditText to
 * MayWifiListAdapter, which handles item clicks. showPopupWindow toggles between showing the popup
 * under the anchor and dismissing it.
 */
package com.lorrara.yinyuekestu.dialog;

import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.MayWifiListAdapter;

import java.util.ArrayList;

/**
 * 附近WiFi列表弹窗：显示在WiFi名称栏下方，选中一项后由MayWifiListAdapter填入名称并关闭弹窗
 */
public class MayWifiListPopup extends PopupWindow {
    private View view;

    public MayWifiListPopup(FragmentActivity context, Handler handler, ArrayList<ScanResult> mWiFiList,
                            ImageView addDeviceTipImg, EditText addDeviceWifiTitle) {
        super();

        // Inflated with a null root, so the layout's own root params are not applied; width and
        // height are set right below.
        view = LayoutInflater.from(context).inflate(R.layout.popup_may_wifi_list, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focus lets the popup take the back key; together with outside touch it lets taps outside
        // close it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // A background drawable is needed for outside touches and back presses to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        ListView mayWifiListView = (ListView) view.findViewById(R.id.mayWifiListView);
        // The adapter attaches the item click listener itself: a pick fills addDeviceWifiTitle
        // and dismisses this window.
        MayWifiListAdapter adapter = new MayWifiListAdapter(context, this, mayWifiListView, mWiFiList,
                handler, addDeviceWifiTitle);
        mayWifiListView.setAdapter(adapter);
    }

    /**
     * 在parent下方显示，宽度与parent相同；已显示时关闭
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The width is taken from the anchor at show time, when it has been laid out; before
            // layout getWidth returns 0.
            setWidth(parent.getWidth());
            showAsDropDown(parent, 0, 0);
        } else {
            // A call while showing acts as a toggle and closes the popup.
            dismiss();
        }
    }

}
