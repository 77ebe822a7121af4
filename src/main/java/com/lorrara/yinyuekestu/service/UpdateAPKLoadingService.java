/*
 * Downloads an APK from a URL into a given file, shows progress in a notification, and opens the
 * package installer when done. Clients bind, get the service from the binder and call
 * startDownLoad. A background DownThread streams the file and writes hasRead, total, progress and
 * speed into fields, and a Timer task reads those fields every second and posts them to the
 * handler. The handler updates the notification (what 1), installs and stops the service at 100
 * percent (what 2), or cancels the timer and notification on failure (what 3).
 * CacheObject.isDownLoading blocks a second download until case 2 or 3 clears it.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动下载服务
 */

public class UpdateAPKLoadingService extends Service {

    private final String TAG = "UpdateAPKLoadingService";

    /**
     * Set by the DownThread constructor; the thread writes to it and handler case 2 installs it.
     */
    private File apkSaveFile;

    private Notification notif;

    private NotificationManager manager;

    private Timer timer;

    /**
     * This field and the three below are written by the download thread and read each second by
     * the timer task.
     */
    private int hasRead;

    private int total;

    /**
     * Percentage from 0 to 100; reaching exactly 100 is what ends the timer and triggers
     * installation.
     */
    private int progress;

    private long speed;

    private UpdateAPKIBinder binder = new UpdateAPKIBinder();

    private boolean isDownLoad = false;

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.info(TAG, "onBind被执行了", 0);
        // Bound clients receive this binder and call getService to reach startDownLoad and
        // installAPK directly.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.info("UpdateAPKService", "onStartCommand被执行了", 0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.info("UpdateAPKService", "onUnbind被执行了", 0);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info("UpdateAPKService", "onDestroy被执行了", 0);
    }

    /**
     * 创建一个Binder活动类，通过间接调用Service中的方法操作
     */
    public class UpdateAPKIBinder extends Binder {
        /**
         * 返回当前服务的实例
         */
        public UpdateAPKLoadingService getService() {
            return UpdateAPKLoadingService.this;
        }
    }

    /**
     * 开启APK下载线程
     */
    public void startDownLoad(String apkurl, File apkSavePath) {
        // The global flag makes repeated calls do nothing while a download is active.
        if (!CacheObject.isDownLoading) {
            new DownThread(apkurl, apkSavePath).start();
            // openNotification also starts the timer, so progress reporting begins right after the
            // thread starts.
            openNotification();
            CacheObject.isDownLoading = true;
        }
    }

    /**
     * 安装APK文件
     */
    public void installAPK(File apkfile) {
        if (apkfile != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The package-archive MIME type makes the system hand the file URI to the package
            // installer.
            intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            // Needed because the activity is started from a Service context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "文件无效或空！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示下载进度通知
     */
    private void openNotification() {
        LogUtils.info(TAG, "openNotification！！", 0);

        notif = new Notification();
        notif.icon = R.drawable.logo;
        notif.tickerText = "新通知";
        // Custom layout holding the percentage text and progress bar that handler case 1 fills in.
        notif.contentView = new RemoteViews(getPackageName(), R.layout.personal_update_apk_notification);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification id 0 is reused by each progress update and by the cancel on failure.
        manager.notify(0, notif);

        /**
         * 开启定时器，定时更新下载进度
         */
        startTimer();
    }

    /**
     * 开启线程下载APK
     */
    private class DownThread extends Thread {

        private String apkurl;

        public DownThread(String apkurl, File apkSavePath) {
            this.apkurl = apkurl;
            // Assigns the outer service's field, not a thread field, so the handler can later
            // install the same file.
            apkSaveFile = apkSavePath;
        }

        @Override
        public void run() {
            super.run();
            FileOutputStream fos = null;
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                /**
                 * 1.连接并添加请求参数
                 */
                URL url = new URL(apkurl);
                LogUtils.info(TAG, "apkurl->" + apkurl, 0);

                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("GET");

                // Any status other than 200 posts message 3, which stops the timer and
                // notification.
                if (200 == conn.getResponseCode()) {

                    // getContentLength returns -1 when the server sends no length, which the
                    // fileSize <= 0 checks below handle.
                    int fileSize = conn.getContentLength();

                    /**
                     * 2.获取网络连接输入流，文件保存流
                     */
                    is = conn.getInputStream();
                    fos = new FileOutputStream(apkSaveFile);
                    /**
                     * 3.边读边写，统计进度大小
                     */
                    byte[] buffer = new byte[1024];
                    hasRead = 0;
                    total = 0;
                    /**
                     * 计算下载速度，和进度
                     */
                    speed = 0;
                    long currTime = System.currentTimeMillis();
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((hasRead = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, hasRead);
                        total = total + hasRead;

                        long timeGap = System.currentTimeMillis() - currTime;

                        // Two reads in the same millisecond would divide by zero, so speed is
                        // fixed at 1000 then; otherwise a gap of 250 ms gives 1000 / 250 = 4.
                        if (timeGap == 0) {
                            speed = 1000;
                        } else {
                            speed = 1000 / timeGap;
                            LogUtils.info(TAG, "speed->" + speed + " timeGap-> " + timeGap, 0);
                        }
                        // Computed in double so total * 100 cannot overflow an int; for example,
                        // 512000 of 1024000 bytes gives 50. When the size is unknown, progress
                        // stays 0 until the loop ends.
                        progress = fileSize > 0 ? (int) ((total * 100d) / fileSize) : 0;

                        currTime = System.currentTimeMillis();
                    }
                    fos.flush();
                    // Without a length, progress never reached 100 inside the loop, so setting it
                    // here is what lets the timer detect completion.
                    if (fileSize <= 0) {
                        progress = 100;//服务器没给文件大小，读完即下载完成
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a bad URL, a failed file open or a broken read, reports
                // failure through message 3.
                handler.sendEmptyMessage(3);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Dispatches on what: 1 is a progress update, 2 is completion and 3 is failure, posted by the
     * timer task and the download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /**
             * 主要接收子线程传过来的数据，然后改变通知栏样式
             */
            switch (msg.what) {
                case 1:
                    // Only the progress value from this map is shown in the notification.
                    progressResult = (Map<String, Object>) msg.obj;
                    int currHasRead = (int) progressResult.get("hasRead");
                    int currReadTotal = (int) progressResult.get("readTotal");
                    int currProgress = (int) progressResult.get("progress");
                    long currSpeed = (long) progressResult.get("speed");

                    notif.contentView.setTextViewText(R.id.content_view_text1, currProgress + "%");
                    notif.contentView.setProgressBar(R.id.content_view_progress, 100, currProgress, false);
                    manager.notify(0, notif);

                    break;
                case 2:
                    ToastUtil.showMsgShort("下载完成");
                    // Counters are reset so a later download starts from zero.
                    hasRead = 0;
                    total = 0;
                    progress = 0;
                    speed = 0;

                    /**
                     * 开始安装程序
                     */
                    installAPK(apkSaveFile);

                    stopSelf();

                    // Cleared after stopSelf so that a new startDownLoad call is accepted.
                    CacheObject.isDownLoading = false;
                    break;
                case 3:
                    /**
                     * 下载失败，停止定时器和通知，可以重新下载
                     */
                    timer.cancel();
                    manager.cancel(0);
                    stopSelf();

                    // Clearing the flag lets the user start the download again after a failure.
                    CacheObject.isDownLoading = false;
                    break;
            }

        }
    };

    /**
     * 定时发送下载进度的定时器
     */
    private void startTimer() {
        timer = new Timer();
        // Runs once at once and then every 1000 ms on the Timer's own thread, copying the fields
        // into a new map for each message.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("hasRead", hasRead);
                result.put("readTotal", total);
                result.put("progress", progress);
                result.put("speed", speed);

                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);

                // Cancelling from inside the task stops further runs, and message 2 follows the
                // last progress message so the notification shows 100% before install.
                if (progress == 100) {
                    timer.cancel();
                    /**
                     * 发送更新安装的包
                     */
                    handler.sendEmptyMessage(2);
                }
            }
        }, 0, 1000);
    }

    /**
     * 接收进度和速度消息的数据
     */
    private Map<String, Object> progressResult;

}
