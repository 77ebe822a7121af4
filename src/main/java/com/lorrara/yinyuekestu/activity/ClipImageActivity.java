/*
 * Lets the user crop an image whose file path arrives in the "path" intent extra, then writes the
 * cropped bitmap as a PNG and hands its location back to the caller. onCreate must run
 * getObjectView before setBitmapForView, because the latter reads path and mClipImageLayout, which
 * the former assigns. The confirm button runs clip and savePhotoToSDCard on a new thread.
 * savePhotoToSDCard leaves the output location in the savefilePath field, and that thread then
 * reads it to decide whether to return RESULT_OK with a "path" extra.
 */
package com.lorrara.yinyuekestu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.base.BaseFragmentActivity;
import com.lorrara.yinyuekestu.util.ImageTools;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.view.ClipImageLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于修剪图片的Activity
 */
public class ClipImageActivity extends BaseFragmentActivity implements View.OnClickListener
{

	private final String TAG = "ClipImageActivity";
	/**
	 * 头像裁剪view
	 */
	private ClipImageLayout mClipImageLayout;
	/**
	 * 保存头像路径
	 */
	private String savefilePath;
	/**
	 * 加载对话框
	 */
	private ProgressDialog loadingDialog;
	/**
	 * 裁剪头像路径
	 */
	private String path;

	/**
	 * 返回按钮
	 */
	private ImageButton button_back;

	/**
	 * 完成
	 */
	private TextView id_action_clip;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		getObjectView();
		setBitmapForView();
		rigisterListener();
		getWindow().setBackgroundDrawable( null );
	}

	/**
	 * 获取布局中对象
	 */
	private void getObjectView()
	{
		// Null when the caller sent no "path" extra; setBitmapForView checks for that before using
		// it.
		path = getIntent().getStringExtra("path");
		//初始化等待对话框
		loadingDialog = new ProgressDialog(this);
		//头像裁剪view
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		//返回按钮
		button_back = (ImageButton) findViewById(R.id.button_back);
		//完成
		id_action_clip=(TextView) findViewById(R.id.id_action_clip);
		//设置加载对话框信息
		loadingDialog.setTitle("请稍后...");
	}

	/**
	 * 设置布局中的显示图片内容
	 */
	private void setBitmapForView()
	{
		// The short-circuit keeps new File from being built when path is null or empty; either
		// failure shows the toast and leaves the layout with no bitmap.
		if (TextUtils.isEmpty(path) || !(new File(path).exists()))
		{
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		} else
		{

			// The image is decoded with 600 by 600 passed as the requested size; a null result is
			// treated like a missing file.
			Bitmap bitmap = ImageTools.convertToBitmap(path,600, 600);// 设置图片
			if (bitmap == null)
			{
				Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			} else
			{

				mClipImageLayout.setBitmap(bitmap);
			}

		}

	}

	/**
	 * 注册监听
	 */
	private void rigisterListener()
	{
		// 返回监听
		button_back.setOnClickListener(this);
		// 完成监听
		id_action_clip.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回键
			case R.id.button_back:
				// No setResult call happens on this path, so the caller receives RESULT_CANCELED.
				finish();
				break;
			// 完成
			case R.id.id_action_clip:
				// 弹出加载提示
				loadingDialog.show();
				// 在子线程中裁剪并保存图片
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						// 调用裁剪方法获取裁剪后的头像
						Bitmap bitmap = mClipImageLayout.clip();
						// 保存
						savePhotoToSDCard(bitmap);
						// 执行保存以后操作
						// 关闭加载提示对话框
						loadingDialog.dismiss();
						// savefilePath is cleared when the write fails, so a path is only returned
						// for a saved image.
						if (savefilePath != null)
						{
							Intent intent = new Intent();
							intent.putExtra("path", savefilePath);
							setResult(RESULT_OK, intent);
							// 关闭当前页面
							finish();
						}
					}
				}).start();
				break;
		}

	}

	/**
	 * 保存方法
	 */
	private void savePhotoToSDCard(Bitmap photoBitmap)
	{
		// Relative subdirectory appended to either the external storage root or the app cache dir,
		// e.g. a cache dir D gives D/CustomHeadPictrue/cache.
		String path="/CustomHeadPictrue/cache";
		if (checkSDCardAvailable())
		{
			path= Environment.getExternalStorageDirectory()+path;
		} else
		{
			path=LorraRaSApplication.getInstance().getCacheDir()+path;
		}
		LogUtils.info(TAG, "getCacheDir: "+LorraRaSApplication.getInstance().getCacheDir(), 0);
		// 创建目录
		File photoFile = new File(path);
		// The result of mkdirs is not checked; if the directory can't be made, opening the stream
		// below throws and the catch clears savefilePath.
		if (!photoFile.exists())
		{
			photoFile.mkdirs();// 创建文件夹
		}
		// 创建保存名称
		savefilePath = path + "/" + System.currentTimeMillis() + ".png";

		LogUtils.info(TAG, "savePhotoToSDCard： filePath: "+path, 0);
		LogUtils.info(TAG, "savePhotoToSDCard： savefilePath: "+savefilePath, 0);
		// 保存方法
		File photoPath = new File(savefilePath);
		LogUtils.info(TAG, "savePhotoToSDCard： photoPath: "+photoPath, 0);

		LogUtils.info(TAG, "savePhotoToSDCard: photoFile.getAbsolutePath: "+photoFile.getAbsolutePath(), 0);
		// 写数据到sdcard中
		FileOutputStream fileOutputStream = null;
		try
		{
			if (!photoPath.isDirectory())
			{
				photoPath.createNewFile();
			}
			fileOutputStream = new FileOutputStream(savefilePath);
			LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :try ", 0);
			// With a null bitmap nothing is written and no exception occurs, so the empty file
			// stays and savefilePath keeps its value.
			if (photoBitmap != null)
			{
				// The quality value 100 has no effect on PNG, which is lossless. Flush only runs
				// when compress reports success; a failed compress is handled as an IO error.
				if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fileOutputStream))
				{
					fileOutputStream.flush();
					LogUtils.info(TAG, "savePhotoToSDCard: photoBitmap.compress :compress ", 0);
				} else
				{
					// 写入失败（如存储空间已满）时compress返回false，与异常一样处理
					throw new IOException("compress failed");
				}
			}
		} catch (Exception e)
		{
			// Any exception lands here, including the IOException thrown for a failed compress, so
			// the worker thread sees null and does not finish.
			savefilePath = null;
			// Removes the partly written or empty file so a failed save leaves nothing at that
			// path.
			photoPath.delete();
			e.printStackTrace();
		} finally
		{
			try
			{
				if (fileOutputStream != null)
				{
					fileOutputStream.close();
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	// 判断是否存在SD 卡
	public static boolean checkSDCardAvailable()
	{
		// Only a read-write mount counts; a read-only card (MEDIA_MOUNTED_READ_ONLY) or no card
		// sends savePhotoToSDCard to the app cache directory.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
