/*
 * Shows a small themed dialog with an optional image and a text message, which closes itself two
 * seconds after show and then notifies an optional Handler. The image and text are fixed at
 * construction and applied in onCreate.
 */
package com.lorrara.yinyuekestu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;

/**
 * 提醒dialog，显示两秒后自动关闭
 */
public class RemaindDialog extends Dialog {
    private ImageView remindImg;
    private TextView remindText;
    private String text;
    private int imgId;
    private Handler handler;

    public RemaindDialog(Context context, String text) {
        super(context, R.style.PromptDialogTheme);
        // -1 marks "no image", and setImageAndText hides the image view for it.
        this.imgId = -1;
        this.text = text;
    }

    public RemaindDialog(Context context, int imgId, String text) {
        super(context, R.style.PromptDialogTheme);
        this.imgId = imgId;
        this.text = text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_remain_dialog);
        remindImg = (ImageView) findViewById(R.id.remaindImg);
        remindText = (TextView) findViewById(R.id.remaindText);
        setImageAndText();
    }

    private void setImageAndText() {
        if(imgId==-1){
            remindImg.setVisibility(View.GONE);
        }else{
            remindImg.setImageDrawable(LorraRaSApplication.getInstance().getResources().getDrawable(imgId));
        }
        remindText.setText(text);
    }

    /**
     * The field is read when the timer fires, so a handler set at any time before the two seconds
     * run out is still notified.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void show() {
        super.show();
        // The Handler is created on the calling thread, so show must run on a thread with a
        // Looper, normally the UI thread. After 2000 ms the dialog dismisses and message 0 is
        // sent; each show call schedules its own timer.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        }, 2000);
    }
}
