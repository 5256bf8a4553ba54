/*
 * Each instance downloads one URL. start() calls onStartDownload on the caller's thread, then a
 * shared thread pool runs fetch(), which checks connectivity, calls request() and maps the outcome
 * to a ResultCode. On success the text is written to the cache file when cacheEnabled; on any
 * failure with useCache a stored copy replaces the result as FROM_LOCAL. Cookies, cache key, gzip
 * and charset are plain fields read later by the worker, so they are meant to be set before a
 * download starts.
 */
package com.tencent.wegame.common.downloader;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NetWorkHelper;
import com.tencent.qt.alg.crypt.MD5;
import com.tencent.wegame.common.context.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * {@link Downloader} over HttpURLConnection. Callbacks come on the worker thread, except
 * onStartDownload, which comes on the caller's. Stored replies are files in the app's cache
 * folder, named by the MD5 of the cache key.
 */
public class DefaultDownloader implements Downloader {

    private static final String TAG = "WGDownloader";
    /**
     * Used for both connect and read; exceeding either ends as TIMEOUT.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * Unbounded cached pool shared by all downloaders; idle threads are reused and new ones made
     * as needed.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    /**
     * useCache governs reading the stored copy on failure and cacheEnabled governs writing on
     * success; they are independent.
     */
    private final boolean useCache;
    private final boolean cacheEnabled;
    private String cookies;
    private String cacheKey;
    private boolean gzipTransfer;
    private String charset;

    public DefaultDownloader(String url, boolean useCache, boolean cacheEnabled) {
        this.url = url;
        this.useCache = useCache;
        this.cacheEnabled = cacheEnabled;
    }

    /** Asks the server for a gzip-compressed reply. */
    public void setGzipTransfer(boolean gzip) {
        gzipTransfer = gzip;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    @Override
    public void setCacheKey(String key) {
        this.cacheKey = key;
    }

    @Override
    public void downloadAsText(Callback<String> callback, String charset) {
        // The charset stays on the instance, so a later POST on the same downloader decodes with
        // it too; otherwise UTF-8 is used.
        this.charset = charset;
        start(callback, null);
    }

    @Override
    public void downloadTextPost(Callback<String> callback, String body) {
        // Null becomes "" so that a non-null postBody always means POST and null is left to mean
        // GET.
        start(callback, body == null ? "" : body);
    }

    private void start(final Callback<String> callback, final String postBody) {
        if (callback != null) {
            callback.onStartDownload(url);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetch(callback, postBody);
            }
        });
    }

    private void fetch(Callback<String> callback, String postBody) {
        Context context = ContextHolder.getApplicationContext();
        ResultCode code;
        String text = null;
        // Without an application context the connectivity check is skipped and the request is
        // attempted.
        if (context != null && !NetWorkHelper.isNetworkAvailable(context)) {
            code = ResultCode.NO_NET;
        } else {
            try {
                text = request(callback, postBody);
                code = ResultCode.SUCCESS;
            } catch (SocketTimeoutException e) {
                code = ResultCode.TIMEOUT;
            } catch (IOException e) {
                // Also covers the non-2xx status and charset errors raised by request().
                TLog.e(TAG, "download " + url + " failed: " + e);
                code = ResultCode.ERROR;
            }
        }
        // Only a successful reply is stored; on TIMEOUT, NO_NET or ERROR with no stored copy the
        // original code goes out with null text.
        if (code == ResultCode.SUCCESS) {
            if (cacheEnabled) {
                store(text);
            }
        } else if (useCache) {
            String stored = load();
            if (stored != null) {
                code = ResultCode.FROM_LOCAL;
                text = stored;
            }
        }
        if (callback != null) {
            callback.onDownloadFinished(url, code, text);
        }
    }

    private String request(Callback<String> callback, String postBody) throws IOException {
        // A malformed URL throws MalformedURLException, an IOException, so it ends as ERROR.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        if (gzipTransfer) {
            connection.setRequestProperty("Accept-Encoding", "gzip");
        }
        if (postBody != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // The body is declared JSON in UTF-8, matching the bytes written below.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        int status;
        try {
            if (postBody != null) {
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(postBody.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            status = connection.getResponseCode();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        // Any status outside 200 to 299, such as 304 or 404, fails as ERROR and is not cached.
        if (status < 200 || status >= 300) {
            connection.disconnect();
            throw new IOException("HTTP " + status);
        }
        InputStream in = connection.getInputStream();
        // Decompresses whenever the server declares gzip, whether or not gzip was asked for.
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        // -1 when the server gives no length, which turns progress reports off.
        int length = connection.getContentLength();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
                // With gzip the length counts compressed bytes but the buffer holds decoded ones,
                // e.g. 1000 declared and 3000 decoded would give 3, so the rate is capped at 1.
                if (callback != null && length > 0) {
                    callback.onDownloadProgressChanged(url, Math.min(1f, bytes.size() / (float) length));
                }
            }
            // An unsupported charset name throws UnsupportedEncodingException and the download
            // ends as ERROR.
            return bytes.toString(charset != null ? charset : "UTF-8");
        } finally {
            in.close();
            connection.disconnect();
        }
    }

    /**
     * Returns null when there is no context or the folder cannot be made, and then store() and
     * load() do nothing.
     */
    private File cacheFile() {
        Context context = ContextHolder.getApplicationContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "wg_downloader");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, MD5.md5Hex(cacheKey != null ? cacheKey : url));
    }

    private void store(String text) {
        File file = cacheFile();
        if (file == null || text == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Written as UTF-8 whatever charset was used to decode, and load() reads UTF-8, so
                // the two agree.
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            TLog.e(TAG, "store " + url + " failed: " + e);
        }
    }

    private String load() {
        File file = cacheFile();
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // An unreadable file is treated as having no stored copy.
            return null;
        }
    }
}
