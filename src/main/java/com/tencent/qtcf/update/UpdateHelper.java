/*
 * Drives one update cycle: query the update info for a uin, download the package, optionally
 * verify its MD5, then report it ready. The querying, downloading and packageReady flags gate each
 * step. A query is refused while downloading, downloading stays set through the checksum step, and
 * every query result clears packageReady. All outcomes go to the single OnUpdateListener set with
 * setListener, and callbacks from the querier, downloader and checker re-enter through the private
 * on* methods.
 */
package com.tencent.qtcf.update;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.GeneralListener;

import java.io.File;

/**
 * 更新助手，对外提供更新能力，
 * 包括检查更新、下载完成更新包、校验文件
 */

public class UpdateHelper {

    private static final ALog.ALogger logger = new ALog.ALogger("CFUpdate", "UpdateHelper");

    public enum UpdateError {
        QUERY_ERROR,
        DOWNLOAD_ERROR,
        DOWNLOAD_LACK_INFO,
        DOWNLOAD_FILE_DAMAGED,
        DOWNLOAD_CHECKSUM_WRONG,
        QUERY_ENCOUNTER_DOWNLOAD,
        DOWNLOAD_BUSY,
    }

    public interface OnUpdateListener {
        void onUpdateInfo(boolean hasNewVersion, boolean needForce, String releaseNote);
        void onError(UpdateError error);
        void onPackagePrepared(String filePath);
    }

    public static class UpdateInfo {
        public boolean updateStrategy;
        public boolean updateStatus;
        public String description;
        public String url;
        public String fileName;
        /**
         * Package-private so UpdateQuerier can fill it in; toString leaves it and fileName out.
         */
        String md5;

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "updateStrategy=" + updateStrategy +
                    ", updateStatus=" + updateStatus +
                    ", description='" + description + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    private Context context;
    private CustomDownloader downloader;
    private UpdateQuerier querier;
    private FileChecker fileChecker;

    private long uin;
    private boolean querying;
    private boolean downloading;

    private UpdateInfo updateInfo;

    private OnUpdateListener listener;

    private boolean checkIntegrity;
    private boolean packageReady;
    private String packagePath;

    public UpdateHelper(Context context) {
        this.context = context;
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public void setCheckIntegrity(boolean checkIntegrity) {
        this.checkIntegrity = checkIntegrity;
    }

    /**
     * These accessors return false or null until a query has delivered info, and then reflect
     * whatever the latest query returned.
     */
    public boolean hasUpdate() {
        return (updateInfo != null) ? updateInfo.updateStatus : false;
    }

    public boolean isForceUpdate() {
        return (updateInfo != null) ? updateInfo.updateStrategy : false;
    }

    public String getReleaseNote() {
        return (updateInfo != null) ? updateInfo.description : null;
    }

    public boolean isPackageReady() {
        return packageReady;
    }

    /**
     * packagePath is assigned before the checksum finishes, so it is only exposed once
     * packageReady is set.
     */
    public String getPackagePath() {
        return packageReady ? packagePath : null;
    }

    public void queryUpdate(long uin) {
        // A concurrent query is dropped without any listener callback, while a running download is
        // reported as QUERY_ENCOUNTER_DOWNLOAD.
        if (querying) {
            logger.warn("query is already in process");
            return;
        }

        if (downloading) {
            logger.warn("download already in process");
            notifyError(UpdateError.QUERY_ENCOUNTER_DOWNLOAD);
            return;
        }

        // The uin is stored before validation, so a rejected value of zero or less still replaces
        // the previous one.
        this.uin = uin;
        if (this.uin <= 0) {
            logger.error("uin is invalid");
            notifyError(UpdateError.QUERY_ERROR);
            return;
        }

        requestUpdateInfo(this.uin);
    }

    public void downloadPackage() {
        if (!hasUpdateInfo()) {
            logger.error("have not update info, can't start download");
            notifyError(UpdateError.DOWNLOAD_LACK_INFO);
            return;
        }

        if (downloading) {
            logger.warn("download is already in process");
            return;
        }

        // A ready package is handed back again through onPackagePrepared rather than downloaded a
        // second time.
        if (packageReady) {
            logger.info("already has integated package while receive download request");
            notifyPackagePrepared(getPackagePath());
            return;
        }

        startDownload(updateInfo.url, updateInfo.fileName);
    }

    private void requestUpdateInfo(long uin) {
        querying = true;
        // querying is cleared only inside the callback, so it stays true, and blocks later
        // queries, until the querier answers.
        getQuerier().queryUpdateInfo(uin, new UpdateQuerier.OnQueryListener() {
            @Override
            public void onQueried(UpdateInfo info) {
                querying = false;

                onUpdateInfoReceived(info);
            }
        });
    }

    private void startDownload(String url, String fileName) {
        downloading = true;
        logger.info("start download package, url=" + url + ", fileName=" + fileName);
        // The saved file is always named cfapp.apk in the downloads folder; the fileName argument
        // only appears in the log. Both listener paths lead to onDownloadFinished, with null
        // marking failure.
        getDownloader().download(url, "cfapp.apk", new OnDownloadListener() {
            @Override
            public void onFinished(String filePath) {
                logger.info("onDownloadFinished, filePath=" + filePath);
                onDownloadFinished(filePath);
            }

            @Override
            public void onError(Exception e) {
                logger.error("onDownloadError, e=" + e);
                onDownloadFinished(null);
            }
        });
    }

    private void onUpdateInfoReceived(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;

        // Any query result, including a failed one, invalidates a package prepared earlier; a null
        // result also clears updateInfo, so a later downloadPackage fails with DOWNLOAD_LACK_INFO.
        packageReady = false;

        if (this.updateInfo == null) {
            logger.error("query error");
            notifyError(UpdateError.QUERY_ERROR);
            return;
        }

        this.updateInfo = updateInfo;
        notifyUpdateInfo(this.updateInfo.updateStatus, this.updateInfo.updateStrategy, this.updateInfo.description);
    }

    private void onDownloadFinished(String filePath) {
        downloading = false;

        // A null or empty path is reported as DOWNLOAD_ERROR and a path that no longer exists as
        // DOWNLOAD_FILE_DAMAGED; in both cases downloading has already been cleared.
        if (TextUtils.isEmpty(filePath) || updateInfo == null) {
            logger.error("download error");
            notifyError(UpdateError.DOWNLOAD_ERROR);
            return;
        }

        if (!new File(filePath).exists()) {
            logger.error("file no exist error");
            notifyError(UpdateError.DOWNLOAD_FILE_DAMAGED);
            return;
        }

        this.packagePath = filePath;

        if (checkIntegrity) {
            // downloading is set again so queries and downloads stay blocked until
            // onChecksumResult clears it.
            downloading = true;
            checkIntegrity(updateInfo.md5, this.packagePath);
        } else {
            this.packageReady = true;

            logger.info("don't need check integation, means package prepared!");
            notifyPackagePrepared(this.packagePath);
        }
    }

    private void checkIntegrity(String expectMd5, String actualFilePath) {
        logger.info("checkIntegated: expect md5: " + expectMd5);

        // A missing expected digest counts as a checksum failure, not a pass.
        if (TextUtils.isEmpty(expectMd5)) {
            logger.info("empty md5: " + expectMd5);
            onChecksumResult(false);
            return;
        }

        // special value that skips the checksum verification
        if ("666666+88888888".equals(expectMd5)) {
            logger.warn("Cautious: you are using god md5!");
            onChecksumResult(true);
            return;
        }

        // FileChecker reports on the main thread after hashing in the background, or at once with
        // false when the file is gone.
        getFileChecker().checkFile(expectMd5, actualFilePath, new GeneralListener<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                logger.info("checksum result=" + result);
                onChecksumResult(result);
            }
        });
    }

    private void onChecksumResult(Boolean result) {
        // Clears the busy flag set in onDownloadFinished; only a true result marks the package
        // ready and reports its path.
        downloading = false;

        if (!result) {
            logger.error("checksum error");
            notifyError(UpdateError.DOWNLOAD_CHECKSUM_WRONG);
            return;
        }

        this.packageReady = true;
        notifyPackagePrepared(this.packagePath);
    }

    /**
     * Helpers are created lazily on first use and reused for the lifetime of this object.
     */
    private FileChecker getFileChecker() {
        if (fileChecker == null) {
            fileChecker = new FileChecker();
        }

        return fileChecker;
    }

    private CustomDownloader getDownloader() {
        if (downloader == null) {
            downloader = new CustomDownloader(context);
        }

        return downloader;
    }

    private UpdateQuerier getQuerier() {
        if (querier == null) {
            querier = new UpdateQuerier(context);
        }

        return querier;
    }

    private boolean hasUpdateInfo() {
        return updateInfo != null;
    }

    private void notifyUpdateInfo(boolean status, boolean strategy, String description) {
        if (listener != null) {
            listener.onUpdateInfo(status, strategy, description);
        }
    }

    private void notifyPackagePrepared(String filePath) {
        if (listener != null) {
            listener.onPackagePrepared(filePath);
        }
    }

    private void notifyError(UpdateError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

}
