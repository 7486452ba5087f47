/*
 * Downloads a new APK on a background thread and reports it through one status-bar notification.
 * onStartCommand reads the extras, picks the target file on external storage, posts a notification
 * with a custom progress layout and starts an UpdateRunnable with the URL and updateHandler.
 * updateHandler then handles progress, completion and failure messages, rewriting that same
 * notification each time. The static isRunning flag lets other code tell whether a download is
 * under way.
 */
package com.sd.soundapp.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sd.common.Constant;
import com.sd.soundapp.R;
import com.sd.soundapp.activity.MainActivity;
import com.sd.soundapp.recycle.activities.MainRecycleActivity;

import java.io.File;

/**
 * 应用新版本升级下载服务
 *
 */
public class UpdateService extends Service implements Constant.UpdateConstant {

    private static final String TAG = "UpdateService";

    /**
     * Static, so it is shared by every instance and readable without a reference to the service;
     * set true just before the download thread starts, cleared on completion, failure or an
     * unknown message.
     */
    public static boolean isRunning = false; // 是否正在下载标志
    /**
     * 通知标题
     */
    private int titleId = 0;

    /**
     * 当前最新版本apk Path
     */
    private String updateApkPath = "";

    /**
     * 更新apk保存的文件
     */
    private File updateDir = null;
    private File updateFile = null;
    /**
     * 通知管理
     */
    private NotificationManager updateNotificationManager = null;
    /**
     * 通知
     */
    private Notification updateNotification = null;
    /**
     * 通知跳转Intent
     */
    private Intent updateIntent = null;
    /**
     * 通知跳转 PendingIntent
     */
    private PendingIntent updatePendingIntent = null;

    /**
     * Chooses the activity the notification opens during the download: MainRecycleActivity when
     * true, MainActivity otherwise.
     */
    boolean isRecycle = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand 1");
        if (intent == null) { // 服务被系统重启时没有intent
            return super.onStartCommand(intent, flags, startId);
        }
        titleId = intent.getIntExtra("titleId", 0);
        updateApkPath = intent.getStringExtra("updateApkPath");
        isRecycle = intent.getBooleanExtra("isRecycle", false);
        // A download starts only when the URL contains ".apk" anywhere; otherwise the method
        // returns without posting a notification or touching isRunning.
        if (!updateApkPath.contains(".apk")) {
            Log.e(TAG, "updateApkPath is not correct apk url");
            return super.onStartCommand(intent, flags, startId);
        }
        Log.i(TAG, "onStartCommand 2");
        // 创建文件
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {
            // The target is the fixed path soundApp/soundApp.apk under external storage; when
            // storage is not mounted, updateDir and updateFile keep their previous values.
            updateDir = new File(Environment.getExternalStorageDirectory(),
                    "soundApp");
            updateFile = new File(updateDir.getPath(), "soundApp.apk");
        }
        Log.i(TAG, "onStartCommand 3");
        this.updateNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        this.updateNotification = new Notification();
        Log.i(TAG, "onStartCommand 4");
        if (isRecycle) {
            this.updateIntent = new Intent(this, MainRecycleActivity.class);
        } else {
            this.updateIntent = new Intent(this, MainActivity.class);
        }
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
                0);
        this.updateNotification.icon = R.drawable.ic_launcher;
        this.updateNotification.tickerText = "开始下载";
        this.updateNotification.contentIntent = updatePendingIntent;
        this.updateNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.update_notification_layout);
        // Every notify call in this service uses id 0, so each change replaces this one
        // notification instead of adding another.
        this.updateNotificationManager.notify(0, updateNotification);
        // 开启一个新的线程下载
        isRunning = true;
        // The handler is passed in so the worker can post messages back; isRunning is set first,
        // so it is already true once the thread runs.
        new Thread(new UpdateRunnable(updateHandler, updateApkPath)).start();// 这个是下载的重点，是下载的过程

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载消息类型，下载完成后点击通知安装。
     */
    private static final int DOWNLOAD_COMPLETE = 1;
    private static final int DOWNLOAD_FAIL = 2;
    /**
     * Progress message; the handler reads arg1 as a percentage against a progress bar maximum of
     * 100.
     */
    private static final int DOWNLOAD_UPDATE = 0;
    /**
     * 处理下载进度、完成与失败消息
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {

        // The handler is built without a Looper during service construction, so it runs on the
        // main thread, where notifications and toasts can be updated.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE: // 下载完成
                    // 点击安装PendingIntent
                    Uri uri = Uri.fromFile(updateFile);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(uri,
                            "application/vnd.android.package-archive");
                    // Points the notification at an install intent: ACTION_VIEW on the downloaded
                    // file with the APK MIME type lets the system installer open it.
                    updatePendingIntent = PendingIntent.getActivity(
                            UpdateService.this, 0, installIntent, 0);

                    // Assigned rather than OR-ed, so only the default sound is set.
                    updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒
                    updateNotification.setLatestEventInfo(UpdateService.this,
                            getResources().getString(R.string.app_name),
                            "下载完成,点击安装。", updatePendingIntent);
                    updateNotificationManager
                            .notify(0, updateNotification);
                    Toast.makeText(getApplicationContext(), "最新apk下载完成,点击安装。",
                            Toast.LENGTH_SHORT).show();
                    // Only this branch and the default one stop the service; stopSelf does not
                    // return early, so isRunning is still cleared next.
                    stopSelf();// 停掉服务自身
                    isRunning = false;
                    break;

                // Keeps the PendingIntent from the start, so tapping the failure notice opens the
                // main activity; the service is not stopped here.
                case DOWNLOAD_FAIL:
                    // 下载失败
                    updateNotification.setLatestEventInfo(UpdateService.this,
                            getResources().getString(R.string.app_name),
                            "下载失败,请重新下载。", updatePendingIntent);
                    updateNotificationManager
                            .notify(0, updateNotification);
                    Toast.makeText(getApplicationContext(), "apk下载失败,请重新下载",
                            Toast.LENGTH_SHORT).show();
                    isRunning = false;
                    break;

                case DOWNLOAD_UPDATE: // 下载中
                    Log.i(TAG, "msg.arg1=" + msg.arg1);
                    // Example: arg1 = 42 sets the text to 42% and the bar to 42 of 100.
                    updateNotification.contentView.setTextViewText(
                            R.id.pragress_rate_textview, msg.arg1 + "%");
                    updateNotification.contentView.setProgressBar(
                            R.id.update_progressbar, 100, msg.arg1, false);
                    updateNotificationManager.notify(0, updateNotification);
                    isRunning = true;
                    break;

                // Any other code clears the download flag and stops the service.
                default:
                    isRunning = false;
                    stopSelf();// 停掉服务自身
                    break;
            }
        }

    };

}
