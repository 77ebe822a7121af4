/*
 * Gives subclasses a shared title-bar layout with back, title and right text slots, and turns taps
 * on the back and right slots into the abstract backEvent and rightEvent calls. onCreate only sets
 * the layout. A subclass must then call setTitleView to find the three slots. Only after that may
 * it call setTitleListener or any text setter, because the fields stay null until setTitleView
 * runs.
 */
package com.lorrara.yinyuekestu.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrara.yinyuekestu.R;

public abstract class BaseTitleActivity extends BaseActivity {

    private TextView mTextViewBack;
    private TextView mTextViewTitle;
    private TextView mTextViewRight;
    public static void setupStatusBarColor() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_title);
    }

    /**
     * Looks the ids up in the layout that onCreate set, so this must run after super.onCreate.
     */
    public void setTitleView() {
        mTextViewBack = (TextView) findViewById(R.id.title_black_layout_back);
        mTextViewTitle = (TextView) findViewById(R.id.title_black_layout_title);
        mTextViewRight = (TextView) findViewById(R.id.title_black_layout_right);
    }
    /**
     * The title slot gets no listener, so only back and right taps reach the subclass.
     */
    public void setTitleListener() {
        mTextViewBack.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backEvent();
                    }
                }
        );

        mTextViewRight.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightEvent();
                    }
                }
        );
    }

    public void setBackText(String back) {
        mTextViewBack.setText(back);
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so calls passing a String write this
     * TextView rather than the window title.
     */
    public void setTitle(String title) {
        mTextViewTitle.setText(title);
    }

    public void setRightText(String right) {
        mTextViewRight.setText(right);
    }

    public void setRightTextColor(int color) {
        mTextViewRight.setTextColor(color);
    }

    public void setText(String back, String title, String right) {
        mTextViewBack.setText(back);
        mTextViewTitle.setText(title);
        mTextViewRight.setText(right);
    }

    /**
     * Leaves the right slot's text as it was.
     */
    public void setText(String back, String title) {
        mTextViewBack.setText(back);
        mTextViewTitle.setText(title);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void rightSetVisibility(int type){
        mTextViewRight.setVisibility(type);
    }


    public abstract void backEvent();


    public abstract void rightEvent();

}
