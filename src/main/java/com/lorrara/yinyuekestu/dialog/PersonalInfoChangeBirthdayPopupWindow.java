/*
 * Bottom sheet with a DatePicker for changing the birthday. The constructor seeds the picker with
 * the given year, zero-based month and day. showPopupWindow toggles it and dims the host window
 * through PersonalInfoChangeSexPopupWindow.backgroundAlpha, while the overridden dismiss restores
 * full alpha. On confirm the picked date is read, the popup closed, the listener told, the label
 * set in Chinese form and the date sent to the server through UserBasicInfoService with the
 * fragment and label.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.fragment.personal.PersonalInfoHomeFragment;
import com.lorrara.yinyuekestu.service.UserBasicInfoService;

import java.util.Locale;

/**
 * 修改生日界面：选择日期，确定后显示并保存到服务器
 */
public class PersonalInfoChangeBirthdayPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The activity whose window alpha is changed by showPopupWindow and dismiss.
     */
    private Activity context;
    private View view;
    private DatePicker datePicker;

    private PersonalInfoHomeFragment personalInfoHomeFragment;
    private TextView personalUserBirthday;
    private OnDateSetListener onDateSetListener;

    /**
     * @param month 从0开始的月份（同Calendar.MONTH）
     */
    public PersonalInfoChangeBirthdayPopupWindow(Activity context, PersonalInfoHomeFragment personalInfoHomeFragment,
                                                 TextView personalUserBirthday, OnDateSetListener onDateSetListener,
                                                 int year, int month, int day) {
        super();
        this.context = context;
        this.personalInfoHomeFragment = personalInfoHomeFragment;
        this.personalUserBirthday = personalUserBirthday;
        this.onDateSetListener = onDateSetListener;

        view = LayoutInflater.from(context).inflate(R.layout.popup_personal_info_birthday, null);
        datePicker = (DatePicker) view.findViewById(R.id.birthdayPopupDatePicker);
        // A null listener means picker changes are only read when confirm is tapped.
        datePicker.init(year, month, day, null);
        view.findViewById(R.id.birthdayPopupConfirm).setOnClickListener(this);
        view.findViewById(R.id.birthdayPopupCancel).setOnClickListener(this);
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
     * 从底部弹出，弹出时背景变暗；已显示时关闭
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // 0.5 dims the host window behind the sheet; dismiss sets it back to 1.0.
            PersonalInfoChangeSexPopupWindow.backgroundAlpha(0.5f, context);
        } else {
            dismiss();
        }
    }

    /**
     * Every dismissal, including outside touches and cancel, restores the host window alpha.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        PersonalInfoChangeSexPopupWindow.backgroundAlpha(1.0f, context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthdayPopupConfirm:
                int year = datePicker.getYear();
                // getMonth is zero-based, so one is added for display and upload: picking 5 March
                // 2001 gives month 2, shown as 2001年3月5日 and sent as 2001-03-05.
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                dismiss();
                // The listener gets the zero-based month, the same convention as the constructor's
                // month parameter.
                onDateSetListener.onDateSet(datePicker, year, month, day);
                personalUserBirthday.setText(year + "年" + (month + 1) + "月" + day + "日");
                // 生日以 yyyy-MM-dd 提交，其余字段留空不修改；成功后服务会按返回的学生信息刷新显示
                String birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                new UserBasicInfoService().modifyStudentInfo(personalInfoHomeFragment, "", "", birthday, null,
                        personalUserBirthday);
                break;
            case R.id.birthdayPopupCancel:
                // Cancel only closes the sheet; the label and the server value stay unchanged.
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 日期选定回调，month从0开始
     */
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }
}
