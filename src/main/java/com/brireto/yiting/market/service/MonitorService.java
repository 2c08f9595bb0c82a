/*
 * Runs as a foreground service that polls the foreground app about every 779 ms on a main-thread
 * Handler. While the preference switch is on, it brings StartActivity to the front and shows a
 * toast when CacheDataManager reports that package as monitored. onCreate posts the notification
 * and starts the polling loop, onStartCommand schedules an extra check, and onDestroy removes the
 * notification and stops the loop. A static flag, shared with the Handler, decides whether each
 * check queues the next one.
 */
package com.brireto.yiting.market.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.brireto.yiting.market.R;
import com.brireto.yiting.market.StartActivity;
import com.brireto.yiting.market.util.CacheDataManager;
import com.brireto.yiting.market.util.PreferencesUtils;
import com.brireto.yiting.market.util.SystemUtils;

/**
 * 监控选中应用
 */

public class MonitorService extends Service {

    /**
     * Used both to create the channel and in the builder; on O and above the two must match or the
     * notification has no channel.
     */
    private static final String CHANNEL_ONE_ID = "service";
    /**
     * The same id is passed to startForeground and to cancel in onDestroy.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Static, so it is shared by all instances; clearing it lets the check that is already running
     * finish without queuing another.
     */
    private static boolean mLimitFlag = true;

    @Override
    @SuppressLint("WrongConstant")
    public void onDestroy() {
        super.onDestroy();

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }

        // Below O only the cancel above removes the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        // Without this, the Handler would keep requeuing checks after the service is gone, because
        // the static flag would still be set.
        stopListenLimitApp();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run first: after startForegroundService on O and above, the service has to call
        // startForeground shortly or the system stops it.
        startForeService();
        startListenLimitApp();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Drops any pending 110 message, so repeated starts collapse into one check; for example,
        // three starts 200 ms apart give a single check about 1 s after the last one.
        mHandler.removeMessages(110);
        mHandler.sendEmptyMessageDelayed(110, 1_000);
        // The system restarts the service after killing it, and onCreate then restarts polling.
        return START_STICKY;
    }

    private void startForeService() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance, but with sound and vibration turned off and the content hidden on
            // the lock screen.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, "MonitorService", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationChannel.setDescription("益听伴读机通知");
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setName("益听伴读机通知");
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

            notification = new NotificationCompat.Builder(this)
                    .setChannelId(CHANNEL_ONE_ID)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name))
                    .build();
        }

        // Plain assignment replaces the builder's flags, then ongoing, no-clear and foreground are
        // ORed in so the user cannot dismiss the notification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * 轮询检查app是否需要限制使用
     */
    private Runnable mLimitAppRunnable = new Runnable() {
        @Override
        public void run() {
            // Returns before reading the foreground app, but the Handler still requeues, so
            // polling continues while the switch is off.
            if (!PreferencesUtils.INSTANCE.getMAppAuthoritySwitch()) return;


            String topAppName = SystemUtils.getRunningPackageNameOver21();
            // An empty name, this app, system UI, the framework and the listed launcher and
            // installer packages never trigger a block.
            if (!topAppName.isEmpty() && !topAppName.equals(getPackageName())
                    && !topAppName.equals("com.android.systemui")
                    && !topAppName.equals("android")
                    && !topAppName.equals("com.miui.home") && !topAppName.equals("com.miui.packageinstaller")
                    && !topAppName.equals("com.android.packageinstaller")
                    && !topAppName.equals("com.huawei.android.launcher")
                    && !topAppName.equals("com.huawei.android.internal.app")
            ) {
                if (CacheDataManager.Companion.checkMonitorOpen(MonitorService.this, topAppName)) {
                    Intent startActivityIntent = new Intent(MonitorService.this, StartActivity.class);
                    // Starting an activity from a Service context needs NEW_TASK.
                    startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startActivityIntent);
                    Toast.makeText(MonitorService.this, "禁止该应用打开", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLimitAppRunnable.run();
            // msg.what is ignored, so every message, including 110 from onStartCommand, runs a
            // check and, while the flag is set, queues another 0x30b message 779 ms later.
            if (mLimitFlag) mHandler.sendEmptyMessageDelayed(0x30b, 779);
        }
    };

    private void startListenLimitApp() {
        // Set before posting so the first handled message keeps the loop going.
        mLimitFlag = true;


        if (mHandler != null) {
            // Remove, then post, so the loop is never queued twice from here; the first poll comes
            // about 1558 ms after creation.
            mHandler.removeMessages(0x30b);
            mHandler.sendEmptyMessageDelayed(0x30b, 1558);
        }
    }

    private void stopListenLimitApp() {
        mLimitFlag = false;
        if (mHandler != null) mHandler.removeMessages(0x30b);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only, never bound.
        return null;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MonitorService.class);
        // On O and above a background start needs startForegroundService, which pairs with
        // startForeground in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
