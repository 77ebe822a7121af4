/*
 * Checks the server's version record against the installed version code and, when a higher code
 * with a download URL comes back, shows an update dialog. Confirming the dialog starts and binds
 * UpdateAPKLoadingService, and the bind callback hands the stored URL to that service to download
 * into a target file. The call path is checkAPKVersion, the HTTP success callback,
 * checkVersionNum, a dialog button, startLoadingService, conn.onServiceConnected and then
 * loadAPKFromServer. The single shared instance keeps apkDownLoadUrl between the check and the
 * bind callback, so the URL must be set before startLoadingService runs. The CacheObject flags
 * isDownLoading and isShowUpdateNote limit repeated prompts.
 */
package com.lorrara.yinyuekestu.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.yinyuekestu.R;
import com.lorrara.yinyuekestu.app.LorraRaSApplication;
import com.lorrara.yinyuekestu.cache.CacheObject;
import com.lorrara.yinyuekestu.config.Keys;
import com.lorrara.yinyuekestu.dialog.UpdateAPKDialog;
import com.lorrara.yinyuekestu.model.result.SoftVersionInfo;
import com.lorrara.yinyuekestu.model.result.UpdateAPKResult;
import com.lorrara.yinyuekestu.util.FileUtils;
import com.lorrara.yinyuekestu.util.LogUtils;
import com.lorrara.yinyuekestu.util.PackageUtils;
import com.lorrara.yinyuekestu.util.ToastUtil;

import java.io.File;
import java.io.IOException;

public class UpdateAPKService {
    private final String TAG = "UpdateAPKService";
    private Dialog twoBtnDialog;
    private Dialog oneBtnDialog;
    /**
     * Set by checkVersionNum or judgeCurrVersion and read later by loadAPKFromServer from the
     * service-connection callback, so it has to outlive the dialog that triggered the download.
     */
    private String apkDownLoadUrl;
    /**
     * The application instance, not an activity, is used to start and bind the download service,
     * so those calls don't depend on the activity that showed the dialog.
     */
    private LorraRaSApplication context;

    private UpdateAPKService() {
        context = LorraRaSApplication.getInstance();
    }

    /**
     * The JVM creates instance only when getInstance first touches SingleHolder, and class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class SingleHolder {
        public static final UpdateAPKService instance = new UpdateAPKService();
    }

    public static final UpdateAPKService getInstance() {
        return SingleHolder.instance;
    }

    /**
     * Sends the channel, version name and version code to the update endpoint. Only a successful
     * response goes on to checkVersionNum; a failed connection is only logged, so even a manual
     * check shows the user nothing on failure.
     */
    public void checkAPKVersion(final String eventType, final Activity activity) {
        String channel_b = PackageUtils.getSource(context);
        // Kept as a string for the request, then parsed back to an int in checkVersionNum for the
        // numeric comparison.
        final String codeVer_b = String.valueOf(PackageUtils.getVersionCode(context));
        final String ver_b = PackageUtils.getVersionName(context);

        ComHttpApi.updateVersion(context, "音乐客学生端", channel_b, ver_b, codeVer_b, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean arg0, String arg1) {
                LogUtils.info(TAG, "checkAPKVersionis-Connection-arg0->" + arg0 + " arg1->" + arg1, 0);
            }

            @Override
            public void onFailConnection(String arg0, int arg1) {
                LogUtils.info(TAG, "checkAPKVersionon-FailConnection-arg0->" + arg0 + " arg1->" + arg1, 0);
            }

            @Override
            public void onSuccessConnection(String result) {
                LogUtils.info(TAG, "checkAPKVersionon-SuccessConnection-arg0->" + result, 0);
                checkVersionNum(result, codeVer_b, eventType, activity);
            }
        });
    }

    /**
     * A newer version means softVersionInfo.codeVer is strictly greater than the installed code.
     * With an installed code of 12, a server codeVer of 13 leads to a prompt, while 12 or 11 goes
     * to the else branch. A null parse result also lands there.
     */
    private void checkVersionNum(String result, String codeVer_b, final String eventType, final Activity activity) {
        try {
            //Step 1: 版本检测，如果有新版本，才提示下载 切记！
            SoftVersionInfo softVersionInfo = JSON.parseObject(result, SoftVersionInfo.class);
            if (softVersionInfo != null) {
                LogUtils.info(TAG, "checkVersionNum SoftVersionInfo updateDescription    " + softVersionInfo.getUpdateDescription(), 0);
                LogUtils.info(TAG, "checkVersionNum SoftVersionInfo downloadUrl  " + softVersionInfo.getDownloadUrl(), 0);
            }
            if (softVersionInfo != null && softVersionInfo.codeVer > Integer.parseInt(codeVer_b)) {//有新版本
                LogUtils.info(TAG, "checkVersionNum 有新版本", 0);
                // With a newer version but an empty URL, the method returns without any dialog or
                // toast.
                if (TextUtils.isEmpty(softVersionInfo.downloadUrl)) {
                    LogUtils.info(TAG, "checkVersionNum downloadUrl = null", 0);
                    return;
                }
                apkDownLoadUrl = softVersionInfo.getDownloadUrl();
                LogUtils.info(TAG, "checkVersionNum apkDownLoadUrl  " + apkDownLoadUrl, 0);
                //Step 2: 判断一下强制更新字段
                switch (softVersionInfo.force) {
                    // When force equals 3, the single-button dialog is shown whatever the
                    // eventType is and without checking the CacheObject flags.
                    case 3:
                        showOneBtnDialog("检测到新版本", softVersionInfo.updateDescription, softVersionInfo.downloadUrl, activity);
                        break;
                    default:
                        // For "auto" checks, the prompt appears only when no download is running
                        // and no prompt has been shown. The flag is set before showing, so a later
                        // automatic check skips the dialog while the flag stays true.
                        if ("auto".equals(eventType)) {
                            if (!CacheObject.isDownLoading && !CacheObject.isShowUpdateNote) {
                                CacheObject.isShowUpdateNote = true;
                                showTwoBtnDialog("检测到新版本", softVersionInfo.updateDescription, softVersionInfo.downloadUrl, activity);
                            }
                        } else {
                            // Any other eventType ignores isShowUpdateNote: it shows a toast while
                            // a download is running and otherwise always shows the dialog.
                            if (CacheObject.isDownLoading) {
                                ToastUtil.showMsgShort("正在更新...");
                            } else {
                                showTwoBtnDialog("检测到新版本", softVersionInfo.updateDescription, softVersionInfo.downloadUrl, activity);
                            }
                        }
                        break;
                }
            } else {
                // Only "arti" reports that the app is up to date; "auto" checks stay silent when
                // nothing is newer.
                if ("arti".equals(eventType))
                    ToastUtil.showMsgShort("当前已是最新版本");
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Reads the installed versionCode from PackageManager and compares it with
     * updateAPKResult.getVersion_id(). If the result is higher, it shows an UpdateAPKDialog wired
     * to handler with Keys.CONFIRM_UPDATE_APK and stores the result's download URL for the later
     * bind callback.
     */
    @SuppressWarnings("unused")
    private void judgeCurrVersion(UpdateAPKResult updateAPKResult, Activity activity) {
        //判断当前最新版本号，是否比当前版本高
        PackageManager packageManager = activity.getPackageManager();
        int currVersionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            currVersionCode = packageInfo.versionCode;
            LogUtils.info(TAG, "currVersionCode: " + currVersionCode, 0);
            if (updateAPKResult.getVersion_id() > currVersionCode) {

                new UpdateAPKDialog(activity, handler, "确认更新？", "取消", "确认", Keys.CONFIRM_UPDATE_APK).show();

                apkDownLoadUrl = updateAPKResult.getDownload_url();
            } else {
                ToastUtil.showMsgShort("当前已是最新版本");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //handle消息处理
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only Keys.CONFIRM_UPDATE_APK acts, by starting and binding the download service;
            // other message codes are ignored. Because the Handler is built without a Looper, it
            // uses the looper of the thread that first creates the singleton.
            switch (msg.what) {
                case Keys.CONFIRM_UPDATE_APK:
                    startLoadingService();
                    LogUtils.info(TAG, "handleMessage", 0);
                    break;

            }
        }
    };

    /**
     * The download starts only when FileUtils reports the SD card available and a URL has been
     * stored. The file goes to the target file "yinyuekestu.apk", and an IOException from locating
     * the file or starting the download is only printed.
     */
    private void loadAPKFromServer(UpdateAPKLoadingService updateAPKLoadingService) {
        //判断sdCard是否存在
        if (FileUtils.isSDAvaiable()) {
            try {
                if (null != apkDownLoadUrl) {
                    File apkSaveFile = FileUtils.getTargetFile("yinyuekestu.apk");
                    updateAPKLoadingService.startDownLoad(apkDownLoadUrl, apkSaveFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starting before binding lets the service keep running on its own, while the bind delivers
     * the binder through conn, whose callback starts the actual download.
     */
    private void startLoadingService() {
        Intent intent = new Intent(context, UpdateAPKLoadingService.class);
        startService(intent);
        bindService(intent);
    }

    private void startService(Intent intent) {
        context.startService(intent);
    }

    private void bindService(Intent intent) {
        context.bindService(intent, conn, Service.BIND_AUTO_CREATE);
    }

    private ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            LogUtils.info(TAG, "onServiceConnected被执行了", 0);
            // The cast requires the service's onBind to return an UpdateAPKIBinder for this
            // intent.
            UpdateAPKLoadingService.UpdateAPKIBinder updateAPKIBinder = (UpdateAPKLoadingService.UpdateAPKIBinder) service;
            UpdateAPKLoadingService updateAPKLoadingService = updateAPKIBinder.getService();
            loadAPKFromServer(updateAPKLoadingService);
        }
    };

    /**
     * Builds a new, non-cancelable dialog from dialog_update each call and replaces the
     * twoBtnDialog field. The left button only dismisses it; the right button dismisses it and
     * then starts the download service.
     */
    public void showTwoBtnDialog(String title, String note, String downloadUrl, final Activity act) {
        twoBtnDialog = new Dialog(act);
        twoBtnDialog.setCancelable(false);
        twoBtnDialog.setCanceledOnTouchOutside(false);

        //获取布局填充器
        LayoutInflater lf = act.getLayoutInflater();
        //填充布局，显示于Dialog中
        View myView = lf.inflate(R.layout.dialog_update, null);
        //获取填充布局中的ts
        TextView textViewTitle = (TextView) myView.findViewById(R.id.dialog_update_textview_title);
        textViewTitle.setText(title);
        TextView textViewNote = (TextView) myView.findViewById(R.id.dialog_update_textview_title_note);
        textViewNote.setText(note);

        //获取填充布局中的btn
        TextView textViewLeft = (TextView) myView.findViewById(R.id.dialog_update_textview_left);
        //设置btn添加点击监听行为
        textViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();

            }
        });

        //获取填充布局中的btn
        TextView textViewRight = (TextView) myView.findViewById(R.id.dialog_update_textview_right);
        //设置btn添加点击监听行为
        textViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                twoBtnDialog.dismiss();

                startLoadingService();
            }
        });

        // Android requires requestWindowFeature before setContentView, so these two calls must
        // stay in this order.
        twoBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        twoBtnDialog.setContentView(myView); //布局显示于Dialog中,此处要在show()以前执行

        if (twoBtnDialog.isShowing() == false) {
            twoBtnDialog.show();
        }
    }

    /**
     * Same construction as showTwoBtnDialog but from dialog_update_one, with only a right button.
     * Its click starts the download service without dismissing, so the non-cancelable dialog stays
     * on screen.
     */
    public void showOneBtnDialog(String title, String note, String downloadUrl, final Activity act) {
        oneBtnDialog = new Dialog(act);
        oneBtnDialog.setCancelable(false);
        oneBtnDialog.setCanceledOnTouchOutside(false);

        //获取布局填充器
        LayoutInflater lf = act.getLayoutInflater();
        //填充布局，显示于Dialog中
        View myView = lf.inflate(R.layout.dialog_update_one, null);
        //获取填充布局中的ts
        TextView textViewTitle = (TextView) myView.findViewById(R.id.dialog_update_textview_title);
        textViewTitle.setText(title);
        TextView textViewNote = (TextView) myView.findViewById(R.id.dialog_update_textview_title_note);
        textViewNote.setText(note);

        //获取填充布局中的btn
        TextView textViewRight = (TextView) myView.findViewById(R.id.dialog_update_textview_right);
        //设置btn添加点击监听行为
        textViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap runs startLoadingService again, which repeats both the start and the
                // bind.
                startLoadingService();
            }
        });

        oneBtnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        oneBtnDialog.setContentView(myView); //布局显示于Dialog中,此处要在show()以前执行

        if (oneBtnDialog.isShowing() == false) {
            oneBtnDialog.show();
        }
    }

}
