/*
 * Draws a horizontal pill-shaped progress bar: a light grey track made of two end circles joined
 * by a rectangle, then a green fill whose length scales with currentProgress over maxProgress.
 * onMeasure stores the view's width and height, and onDraw uses them. Only setCurrentProgress
 * triggers a redraw.
 */
package com.lorrara.yinyuekestu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RoundProgressBar extends View
{

	private float maxProgress = 10.0f;
	private float currentProgress = 0;
	private Paint mPaintBackground;
	private Paint mPaintProgress;
	private int width;
	private int height;
	private int circleR;
	private int circleD;
	private boolean isShow;
	
	public RoundProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaintBackground = new Paint();
		mPaintBackground.setAntiAlias(true);
		mPaintBackground.setColor(Color.argb(0xff, 0xe6, 0xe6, 0xe6));

		mPaintProgress = new Paint();
		mPaintProgress.setAntiAlias(true);
		mPaintProgress.setColor(Color.argb(0xff, 0x27, 0xc6, 0x88));
	}

	public float getMaxProgress()
	{
		return maxProgress;
	}

	public void setMaxProgress(float maxProgress)
	{
		this.maxProgress = maxProgress;
	}

	public float getCurrentProgress()
	{
		return currentProgress;
	}

	public void setCurrentProgress(float currentProgress)
	{
		this.currentProgress = currentProgress;
		// Schedules onDraw with the new value. setMaxProgress does not, so a new maximum appears
		// only on the next redraw.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The radius is a fixed 20 pixels whatever the view height. One diameter of width is
		// reserved for the rounded ends.
		circleR = 20;
		circleD = 2 * circleR;
		
		canvas.drawCircle(circleR, height / 2, circleR, mPaintBackground);
		canvas.drawCircle(width - circleR, height / 2, circleR, mPaintBackground);
		canvas.drawRect(circleR, height / 2 - circleR, width - circleR, height / 2 + circleR, mPaintBackground);
		
		// Example: width 240, max 10, progress 5 gives 5 / 10 * (240 - 40) = 100, so the fill ends
		// at x = 120. A zero maxProgress makes this float division give Infinity or NaN.
		float progressWidth = currentProgress / maxProgress * (width - circleD);
		
		canvas.drawRect(circleR, height / 2 - circleR, progressWidth + circleR, height / 2 + circleR, mPaintProgress);
		// The green end caps are drawn only for nonzero progress, so an empty bar shows no green
		// dot.
		if(currentProgress!=0){
			canvas.drawCircle(circleR, height / 2, circleR, mPaintProgress);
			canvas.drawCircle(circleR+progressWidth, height / 2, circleR, mPaintProgress);
		}
	}
}
