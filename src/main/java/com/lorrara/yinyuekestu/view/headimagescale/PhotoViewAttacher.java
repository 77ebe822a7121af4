package com.lorrara.yinyuekestu.view.headimagescale;

import android.widget.ImageView;

/**
 * PhotoView 库（uk.co.senab.photoview）的 PhotoViewAttacher，带本项目使用的点击图片回调
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher
{
	/**
	 * Adds no behaviour. The nested listener only gives the library interface a local name.
	 */
	public PhotoViewAttacher(ImageView imageView)
	{
		super(imageView);
	}

	/**
	 * 点击图片的回调：onPhotoTap(View view, float x, float y)，x、y 为点击处在图片中的相对位置(0~1)
	 */
	public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener
	{
	}
}
