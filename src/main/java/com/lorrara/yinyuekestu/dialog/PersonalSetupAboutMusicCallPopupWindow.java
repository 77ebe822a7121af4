/*
 * Bottom sheet offering to dial the service number. The constructor writes the number into the
 * label and routes both the number and the cancel button to onClick, which dismisses first and,
 * for the number only, opens the dialer with a tel: URI built from the same constant, so label and
 * dialled number cannot differ.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;

/**
 * 联系客服：从底部弹出，点击号码进入拨号界面
 */
public class PersonalSetupAboutMusicCallPopupWindow extends PopupWindow implements View.OnClickListener {
    /** 客服电话 */
    private static final String SERVICE_PHONE = "4000-000-000";

    private Activity context;
    private View view;

    public PersonalSetupAboutMusicCallPopupWindow(Activity context) {
        super();
        this.context = context;

        view = LayoutInflater.from(context).inflate(R.layout.popup_personal_setup_call, null);
        TextView setupCallNumber = (TextView) view.findViewById(R.id.setupCallNumber);
        setupCallNumber.setText("呼叫 " + SERVICE_PHONE);
        // The number label is itself the call button; setupCallCancel shares the same listener.
        setupCallNumber.setOnClickListener(this);
        view.findViewById(R.id.setupCallCancel).setOnClickListener(this);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // A background drawable is needed for outside touches and back presses to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 添加动画效果
        setAnimationStyle(R.style.PhotoPoPupAnim);
    }

    /**
     * 从底部弹出；已显示时关闭
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Placed at the bottom of the parent's window rather than next to the parent; the
            // parent only supplies the window.
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch means cancel and any other view need no case of their own.
        dismiss();
        switch (v.getId()) {
            case R.id.setupCallNumber:
                // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is needed.
                Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE));
                // If no app on the device handles ACTION_DIAL, startActivity throws
                // ActivityNotFoundException.
                context.startActivity(intentPhone);
                break;
            default:
                break;
        }
    }
}
