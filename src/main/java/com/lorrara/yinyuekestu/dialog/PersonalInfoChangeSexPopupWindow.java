/*
 * Shows a full-width bottom popup that reuses the photo-change layout, with its three options
 * relabelled 男, 女 and 取消, and sends the chosen value through
 * UserBasicInfoService.modifyStudentInfo. The constructor builds the view and dims the host
 * activity's window to half opacity straight away, and dismiss puts it back to full opacity.
 * showPopupWindow must be called before a choice is made, because it stores the fragment and the
 * gender TextView that onClick hands to the service.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;
import com.lorrara.yinyuekestu.service.UserBasicInfoService;

/**
 * 修改性别界面
 */

public class PersonalInfoChangeSexPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Owner activity whose window alpha is changed by the constructor and by dismiss.
     */
    private Activity context;
    private View view;

    private TextView persinalInfoChangePhototake;
    private TextView persinalInfoChangePhotoSelect;
    private TextView persinalInfoChangePhotoCancel;

    private PersonalInfoHomeFragment personalInfoHomeFragment;
    private UserBasicInfoService userBasicInfoService;

    private Activity activity;
    private TextView gender;

    public PersonalInfoChangeSexPopupWindow(Activity context) {
        super();
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) LorraRaSApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.personal_info_change_photo, null);
        persinalInfoChangePhototake = (TextView) view.findViewById(R.id.persinalInfoChangePhototake);
        persinalInfoChangePhotoSelect = (TextView) view.findViewById(R.id.persinalInfoChangePhotoSelect);
        persinalInfoChangePhotoCancel = (TextView) view.findViewById(R.id.persinalInfoChangePhotoCancel);
        setContentView(view);

        // The buttons keep their photo-layout ids, and the click handler maps the first id to 男
        // and the second to 女.
        persinalInfoChangePhototake.setText("男");
        persinalInfoChangePhotoSelect.setText("女");
        persinalInfoChangePhotoCancel.setText("取消");

        persinalInfoChangePhototake.setOnClickListener(this);
        persinalInfoChangePhotoSelect.setOnClickListener(this);
        persinalInfoChangePhotoCancel.setOnClickListener(this);

        // 设置高度
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // Full screen width, so the popup spans the bottom edge; its height follows the content.
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setOutsideTouchable(true);
        update();

        // The literal is an octal zero, so the background is a fully transparent color.
        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);

        // 添加动画效果
        setAnimationStyle(R.style.PhotoPoPupAnim);
        // Dimming happens here at construction rather than in showPopupWindow, and dismiss is what
        // restores it.
        backgroundAlpha(0.5f, context);
    }

    /**
     * Toggles: a call while the popup is showing dismisses it instead. The references are
     * overwritten on every call, so the latest fragment and gender view receive the result.
     */
    public void showPopupWindow(View parent, Activity activity, PersonalInfoHomeFragment personalInfoHomeFragment,TextView gender) {
        this.activity = activity;
        this.personalInfoHomeFragment = personalInfoHomeFragment;
        this.gender=gender;
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * 设置背景透明
     *
     * @param bgAlpha
     * @param activity
     */
    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        // Changes the alpha of the whole activity window: 0.5 dims it and 1.0 restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }


    @Override
    public void dismiss() {
        // Alpha is restored after the popup is gone, on every path that calls dismiss, including
        // the toggle in showPopupWindow and the click handler.
        super.dismiss();
        backgroundAlpha(1.0f, context);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the request is made, so the window is back at full opacity
        // whatever the service does. 男 sends "1" and 女 sends "2"; cancel only closes.
        userBasicInfoService=new UserBasicInfoService();
        dismiss();
        switch (v.getId()) {
            case R.id.persinalInfoChangePhototake:
                userBasicInfoService.modifyStudentInfo(personalInfoHomeFragment, "", "1","", gender, null);
                break;
            case R.id.persinalInfoChangePhotoSelect:
                userBasicInfoService.modifyStudentInfo(personalInfoHomeFragment, "", "2","", gender, null);
                break;
            case R.id.persinalInfoChangePhotoCancel:
                break;
        }
    }

}
