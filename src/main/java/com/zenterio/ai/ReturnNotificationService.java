/*
 * Keeps an ongoing, low-importance foreground notification that reopens MainActivity when tapped
 * and offers a close action that sends a DISMISS intent back to this service. Callers use the
 * static start and stop helpers, which check and clear a process-wide running flag. onCreate
 * creates the channel before calling startForeground, so the notification has a channel on API 26
 * and later.
 */
package com.zenterio.ai;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * 返回通知前台常驻服务
 *
 *   1. 以 startForeground() 运行，显示常驻通知
 *   2. 用户可在通知面板下拉看到并点击返回 MainActivity
 */
public class ReturnNotificationService extends Service {

    private static final String TAG = "ReturnNotifSvc";
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "zenterio_return";
    private static final String CHANNEL_NAME = "系统切换";

    /**
     * Volatile so that changes made in the lifecycle callbacks are visible to start() and
     * isRunning() on other threads; as a static it resets to false whenever the process restarts.
     */
    private static volatile boolean sIsRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // A service launched through startForegroundService on API 26+ must call startForeground
        // promptly, so this runs on the first creation.
        startForeground(NOTIFICATION_ID, buildNotification());
        sIsRunning = true;
        Log.i(TAG, "Return notification service started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 关闭按钮：停止服务
        if (intent != null && "DISMISS".equals(intent.getAction())) {
            // stopSelf leads to onDestroy, which clears the flag and removes the notification;
            // START_NOT_STICKY keeps the system from recreating the service for this request.
            stopSelf();
            return START_NOT_STICKY;
        }
        // 如果服务被系统杀死后重启，重建通知保持前台状态
        startForeground(NOTIFICATION_ID, buildNotification());
        // START_STICKY: 服务被杀后系统会尝试重建
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sIsRunning = false;
        stopForeground(true);
        Log.i(TAG, "Return notification service stopped");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ====== 静态方法：管理服务生命周期 ======

    public static boolean isRunning() {
        return sIsRunning;
    }

    public static void start(Context context) {
        // Returns early only after onCreate has set the flag; until then, repeated calls each send
        // a start intent, and onStartCommand simply re-posts the same notification.
        if (sIsRunning) {
            Log.d(TAG, "Service already running, skipping start");
            return;
        }
        Intent intent = new Intent(context, ReturnNotificationService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to start return notification service", e);
        }
    }

    public static void stop(Context context) {
        // Cleared here as well as in onDestroy, so a start() call right after stop() is not
        // skipped.
        sIsRunning = false;
        Intent intent = new Intent(context, ReturnNotificationService.class);
        try {
            context.stopService(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to stop return notification service", e);
        }
    }

    // ====== 内部方法 ======

    private void createNotificationChannel() {
        // NotificationChannel exists only on API 26+; older versions rely on the builder's
        // PRIORITY_LOW instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW  // 低优先级，不弹浮窗也不发声
            );
            channel.setDescription("系统切换导航：点击返回考试智慧星AI老师");
            channel.setShowBadge(false);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    private Notification buildNotification() {
        Intent openIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the launch comes from a notification rather than an activity;
        // CLEAR_TOP finishes any activities above an existing MainActivity in its task.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(
                this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // 关闭按钮
        Intent dismissIntent = new Intent(this, ReturnNotificationService.class);
        dismissIntent.setAction("DISMISS");
        // The DISMISS action set above is the string onStartCommand compares against;
        // FLAG_IMMUTABLE is required for apps targeting API 31+.
        PendingIntent dismissPending = PendingIntent.getService(
                this, 1, dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // setOngoing stops the user from swiping the notification away, so the close action is the
        // way to remove it.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("考试智慧星AI老师")
                .setContentText("点击返回考试智慧星")
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "关闭", dismissPending)
                .build();
    }
}
