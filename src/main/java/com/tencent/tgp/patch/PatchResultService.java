/*
 * Handles the outcome of a patch install on an IntentService worker thread. On success it marks
 * the patch enabled, saves it together with the manifest digest for classes.dex read from
 * appInnerPath, deletes the local patch file and broadcasts patch_ready within the app. If the
 * patch differs from the one PatchManager has installed, it kills the process: at once in the main
 * process, otherwise after the next screen-off, rebroadcasting with force_kill true first. The
 * static start method packs the PatchResult into the intent that onHandleIntent reads.
 */
package com.tencent.tgp.patch;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.dalderel.nuwa.ex.PatchInfo;
import cn.dalderel.nuwa.ex.PatchLogger;
import cn.dalderel.nuwa.ex.PatchManager;
import cn.dalderel.nuwa.ex.PatchResult;
import cn.dalderel.nuwa.ex.util.FileUtil;
import cn.dalderel.nuwa.ex.util.JarUtil;
import cn.dalderel.nuwa.ex.util.ProcessUtil;
import cn.dalderel.nuwa.ex.util.SharePrefUtil;

import java.io.File;

public class PatchResultService extends IntentService {

    /**
     * Set at the start of each onHandleIntent; sendPatchReadyBroadcast uses it, so that method
     * only works after this assignment.
     */
    private Context context;

    public PatchResultService() {
        super(PatchResultService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            context = this.getApplicationContext();
            // The key matches the one start writes. A missing extra gives null, and an extra of
            // the wrong type throws, which the catch below logs.
            PatchResult result = (PatchResult) intent.getSerializableExtra("result_extra");

            if (result == null) {
                PatchLogger.debug(TAG, "patch result is null");
                return;
            }
            if (result.isSuccess && result.patchInfo != null) {
                final PatchInfo patchInfo = result.patchInfo;
                String oldDigest = JarUtil.getManifestDigest(patchInfo.appInnerPath, "classes.dex");
                synchronized (SharePrefUtil.getInstance(context)) {
                    // Set before savePatchInfo so that the stored record is marked enabled.
                    patchInfo.isEnable = true;
                }
                // The save result is only logged; the local file is deleted either way.
                boolean result2 = SharePrefUtil.getInstance(context).savePatchInfo(patchInfo, oldDigest);

                FileUtil.safeDeleteFile(new File(patchInfo.localPath));//patchInfo本地路径不要了，
                PatchLogger.info(TAG, "save patch inner path result " + result2 + ", delete local patch file");
                // This first broadcast carries force_kill false; the screen-off path sends a
                // second one with true just before killing.
                this.sendPatchReadyBroadcast(patchInfo, false);
                // An identical patch that is already installed needs no restart, so only the log
                // line runs.
                if (this.isNewPatch(result)) {
                    if (ProcessUtil.isMainProcess()) {
                        PatchLogger.info(TAG, "UI Proc is in background, just restart process");
                        // Kills immediately without checking itself whether the app is in the
                        // foreground.
                        killWhenBackground();
                    } else {
                        // 等待屏幕关闭后再Kill
                        PatchLogger.info(TAG, "patch result service wait screen to restart process");
                        // The receiver is registered on the application context, so it stays
                        // registered after this IntentService finishes.
                        new ScreenOffWaiter(getApplicationContext(), new ScreenOffWaiter.ScreenOffCallback() {
                            @Override
                            public void onScreenOff() {
                                PatchResultService.this.sendPatchReadyBroadcast(patchInfo, true);
                                killWhenBackground();
                            }
                        });
                    }
                } else {
                    PatchLogger.info(TAG, "I have already install the newly patch version!");
                }
            } else {
                PatchLogger.debug(TAG, "patch result:" + result.isSuccess + ", patchInfo" + result.patchInfo);
            }
        } catch (Throwable t) {
            // Any failure is logged and swallowed so that handling a result never crashes the
            // service.
            PatchLogger.exception(TAG, "", t);
        }
    }

    private void sendPatchReadyBroadcast(PatchInfo patchInfo, boolean forceKill) {
        Intent intent = new Intent();
        // An explicit package restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.setAction("patch_ready");
        intent.putExtra("patch_info", patchInfo);
        intent.putExtra("force_kill", forceKill);
        context.sendBroadcast(intent);
    }


    public static void start(Context context, PatchResult result) {
        // Any exception from startService is logged rather than thrown to the caller.
        try {
            Intent intent = new Intent(context, PatchResultService.class);
            intent.putExtra("result_extra", result);
            context.startService(intent);
        } catch (Throwable t) {
            PatchLogger.exception(TAG, "", t);
        }
    }

    private static final String TAG = "PatchResultService";

    public boolean isNewPatch(PatchResult result) {
        // Returns false only when a patch is installed and its PatchInfo equals the result's. With
        // nothing installed, or a null current info, the patch counts as new.
        if (PatchManager.getInstance().isInstalled()) {
            PatchInfo current = PatchManager.getInstance().getPatchInfo();
            if (current != null && current.equals(result.patchInfo)) {
                return false;
            }
        }
        return true;
    }

    private void killWhenBackground() {
        PatchLogger.info(TAG, "app is background now, i can kill quietly");
        // Ends the whole current process; nothing after this call is expected to run.
        ProcessUtil.killCurrentProcess();
    }


    /**
     * One-shot waiter: its receiver unregisters itself on the first ACTION_SCREEN_OFF and then
     * invokes the callback. Other actions are only logged.
     */
    static class ScreenOffWaiter {
        ScreenOffWaiter(Context context, final ScreenOffCallback callback) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A null intent yields an empty action, which fails the check below.
                    String action = intent == null ? "" : intent.getAction();
                    PatchLogger.info(TAG, "ScreenReceiver action " + action);
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        // Unregistered before the callback, so the callback runs at most once,
                        // even though it may kill the process.
                        context.unregisterReceiver(this);
                        if (callback != null) {
                            callback.onScreenOff();
                        }
                    }
                }
            }, filter);
        }


        interface ScreenOffCallback {
            void onScreenOff();
        }
    }
}
