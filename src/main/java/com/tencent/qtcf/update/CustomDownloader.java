/*
 * Downloads a URL into the public Downloads folder on an AsyncTask worker thread, shows byte
 * progress in a status-bar notification, and reports the saved path or an error to an
 * OnDownloadListener. download prepares the target file. DownloadTask2 then runs the shared
 * InnerDownloader synchronously in the background and receives its DownloadHandler callbacks
 * there. It throttles them into publishProgress and hands the final path or null back on the main
 * thread. Each download call replaces the listener and notification fields, and notifyResult
 * cancels the notification once the outcome is delivered.
 */
package com.tencent.qtcf.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.tencent.qtcf.common2.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomDownloader {

    private static final ALog.ALogger logger = new ALog.ALogger("CFUpdate", "CustomDownloader");

    /**
     * Holds no per-download state, so one static instance serves every CustomDownloader; all
     * progress and result state lives in the handler passed to each call.
     */
    private static InnerDownloader downloader = new InnerDownloader();

    private Context context;

    private OnDownloadListener listener;

    private ProgressNotification notification;

    public CustomDownloader(Context context) {
        this.context = context;
    }

    public void download(String url, String fileName, OnDownloadListener listener) {
        this.listener = listener;

        // The target is always under the shared Downloads directory; if that directory is missing
        // and cannot be created, the call ends with onError and no task is started.
        File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File targetFile = new File(parent, fileName);

        if (!parent.exists() && !parent.mkdirs()) {
            logger.error("create directory error");
            if (this.listener != null) {
                this.listener.onError(new RuntimeException("create directory error"));
            }
            return;
        }

        // An existing file of the same name is removed first; if deletion fails the download still
        // proceeds, and FileOutputStream truncates the file when it opens it.
        if (targetFile.exists()) {
            if (!targetFile.delete()) {
                logger.warn("delete exist file error");
            }
        }

        startDownload(url, targetFile.getAbsolutePath());
    }

    private void startDownload(String url, String targetFilePath) {
        // Started before the notification is assigned. AsyncTask delivers onProgressUpdate and
        // onPostExecute on the main thread, so when this runs on the main thread as AsyncTask
        // requires, those callbacks arrive after this method returns and find the notification
        // already set.
        new DownloadTask2().execute(url, targetFilePath);

        // The same id is used by showProgress and cancel, so repeated updates replace one
        // notification.
        notification = new ProgressNotification(context, 0x10000);
    }

    /**
     * Receives raw byte counts; ProgressNotification scales them to KB and treats a total of zero
     * or less, such as -1 for an unknown content length, as indeterminate.
     */
    private void updateProgress(int current, int total) {
        notification.showProgress(current, total, "升级包");
    }

    /**
     * A null path means the task's succeeded flag was false and is turned into onError; the
     * notification is cancelled in both cases, even without a listener.
     */
    private void notifyResult(String filePath) {
        if (listener != null) {
            if (filePath != null) {
                listener.onFinished(filePath);
            } else {
                listener.onError(new RuntimeException("download error"));
            }
        }

        notification.cancel();
    }

    /**
     * Bridges the blocking InnerDownloader and the UI: the DownloadHandler callbacks run on the
     * worker thread inside doInBackground and record state in these fields, and publishProgress
     * forwards counts to the main thread.
     */
    private class DownloadTask2 extends AsyncTask<String, Integer, String> implements InnerDownloader.DownloadHandler {

        private int totalSize;
        private long lastPublishTime;

        private String filePath;
        /**
         * Set by onFinished or onError before runDownload returns, so it decides whether the path
         * or null becomes the task result.
         */
        private boolean succeeded;

        public DownloadTask2() {
        }

        @Override
        protected String doInBackground(String... params) {
            return runDownload(params);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        @Override
        protected void onProgressUpdate(Integer[] params) {
            deliverProgress(params);
        }

        /**
         * params must hold the URL at index 0 and the target path at index 1; downloader.download
         * blocks until the transfer ends, and succeeded is true only if onFinished was reached.
         */
        protected String runDownload(String... params) {
            String url = params[0];
            filePath = params[1];

            downloader.download(url, filePath, this);

            return succeeded ? filePath : null;
        }

        protected void deliverResult(String filePath) {
            notifyResult(filePath);
        }

        protected void deliverProgress(Integer... params) {
            updateProgress(params[0], params[1]);
        }

        @Override
        public void onTotalSize(int size) {
            totalSize = size;
            logger.info("total size is: " + size);

            // Publishes (0, size) at once; with an unknown length getContentLength gives -1, which
            // the notification shows as an indeterminate bar.
            publishProgress(0, size);
        }

        @Override
        public void onProgress(int current) {
            // lastPublishTime starts at 0, so the first call always publishes; later counts
            // arriving within the second are dropped, so the final byte count may never reach the
            // notification before it is cancelled.
            long currentTime = System.currentTimeMillis();
            // publish at most once per second
            if (currentTime - lastPublishTime > 1000L) {
                publishProgress(current, totalSize);
                lastPublishTime = currentTime;
            }
        }

        @Override
        public void onFinished() {
            logger.info("download finished: " + totalSize);
            succeeded = true;
        }

        @Override
        public void onError(IOException e) {
            succeeded = false;
        }

    }

    /**
     * Blocking downloader with no fields: it streams the response body to a file in 8 KB chunks
     * and reports through DownloadHandler on the calling thread.
     */
    public static class InnerDownloader {

        /**
         * Any IOException, including a malformed URL or a failed connection, becomes
         * handler.onError; onFinished is called only when the whole body was read and written.
         */
        public void download(String url, String filePath, DownloadHandler handler) {
            try {
                downloadToFile(url, filePath, handler);
            } catch (IOException e) {
                handler.onError(e);
            }
        }

        private void downloadToFile(String url, String filePath, DownloadHandler handler) throws IOException {
            InputStream inputStream = null;
            int current = 0;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();

            FileOutputStream outputStream = null;
            try {
                // HttpURLConnection's getInputStream throws for error statuses such as 404, so
                // such responses go to onError before any output file is opened.
                inputStream = httpUrlConnection.getInputStream();
                outputStream = new FileOutputStream(filePath);

                handler.onTotalSize(httpUrlConnection.getContentLength());

                handler.onProgress(0);

                byte[] buffer = new byte[8192];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, count);

                    // current is an int running total of bytes written, reported after every
                    // chunk; the task decides how often to publish it.
                    current += count;
                    handler.onProgress(current);
                }
            } finally {
                // Close failures are swallowed so they cannot replace an exception from the read
                // loop or raise onError after a complete transfer.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }

                if (httpUrlConnection != null) {
                    try {
                        httpUrlConnection.disconnect();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            // Reached only when the try block finished without throwing, so an interrupted
            // transfer never reports onFinished.
            handler.onFinished();
        }

        /**
         * Calls arrive as onTotalSize, onProgress(0), one onProgress per chunk, then onFinished,
         * or onError when an IOException cuts the sequence short.
         */
        public interface DownloadHandler {
            void onFinished();
            void onTotalSize(int totalSize);
            void onError(IOException e);
            void onProgress(int current);
        }

    }
}
