/*
 * Throttles, zips and uploads one log file tagged with a numeric id. start validates its
 * arguments, stores context, id and path in fields, and, unless forced, asks shouldUpload, which
 * reads and writes per-id timestamps in the default SharedPreferences. When allowed, an UploadTask
 * is queued at low priority on TaskConsumer, and on that thread packLogs zips the file and renames
 * the archive after the id. uploadFile then posts the archive and deletes it on success. The task
 * reads the fields when it runs, so a later start call on the same instance can change what it
 * uploads.
 */
package com.tencent.common.uploadLog;

import android.content.Context;
import android.preference.PreferenceManager;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.uploader.Uploader;
import com.tencent.qt.alg.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class UploadLogFile {
    private Context context;

    private long uploadId = 0;
    private String logPath = "";
    private boolean forceUpload = false;

    public UploadLogFile(boolean forceUpload) {
        this.forceUpload = forceUpload;
    }

    public UploadLogFile() {
        this(false);
    }


    /**
     * @param preName        含有"uploadId_"时35分钟内最多上传一次;
     *                       含有uploadId时12小时内最多上传一次;否则不上传(forceUpload除外)
     * @param zipLogfullPath 上传日志的绝对路径
     */
    public void start(Context context, long uploadId, String preName, String zipLogfullPath) {
        // A zero id or an empty path ends the call silently, so nothing is stored or queued.
        if (context == null || uploadId == 0 || zipLogfullPath == null || zipLogfullPath.length() == 0) {
            return;
        }
        this.context = context;
        this.uploadId = uploadId;
        this.logPath = zipLogfullPath;
        // forceUpload skips shouldUpload, so no timestamp is read or written.
        if (this.forceUpload || shouldUpload(preName)) {
            TaskConsumer.getInstance().executeLowPriority(new UploadTask());
        }
    }


    private boolean shouldUpload(String uploadLogTime) {
        if (uploadLogTime == null) {
            return false;
        }
        boolean canUpload = false;
        long currentTime = System.currentTimeMillis();

        // For id 42 the marker is "42_". A preName such as "42_crash" takes the 35-minute branch,
        // while "log42" falls through to the 12-hour branch.
        String backName = uploadId + "_";

        if (uploadLogTime.contains(backName)) {
            String backTimeName = backName + "back_UploadLogTime";
            long lastBackTime = getPrefLong(context, backTimeName, 0);
            // 35 * 60 * 1000 = 2,100,000 ms. A stored time of 0, meaning no earlier upload, passes
            // this check.
            long backActionOffset = 35 * 60 * 1000;// 35分钟最多一次
            // The time is saved only when the upload is allowed, so rejected calls do not push the
            // window forward.
            if (currentTime - lastBackTime > backActionOffset) {
                setPrefLong(context, backTimeName, currentTime);
                return true;
            }
            return false;
        }

        String accName = uploadId + "_";
        String idUploadTime = accName + "UploadLogTime";
        long lastUploadTime = getPrefLong(context, idUploadTime, 0);
        long offest = 60 * 60 * 12 * 1000;
        // This is reached only for names without the id prefix. 12 h is 43,200,000 ms.
        // Any preName containing the id digits qualifies.
        if (currentTime - lastUploadTime > offest) {
            // A preName without the id digits returns false here and leaves the stored time
            // unchanged.
            if (uploadLogTime.contains("" + uploadId)) {
                setPrefLong(context, idUploadTime, currentTime);
                canUpload = true;
            }
        }

        return canUpload;
    }

    public long getPrefLong(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }

    public void setPrefLong(Context context, String key, long value) {
        // commit() writes synchronously, so the new timestamp is stored before start queues the
        // task.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    private class UploadTask implements Runnable {

        @Override
        public void run() {
            // Any exception from zipping or from starting the upload is only logged, and the task
            // makes no second attempt.
            try {
                String zipPath = packLogs();
                uploadFile(context, zipPath);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    }


    private String packLogs() throws IOException {
        String res;

        File file = new File(logPath);

        String zipPathTemp;
        String zipPath;

        String uid = "Android_" + uploadId;
        ZipUtils.zip(file);

        // The archive path is the source name plus ".zip". For example, "/logs/app.log" gives
        // "/logs/app.log.zip", which is then renamed to "/logs/Android_42.zip".
        zipPathTemp = file.getParent() + File.separator + file.getName() + ".zip";
        zipPath = file.getParent() + File.separator + uid;
        zipPath += ".zip";

        File zipFileTemp = new File(zipPathTemp);
        File zipFile = new File(zipPath);

        // The id-named path is returned when the temp zip is missing, when the target already
        // exists (it is not replaced), or when the rename succeeds. The temp path is returned only
        // when an existing temp zip fails to rename.
        if (!zipFileTemp.exists() || zipFile.exists() || zipFileTemp.renameTo(zipFile)) {
            res = zipPath;
        } else {
            res = zipPathTemp;
        }
        return res;
    }


    private void uploadFile(Context ctx, final String filePath) {
        String url = "http://appupload.example/t.php";
        url = AppConfig.resolveUrl(url);
        final File file = new File(filePath);
        Uploader uploader = Uploader.Builder.create(ctx);

        // The server receives the package name with "_android" appended, the id, and the archive
        // under the field "userfile".
        uploader.addParam("app", ctx.getPackageName() + "_android");
        uploader.addParam("id", String.valueOf(uploadId));
        uploader.addFile("userfile", file);
        TLog.i("UploadLog", "AndroidUploadPrepared:%s,file size:%d", filePath, file.length());
        uploader.upload(url, new Uploader.Listener() {
            @Override
            public void onProgress(float progress) {
                TLog.d("UploadLog", "AndroidUploadChange:%f.", progress);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Uploader.ErroCode errorCode, int responseCode) {
                TLog.d("UploadLog", "AndroidUploadFail:" + responseCode + errorCode);
            }

            @Override
            public void onSuccess(Map<String, String> allhead, String body) {
                // The archive is deleted only on success, so after a failure it stays on disk.
                boolean del = file.delete();
                TLog.d("UploadLog", "AndroidUploadSuccess deleted?" + del);
            }
        });

    }


}
