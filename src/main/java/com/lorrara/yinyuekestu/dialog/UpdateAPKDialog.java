/*
 * Shows a full-screen confirm dialog with a message and two text buttons whose labels are passed
 * in. Cancel just closes it; confirm posts the given message code to the given Handler and then
 * closes. Only the six-argument constructor stores the texts, handler and code that onCreate and
 * the listener read.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;

public class UpdateAPKDialog extends Dialog {
    private Context context;
    private Handler handler;
    private int what;
    private String message, cancelText, confirmText;
    private TextView messageDialogContent, twoTextCancel, twoTextConfirm;

    public UpdateAPKDialog(Context context) {
        // Leaves the message, the button texts and the handler unset, although onCreate and the
        // confirm button read them.
        super(context);
    }

    public UpdateAPKDialog(Context context, int theme) {
        super(context, theme);
    }

    public UpdateAPKDialog(Context context, Handler handler, String message, String cancelText, String confirmText, int what) {
        super(context, R.style.FullscreenDialog);
        this.context = context;
        this.handler = handler;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.what = what;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_update_apk_dialog);

        // Dims whatever is behind the dialog with a dim amount of 0.8; the FLAG_DIM_BEHIND flag
        // makes dimAmount take effect.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        this.getWindow().setAttributes(lp);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //获取需要的界面资源
        getViewObject();
        //设置初始化界面
        setInitView();
        //注册监听器
        registerListener();
    }

    private void registerListener() {
        MyOnClickListener myOnClickListener = new MyOnClickListener();
        twoTextCancel.setOnClickListener(myOnClickListener);
        twoTextConfirm.setOnClickListener(myOnClickListener);
    }

    /**
     * Must run before setInitView and registerListener, because both use the fields it fills.
     */
    private void getViewObject() {
        messageDialogContent = (TextView) findViewById(R.id.messageDialogContent);
        twoTextCancel = (TextView) findViewById(R.id.two_text_cancel);
        twoTextConfirm = (TextView) findViewById(R.id.two_text_confirm);
    }

    private void setInitView() {
        messageDialogContent.setText(message);
        twoTextCancel.setText(cancelText);
        twoTextConfirm.setText(confirmText);
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Confirm uses sendEmptyMessage, so the receiver gets only the what code with no
            // payload, delivered later through the Handler's queue. Any other id is ignored.
            switch (v.getId()) {
                case R.id.two_text_cancel:
                    dismiss();
                    break;
                case R.id.two_text_confirm:
                    handler.sendEmptyMessage(what);
                    dismiss();
                    break;
            }
        }
    }
}
