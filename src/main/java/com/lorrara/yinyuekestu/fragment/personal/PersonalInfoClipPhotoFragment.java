/*
 * Crops a profile photo. On each resume it reads the source path from GlobalMap, loads the image
 * with BitmapUtil into the ClipImageLayout, and shows "图片加载失败" if the path is empty, the file is
 * missing or decoding returns null. Confirming on the right header shows a progress dialog and, on
 * a new thread, clips the image and writes it as a PNG under the external storage directory. It
 * then sets RESULT_OK with the saved path on the activity and pops back by
 * PersonalInfoHomeFragment.
 */
package com.lorrara.yinyuekestu.fragment.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.base.ContainerHeadFragment;
import com.lorrara.yinyuekestu.cache.GlobalMap;
import com.lorrara.yinyuekestu.util.BitmapUtil;
import com.lorrara.yinyuekestu.util.ToastUtil;
import com.lorrara.yinyuekestu.view.ClipImageLayout;

import java.io.File;

/**
 * 裁剪头像
 *
 */
public class PersonalInfoClipPhotoFragment extends ContainerHeadFragment implements View.OnClickListener{
	private View view;
	private FragmentActivity mActivity;
	private ClipImageLayout mClipImageLayout;
	private ProgressDialog loadingDialog;
	private String path;
	
	@Override
	public View onCreateContent(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.personal_clipimagefragment, container, true);
		getViewObject();
		return view;
	}
	
	private void getViewObject(){
		mClipImageLayout = (ClipImageLayout) view.findViewById(R.id.id_clipImageLayout);
	}

	@Override
	public void onResume() {
		// Captured before super.onResume and later used by the dialog and by the worker thread,
		// which needs the activity after the click.
		mActivity = getActivity();
		super.onResume();
		initView();
		setClipPhoto();
	}
	
	private void initView(){
		middleText.setText("剪切");
		rightImage.setVisibility(View.GONE);
		rightText.setText("确定");
		leftView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}
	
	@SuppressWarnings("deprecation")
	private void setClipPhoto(){
		// A new dialog is built on each resume, so the confirm handler shows the one made by the
		// latest resume.
		loadingDialog = new ProgressDialog(mActivity);
		loadingDialog.setTitle("请稍后...");

		path = (String) GlobalMap.getValue("clip_photo_path",false);
		if(TextUtils.isEmpty(path) || !new File(path).exists()){
			ToastUtil.showMsgShort("图片加载失败");
		}else{
			Bitmap bitmap = BitmapUtil.convertToBitmap(path, 600, 600);
			if(bitmap == null){
				ToastUtil.showMsgShort("图片加载失败");
			}else{
				mClipImageLayout.setBitmap(bitmap);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.HeadLeftView:
			popBackStackByNameContain("PersonalInfoHomeFragment");
			break;
		case R.id.HeadRightView:
			loadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = mClipImageLayout.clip();
					// The current time in milliseconds names the file, so each confirm writes a
					// separate PNG in ClipHeadPhoto/cache; mkdirs on the parent creates that
					// folder when it is missing.
					String path = Environment.getExternalStorageDirectory()
							+ "/ClipHeadPhoto/cache/"
							+ System.currentTimeMillis() + ".png";
					new File(path).getParentFile().mkdirs();
					BitmapUtil.savePictrueToSDCard(bitmap, path);
					loadingDialog.dismiss();
					
					Intent intent = new Intent();
					intent.putExtra("path", path);
					mActivity.setResult(Activity.RESULT_OK,intent);
					popBackStackByNameContain("PersonalInfoHomeFragment");
				}
			}).start();
			break;
		default:
			break;
		}
	}
}
