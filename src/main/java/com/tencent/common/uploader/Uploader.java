/*
 * Collects form fields and files and posts them as one multipart/form-data request on a cached
 * thread pool. It tries up to retryCount + 1 times, stopping at a 2xx status. Both upload methods
 * go through start, which checks the URL and the network, copies the fields and files, and runs
 * send and read on the worker. Every callback (start, progress, result) is posted to the
 * main-thread handler, and busy is true while a worker runs.
 */
package com.tencent.common.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NetWorkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form fields and files to a URL as multipart/form-data, on a worker thread, retrying a
 * failed attempt as often as set. Listeners are called on the main thread.
 */
public class Uploader {

    private static final String TAG = "Uploader";
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public enum ErroCode {
        /** The device has no network. */
        NETWORK_NOT_VAILABLE,
        /** The request failed or the server answered with an error status. */
        NETWORK_ERROR
    }

    public enum ResultCode {
        Success,
        Failed,
        Canceled
    }

    /**
     * Hears one upload. Each callback has two names (onStart / onUploadStart ...); a listener
     * implements either, and the first hands on to the next by default.
     */
    public interface Listener {
        /**
         * A listener that overrides only the second name of a pair still hears the call;
         * overriding the first name stops the hand-on unless it calls on itself.
         */
        default void onStart() {
            onUploadStart();
        }

        default void onUploadStart() {
        }

        default void onProgress(float progress) {
            onUploadProgress(progress);
        }

        default void onUploadProgress(float progress) {
        }

        default void onSuccess(Map<String, String> headers, String response) {
            onUploadSuccess(headers, response);
        }

        default void onUploadSuccess(Map<String, String> headers, String response) {
        }

        /**
         * A failure passes through onFailure, onUploadFail, onUploadFailed and onUploadFailure in
         * turn, so overriding any one of them catches it.
         */
        default void onFailure(ErroCode code, int responseCode) {
            onUploadFail(code, responseCode);
        }

        default void onUploadFail(ErroCode code, int responseCode) {
            onUploadFailed(code, responseCode);
        }

        default void onUploadFailed(ErroCode code, int responseCode) {
            onUploadFailure(code, responseCode);
        }

        default void onUploadFailure(ErroCode code, int responseCode) {
        }
    }

    /** Hears the end of an upload: the url posted to, a message, and the reply body (null on failure). */
    public interface UploadListener {
        void onFinished(ResultCode code, String url, String msg, String result);
    }

    public static class Builder {
        public static Uploader create(Context context) {
            return new Uploader(context);
        }
    }

    public static class Factory {
        public static Uploader create(Context context) {
            return new Uploader(context);
        }
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These maps keep insertion order, so parts go into the body in the order they were added; a
     * repeated name replaces the earlier value in its old place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private String cookie;
    private String uploadUrl;
    private long timeout = 30 * 1000L;
    /**
     * This counts extra attempts after the first: 0 means one attempt, 2 means up to three.
     */
    private int retryCount;
    /**
     * volatile because the worker clears it while other threads may read it through isBusy.
     */
    private volatile boolean busy;

    Uploader(Context context) {
        this.context = context;
    }

    public void addParam(String name, String value) {
        // A null value is stored as an empty string, so the field is still written to the body.
        params.put(name, value == null ? "" : value);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setTimeout(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /** The URL that {@link #upload(String, Listener)} posts a file path to. */
    public void setUploadUrl(String url) {
        this.uploadUrl = url;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Posts the fields and files. target is the URL to post to; when it is no http(s) URL it is
     * the path of a file, sent as field "file" to the URL set with {@link #setUploadUrl}.
     */
    public void upload(String target, final Listener listener) {
        final String url;
        boolean usedPath = false;
        File replaced = null;
        if (target != null && (target.startsWith("http://") || target.startsWith("https://"))) {
            url = target;
        } else {
            url = uploadUrl;
            if (target != null) {
                usedPath = true;
                // put returns the File already under "file", if any, so it can be put back
                // afterwards.
                replaced = files.put("file", new File(target));
            }
        }
        start(url, new Callback() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(float progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public void onDone(Map<String, String> headers, String body, ErroCode error, int status) {
                if (listener == null) {
                    return;
                }
                // A null error means start saw a 2xx status; anything else goes to onFailure with
                // the last status, or -1 when none was read.
                if (error == null) {
                    listener.onSuccess(headers, body);
                } else {
                    listener.onFailure(error, status);
                }
            }
        });
        // Putting the entry back right away does not affect the request, because start copies the
        // file map before it returns.
        if (usedPath) {
            if (replaced != null) {
                files.put("file", replaced);
            } else {
                files.remove("file");
            }
        }
    }

    public void upload(final String url, final UploadListener listener) {
        start(url, new Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onDone(Map<String, String> headers, String body, ErroCode error, int status) {
                if (listener != null) {
                    // The result is only ever Success or Failed. The message is empty on success
                    // and reads like "NETWORK_ERROR 500" on failure, where the body is dropped.
                    listener.onFinished(error == null ? ResultCode.Success : ResultCode.Failed, url,
                            error == null ? "" : error + " " + status, error == null ? body : null);
                }
            }
        });
    }

    private interface Callback {
        void onStart();

        void onProgress(float progress);

        void onDone(Map<String, String> headers, String body, ErroCode error, int status);
    }

    /**
     * A null URL (NETWORK_ERROR) and no network (NETWORK_NOT_VAILABLE) are reported with status
     * -1, posted rather than called directly, and without onStart.
     */
    private void start(final String url, final Callback callback) {
        if (url == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDone(null, null, ErroCode.NETWORK_ERROR, -1);
                }
            });
            return;
        }
        if (!NetWorkHelper.isNetworkAvailable(context)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onDone(null, null, ErroCode.NETWORK_NOT_VAILABLE, -1);
                }
            });
            return;
        }
        busy = true;
        // These copies let the caller change the Uploader's fields and files at once without
        // touching the request in flight.
        final Map<String, String> fields = new LinkedHashMap<>(params);
        final Map<String, File> parts = new LinkedHashMap<>(files);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                Map<String, String> headers = null;
                String body = null;
                // Only a 2xx status ends the loop early; a 4xx/5xx reply or an IOException goes on
                // to the next attempt, and the last attempt's outcome is reported.
                for (int attempt = 0; attempt <= retryCount; attempt++) {
                    HttpURLConnection connection = null;
                    try {
                        connection = send(url, fields, parts, callback);
                        status = connection.getResponseCode();
                        // Only the first value of each header is kept, and the null key that
                        // HttpURLConnection uses for the status line is skipped.
                        headers = new HashMap<>();
                        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                            if (header.getKey() != null && !header.getValue().isEmpty()) {
                                headers.put(header.getKey(), header.getValue().get(0));
                            }
                        }
                        // Replies of 400 and up are read from the error stream; when it is null
                        // the body is empty.
                        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                        body = in == null ? "" : read(in);
                        if (status >= 200 && status < 300) {
                            break;
                        }
                    } catch (IOException e) {
                        TLog.e(TAG, "upload to " + url + " failed: " + e);
                        status = -1;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Cleared before the result is posted, so isBusy is already false when onDone
                // runs.
                busy = false;
                final boolean ok = status >= 200 && status < 300;
                final int finalStatus = status;
                final Map<String, String> finalHeaders = headers;
                final String finalBody = body;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(finalHeaders, finalBody, ok ? null : ErroCode.NETWORK_ERROR, finalStatus);
                    }
                });
            }
        });
    }

    /**
     * Opens the POST connection, writes every field and then every file, and returns with the
     * request sent but no response read. On a write error it closes the stream, disconnects and
     * rethrows, since the caller then has no connection to close.
     */
    private HttpURLConnection send(String url, Map<String, String> fields, Map<String, File> parts,
                                   final Callback callback) throws IOException {
        // Each part opens with "--" plus this marker, and the body ends with the marker followed
        // by "--".
        String boundary = "----Uploader" + System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout((int) timeout);
        connection.setReadTimeout((int) timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        // Only file sizes count, so progress ignores the field parts and part headers; with no
        // files, or only empty ones, total stays 0 and no progress is posted.
        long total = 0;
        for (File file : parts.values()) {
            total += file.length();
        }
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            for (Map.Entry<String, String> field : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
            }
            long sent = 0;
            List<Map.Entry<String, File>> fileParts = new ArrayList<>(parts.entrySet());
            for (Map.Entry<String, File> part : fileParts) {
                File file = part.getValue();
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        sent += n;
                        if (total > 0) {
                            // For files of 4096 and 12288 bytes, total is 16384; after the first
                            // file, sent is 4096 and progress is 0.25. Each read of up to 8192
                            // bytes posts one update.
                            final float progress = sent / (float) total;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(progress);
                                }
                            });
                        }
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
            throw e;
        }
        return connection;
    }

    /**
     * Reads to the end in 4096-byte chunks, decodes as UTF-8 and closes the stream even on error.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Every callback goes through the main-looper handler, so listeners run on the main thread in
     * the order posted.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
