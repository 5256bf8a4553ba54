/*
 * Runs a patch install and then ends its hosting process. onHandleIntent reads the PatchInfo
 * extra, promotes the service to the foreground, runs PreInstallPatchTask.installPatch
 * synchronously and passes the PatchResult to PatchResultService. On API 18 and later it also
 * starts InnerService, which takes the foreground with the same notification id and then stops at
 * once. onDestroy kills the current process once the intent has been handled.
 */
package com.tencent.tgp.patch;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.tencent.qt.sns.R;

import cn.dalderel.nuwa.ex.PatchInfo;
import cn.dalderel.nuwa.ex.PatchLogger;
import cn.dalderel.nuwa.ex.PatchResult;
import cn.dalderel.nuwa.ex.PreInstallPatchTask;
import cn.dalderel.nuwa.ex.util.ProcessUtil;

public class PatchService extends IntentService {

    private static final String TAG = "patch.PatchOdexService";

    public PatchService() {
        super(PatchService.class.getSimpleName());
    }

    /**
     * Used by both PatchService and InnerService, so both foreground notifications share one id.
     * InnerService's stopForeground(true) therefore removes the notification posted under this id.
     */
    private static int notificationId = 20861;

    @Override
    protected void onHandleIntent(Intent intent) {
        PatchInfo patchInfo = (PatchInfo) intent.getSerializableExtra("patch_info");
        PatchLogger.info(TAG, "receive odex request, patchInfo:" + patchInfo);
        // Without patch info nothing is installed; the service still stops, and onDestroy still
        // kills the process.
        if (patchInfo == null) return;
        // Raised before the install, so the process is in the foreground for the whole blocking
        // installPatch call.
        raisePriority();
        PreInstallPatchTask task = new PreInstallPatchTask(getApplicationContext(), patchInfo);
        PatchResult result = task.installPatch();
        // Hands the result to PatchResultService through startService; once this method returns,
        // the service stops and onDestroy kills the process.
        PatchResultService.start(getApplicationContext(), result);
    }


    /**
     * Shared by both services, so their foreground notifications have the same title, text and
     * launcher icon.
     */
    private static Notification createNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("掌上王者荣耀");
        builder.setContentText("正在修复程序问题，提高使用体验");
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
        return builder.build();
    }

    private void raisePriority() {
        PatchLogger.info(TAG, "try to increase patch process priority");
        try {
            Notification notification;
            // Both branches post the same foreground notification; only on API 18 and later is
            // InnerService started as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                notification = createNotification(getApplicationContext());
                startForeground(notificationId, notification);
            } else {
                notification = createNotification(getApplicationContext());
                startForeground(notificationId, notification);
                Intent intent = new Intent(this, InnerService.class);
                startService(intent);
            }
        } catch (Throwable t) {
            // A failure to go foreground is only logged, and the install continues at normal
            // priority.
            PatchLogger.info(TAG, "try to increase patch process priority error:" + t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PatchLogger.info(TAG, "destroy, job is done. kill patch process");
        // Kills the process after the single intent has been handled, including anything else
        // running in that process.
        ProcessUtil.killCurrentProcess();
    }

    /**
     * Takes the foreground under the shared id in onCreate, then calls stopSelf right away, so it
     * lives only briefly.
     */
    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so the service cannot be bound; it is only started.
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            try {
                Notification notification = createNotification(getApplicationContext());
                startForeground(notificationId, notification);
            } catch (Throwable t) {
                PatchLogger.exception(TAG, "InnerService set service for push exception:%s.", t);
            }
            stopSelf();
        }

        @Override
        public void onDestroy() {
            // The argument true also removes the notification shown under the shared id.
            stopForeground(true);
            super.onDestroy();
        }
    }
}
