/*
 * Backs a ViewPager with one FIT_CENTER ImageView per prize entry, built in instantiateItem and
 * filled through ImageService from that entry's image name. The page view itself is the key
 * object, so isViewFromObject compares identity and destroyItem removes that same view from the
 * container.
 */
package com.lorrara.yinyuekestu.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrara.yinyuekestu.model.result.TeacPrizeResult;
import com.lorrara.yinyuekestu.service.ImageService;

import java.util.ArrayList;

/**
 * 教师曾获奖项图片的ViewPager适配器：每页一张奖项图片
 */
public class TeacPrizeImgAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Held by reference and must not be null, since getCount calls size() on it.
	 */
	private ArrayList<TeacPrizeResult> prizeList;
	private ImageService imageService = new ImageService();

	public TeacPrizeImgAdapter(Context context, ArrayList<TeacPrizeResult> prizeList) {
		this.context = context;
		this.prizeList = prizeList;
	}

	@Override
	public int getCount() {
		return prizeList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView as its key, so a page matches only its own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// 加载获奖图片，没有图片名时显示"暂无获奖"图
		imageService.setPrizeShow(imageView, prizeList.get(position).getImg());
		container.addView(imageView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView added in instantiateItem, so the cast holds.
		container.removeView((View) object);
	}
}
