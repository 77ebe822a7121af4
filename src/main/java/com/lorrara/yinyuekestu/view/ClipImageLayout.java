/*
 * Stacks a matrix-scaled ImageView under an overlay that shades everything outside a centred
 * square frame. fitImageToFrame scales the picture to cover the frame and centres it; it runs
 * after setBitmap and on every layout. clip() renders the ImageView into a bitmap the size of the
 * layout and cuts out the frame. getFrameRect is the one source of frame geometry shared by
 * fitting, shading and cutting, so what is cut matches what is shown.
 */
package com.lorrara.yinyuekestu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 头像裁剪布局：图片铺满居中的正方形裁剪框，clip()返回框内的部分
 */
public class ClipImageLayout extends RelativeLayout
{
	/** 裁剪框左右两边的留白，单位dp */
	private static final int HORIZONTAL_PADDING_DP = 20;

	private int mHorizontalPadding;
	private ImageView mImageView;
	private Matrix mMatrix = new Matrix();

	public ClipImageLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Converts the padding to pixels once; at density 2.0, 20dp becomes 40px.
		mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				HORIZONTAL_PADDING_DP, getResources().getDisplayMetrics());

		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		// The image is added before the border view so the overlay draws on top of it.
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(new ClipBorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置要裁剪的图片
	 */
	public void setBitmap(Bitmap bitmap)
	{
		mImageView.setImageBitmap(bitmap);
		fitImageToFrame();
	}

	/**
	 * 裁剪：把图片按当前显示画到一张图上，取出裁剪框里的正方形
	 */
	public Bitmap clip()
	{
		// Needs a laid-out view: with zero width or height, createBitmap throws
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mImageView.draw(canvas);
		Rect frame = getFrameRect();
		// The cut uses the same frame the overlay draws, so the result is exactly what appears
		// inside the border.
		return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		fitImageToFrame();
	}

	/**
	 * 裁剪框：边长为宽高中较小者减去两边留白，居中
	 */
	private Rect getFrameRect()
	{
		// For example, a 1080x1600 view with 40px padding gives size 1000, left 40 and top 300.
		int size = Math.min(getWidth(), getHeight()) - 2 * mHorizontalPadding;
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/**
	 * 图片按比例缩放到刚好盖住裁剪框，并居中
	 */
	private void fitImageToFrame()
	{
		Drawable d = mImageView.getDrawable();
		// 还没有图片或还没有布局时，等下一次onLayout
		if (d == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		int size = getFrameRect().width();
		// Taking the larger ratio makes the image's shorter side equal the frame, so the frame is
		// fully covered. A 2000x1000 image and a 1000 frame give max(0.5, 1.0) = 1.0.
		float scale = Math.max(size * 1.0f / dw, size * 1.0f / dh);
		mMatrix.setScale(scale, scale);
		// This centres the scaled image in the view, which also centres it on the frame because
		// the frame is centred.
		mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		mImageView.setImageMatrix(mMatrix);
	}

	/**
	 * 裁剪框外加半透明遮罩，框上画白色边线
	 */
	private class ClipBorderView extends View
	{
		private Paint mPaint = new Paint();

		public ClipBorderView(Context context)
		{
			super(context);
			mPaint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			Rect frame = getFrameRect();
			int w = getWidth();
			int h = getHeight();

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.parseColor("#aa000000"));
			// Four rectangles cover the strips above, below, left and right of the frame, leaving
			// the frame itself unshaded.
			canvas.drawRect(0, 0, w, frame.top, mPaint);
			canvas.drawRect(0, frame.bottom, w, h, mPaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, mPaint);

			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(2);
			canvas.drawRect(frame, mPaint);
		}
	}
}
