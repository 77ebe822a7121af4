/*
 * Subclasses the library's zoomable PhotoView, adding only the attribute-set constructor that
 * layout inflation uses.
 */
package com.lorrara.yinyuekestu.view.headimagescale;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可缩放的图片控件，即 PhotoView 库（uk.co.senab.photoview）的 PhotoView
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView
{
	public PhotoView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
}
