/*
 * Drops a full-width popup below a given view, holding a ListView filled by TeacSelectAdapter and
 * a background view named alpha_bg. The adapter receives this popup, the list data, the Handler
 * and the message code, so selection handling lives there. Outside touches do not dismiss it; a
 * click on alpha_bg or a second showPopupWindow call does, and dismiss hides alpha_bg first.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.adapter.TeacSelectAdapter;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;

import java.util.List;

public class TeacSelectPopupWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;
    private View view;
    private View alpha_bg;
    /**
     * Kept here only to be passed to the adapter.
     */
    private Handler handler;

    public TeacSelectPopupWindow(Activity context,Handler handler,List listData,
        int what) {
        super();
        this.context = context;
        this.handler=handler;

        LayoutInflater inflater = (LayoutInflater) LorraRaSApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.common_popupwindow_teac, null);
        alpha_bg =view.findViewById(R.id.alpha_bg);
        alpha_bg.setOnClickListener(this);


        // 设置高度
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        setContentView(view);
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        // Outside touches are ignored, so the alpha_bg click listener is the tap-to-close path.
        setOutsideTouchable(false);
        update();

        ColorDrawable dw = new ColorDrawable(0000000000);
        setBackgroundDrawable(dw);

        ListView teacherPopupList = (ListView) view.findViewById(R.id.teacher_popup_listv);
        TeacSelectAdapter adapter = new TeacSelectAdapter(context,this,teacherPopupList, listData, handler, what);
        teacherPopupList.setAdapter(adapter);

    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // The x offset is half the anchor's layout-param width in pixels, so a width of 300
            // gives 150. For MATCH_PARENT (-1) integer division gives 0, and for WRAP_CONTENT (-2)
            // it gives -1.
            showAsDropDown(parent, parent.getLayoutParams().width/2, 0);
            alpha_bg.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The overlay is hidden before the window closes, matching the VISIBLE set on show.
        alpha_bg.setVisibility(View.GONE);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.alpha_bg:
                dismiss();
                break;
            default:
                break;
        }
    }

}
