/*
 * Starts video playback either by handing a URL or SD-card file to another activity through an
 * ACTION_VIEW intent, or by playing a file inside a supplied VideoView. Each method works alone
 * with no shared state, and missing storage or files are reported with a short toast instead of an
 * exception.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lorrara.yinyuekestu.util.FileUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * 视频文件播放
 */
public class VideoService {

	/**
	 * 1.通过com.cooliris.media.MovieView在线播放视频
	 * 
	 * @param activity
	 * @param onlineFilePath
	 */
	public void playOnlineByPhone1(Activity activity, String onlineFilePath) {
		Intent intent = new Intent("com.cooliris.media.MovieView");
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Uri uri = Uri.parse(onlineFilePath);
		intent.setDataAndType(uri, "video/mp4");
		activity.startActivity(intent);
	}

	/**
	 * 2.指定com.cooliris.media.MovieView组件在线播放视频
	 * 
	 * @param activity
	 * @param onlineFilePath
	 */
	public void playOnlineByPhone2(Activity activity, String onlineFilePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String commandString = "video/mp4";
		Uri uri = Uri.parse(onlineFilePath);
		intent.setDataAndType(uri, commandString);
		// An explicit component is named here, so startActivity throws ActivityNotFoundException
		// on devices without that package.
		intent.setClassName("com.cooliris.media", "com.cooliris.media.MovieView");
		intent.putExtra("android.intent.extra.screenOrientation", 0);
		activity.startActivity(intent);
	}

	/**
	 * 3.通过浏览器打开在线视频
	 * 
	 * @param activity
	 * @param onlineFilePath
	 */
	public void playOnlineByPhone3(Activity activity, String onlineFilePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// No MIME type is given, so the target is resolved from the URI scheme alone, which lets a
		// browser handle the link.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(onlineFilePath));
		activity.startActivity(intent);
	}

	/** 
	 * 4.按video/mp4类型打开在线视频
	 */
	public void playOnlineByPhone4(Activity activity, String onlineFilePath) {
		Uri uri = Uri.parse(onlineFilePath);
		Intent it = new Intent(Intent.ACTION_VIEW);
		LogUtils.info("VideoService", uri.toString(), 0);
		// Setting the MIME type explicitly lets video players match the intent even when the URL
		// has no recognisable file extension.
		it.setDataAndType(uri, "video/mp4");
		activity.startActivity(it);
	}
	
	/** 
	 * 5.使用SD卡视频
	 */
	public void playSDVideoByPhone(Activity activity, String filePath) {
		if (FileUtils.isSDAvaiable()) {
			String SDCARD_ROOT = FileUtils.getSDAbsolutePath();
			// The file path is joined to the SD root as a file: URI, so video players match it;
			// filePath should be relative with no leading slash.
			Uri uri = Uri.fromFile(new File(SDCARD_ROOT + "/" + filePath));
			Intent it = new Intent(Intent.ACTION_VIEW);
			LogUtils.info("VideoService", uri.toString(), 0);
			it.setDataAndType(uri, "video/mp4");
			activity.startActivity(it);
		} else {
			// Reached only when the SD card is unavailable; the file itself is not checked before
			// the intent is sent.
			ToastUtil.showMsgShort( "文件路径错误或文件不存在");
		}
	}
	
	
	/**  可以将视频显示在控件上面。
	 *        6.使用SD卡视频
	 * 
	 * @param activity
	 */
	public void playSDVideoByViewView(Activity activity, VideoView videoView,
			ImageView videoImageView, String fileName) {
		if (FileUtils.isSDAvaiable()) {
			// The window format is made translucent before the VideoView surface is used.
			activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
			MediaController mc = new MediaController(activity);
			try {
				// Resolving the file can throw IOException, which is caught below and shown as
				// "文件无法打开".
				File file = FileUtils.getTargetFile(fileName);

				LogUtils.info("TeacherInfoFragment", file.getAbsolutePath(), 0);
				if (file.exists()) {
					LogUtils.info("TeacherInfoFragment111",
							file.getAbsolutePath(), 0);
					// 设置路径
					videoView.setVideoPath(file.getAbsolutePath());
					// The controller and the VideoView are linked in both directions so the
					// on-screen controls can drive playback.
					videoView.setMediaController(mc);
					mc.setMediaPlayer(videoView);
					videoView.start();
					videoView.requestFocus();
					// The preview image is hidden only once playback has started on an existing
					// file.
					videoImageView.setVisibility(ImageView.GONE);
				} else {
					ToastUtil.showMsgShort( "文件路径错误或文件不存在");
				}
			} catch (IOException e) {
				ToastUtil.showMsgShort( "文件无法打开");
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMsgShort( "无法访问SD卡");
		}
	}

}
