/*
 * Application subclass that stores itself in a static field for getInstance, then on start sets up
 * the crash handler, a launch counter in shared preferences, the global ImageLoader, analytics and
 * Wilddog. It also keeps a list of activities registered through addActivity, so exit can finish
 * them and getRunningActivity can return the most recently added one.
 */
package com.lorrara.yinyuekestu.app;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.wilddog.client.Wilddog;
import com.lorrara.yinyuekestu.util.SharedPreferencesUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LorraRaSApplication extends Application{

	private static LorraRaSApplication yinYueSApplication;
	
	private String packageName;
	
	private float density;
	
	//放置所有被创建的activity，方便finish
	private List<Activity> activityList = new LinkedList<Activity>(); 
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the setup calls so that getInstance returns this object during them;
		// before onCreate runs it returns null.
		yinYueSApplication = this;
		initAppParam();
		setImageLoader();
		setYoumeng();
		setWilddog();//需要在实例化的时候将上下文环境放进来
	}
	
	private void setWilddog() {
		Wilddog.setAndroidContext(this);
	}
	
	public static LorraRaSApplication getInstance()
	{
		return yinYueSApplication;
	}
	
	private void initAppParam()
	{
		density = getResources().getDisplayMetrics().density;
		packageName = getPackageName();
		LorraRaSCrashHandler crashHandler = LorraRaSCrashHandler.getInstance();
		crashHandler.init(this);
		
		// Counts process starts: a stored value of 4 becomes 5 on this launch.
		int run_times =SharedPreferencesUtil.readSharedPreferencesInt("run_times");
		run_times++;
		SharedPreferencesUtil.writeSharedPreferencesInt("run_times", run_times);
	}
	
	private void setImageLoader()
	{
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "imageloader/Cache");
		// The memory cache is limited to 2 MB and the disk cache is unbounded. Downloads run on
		// three threads with a 5 s connect and 30 s read timeout, and LIFO order serves the newest
		// request first, which favours rows just scrolled into view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.memoryCacheExtraOptions(480, 800)
						.threadPoolSize(3)//线程池数量
						.threadPriority(Thread.NORM_PRIORITY-2)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024))//使用频繁限制内存缓存
						.memoryCacheSize(2*1024*1024)
						.discCacheSize(50*1024*1024)
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.discCacheFileCount(100)
						.discCache(new UnlimitedDiskCache(cacheDir))//使用不限制
						.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
						.imageDownloader(new BaseImageDownloader(this,5*1000,30*1000))
						.writeDebugLogs()//打印日志
						.build();
		// This must run before any ImageLoader display call, such as the adapters' photo loads,
		// because the loader refuses to display before it is initialized.
		ImageLoader.getInstance().init(config);
	}
	
	private void setYoumeng()
	{
		// Turns off automatic per-activity page timing, leaving page timing to the onPageStart and
		// onPageEnd calls in BaseFragment.
		MobclickAgent.openActivityDurationTrack(false);
	}
	
	
	/**
	 * add Activity into List
	 */
	public void addActivity(Activity activity)
	{
		activityList.add(activity);
	}
	
	/**
	 * remove the activity from the list 
	 */
	public void removeActivity(Activity activity)
	{
		activityList.remove(activity);
	}
	
	/**
	 * clear the activity list
	 */
	public void clearActivity()
	{
		activityList.clear();
	}
	
	/**
	 * Finish all the activity
	 */
	public void exit() 
	{
        // Finishes only the activities added through addActivity and not removed since; the
        // analytics session is closed before System.exit ends the process.
        for (Activity activity : activityList)
        {
            activity.finish();
        }
        MobclickAgent.onKillProcess(yinYueSApplication);
        System.exit(0);
    }
	
	/**
	 * Return the activity that is just now the top activity
	 */
	public Activity getRunningActivity()
	{
		// Returns the most recently added activity, which is the top one only if callers add on
		// create and remove on destroy; returns null when the list is empty.
		return (activityList.size() > 0) ? 
				activityList.get(activityList.size() - 1):null;
	}

}
