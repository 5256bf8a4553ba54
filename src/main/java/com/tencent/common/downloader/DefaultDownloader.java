/*
 * Fetches a URL over HTTP, either as text handed back through a callback or as a file on disk, and
 * keeps a local cache that both reuses old results and makes later requests conditional. String
 * requests look up cached text and its expire record, then run performRequest on a low-priority
 * worker, which sends If-Modified-Since/If-None-Match and falls back to the cached text on 304 or
 * when there is no network. File requests run downloadFileResumable, which can resume a partial
 * ".bak" file with a Range header and records the reached offset through saveCacheEntry. Every
 * client shares one static connection manager and parameter set. Each instance tracks its current
 * request and stream so that cancel or a new download can abort it.
 */
package com.tencent.common.downloader;

import android.text.TextUtils;

import com.tencent.common.base.BaseApp;
import com.tencent.common.beacon.BeaconHelper;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.common.util.NetWorkHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DefaultDownloader implements Downloader {

    /**
     * Milliseconds used by createHttpClient for the pool wait, the connect timeout and the socket
     * read timeout alike.
     */
    static int timeout = 20000;
    /**
     * Built once, lazily, under the class lock in createHttpClient and then shared by every
     * instance and thread.
     */
    public static volatile ClientConnectionManager connManager = null;
    public static volatile HttpParams httpParams = null;

    /**
     * USER_CACHE makes requests conditional on the cached copy and lets failed file downloads fall
     * back to it. ONLY_FROM_LOCAL answers string requests from the cache alone and makes file
     * requests go straight to that same fallback. ONLY_FROM_NET does neither.
     */
    public enum DownloadMode {
        USER_CACHE, ONLY_FROM_NET, ONLY_FROM_LOCAL
    }

    private static final String TAG = "DefaultDownloader";
    /**
     * Stands in for a null callback in downloadFileResumable, so the download code can call the
     * listener without null checks.
     */
    private static final Callback emptyCallback = new Downloader.Callback() {

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onProgress(String url, float progress) {
        }

        @Override
        public void onFinish(String url, Downloader.ResultCode resultCode, Object object) {
        }

    };

    /**
     * Volatile because cancel() sets it from another thread while the read loops poll it between
     * chunks.
     */
    private volatile boolean canceled = false;
    /**
     * Filled from the cached file's modification time whenever a cached copy is read, and reset to
     * null at the start of each string download.
     */
    private Date lastModified;
    /**
     * Bytes written to the ".bak" file so far, counting any resumed offset; saveResponseToFile
     * reads it after a failed transfer to know where a later resume can begin.
     */
    private long downloadOffset = 0;

    /**
     * The request and stream in flight, kept so abortCurrent can tear them down from cancel() or
     * from the next download.
     */
    private HttpGet currentGet = null;
    private InputStream currentStream = null;

    protected final String url;
    /**
     * Fallback charset for decoding text when sniffing the response finds none.
     */
    protected String charset = "utf8";
    /**
     * Key for cache lookups and stores; when empty, resolveKey uses the URL instead.
     */
    private String cacheKey;
    /**
     * A raw Cookie value; it and the cookies list are never both set, because setTag clears the
     * list and setHeader clears this field.
     */
    private String cookieHeader = null;
    /**
     * Only performRequest reads this, so only string requests ask for gzip.
     */
    private boolean acceptGzip = true;
    protected DownloadMode mode;
    /**
     * Affects only the text cache written in readResponseText; file downloads record expire data
     * whatever its value.
     */
    protected boolean cacheEnabled = true;
    private ArrayList<NameValuePair> cookies;
    private Map<String, String> headers;


    public DefaultDownloader(String url, DownloadMode mode) {
        this(url, mode, true, null);
    }

    public DefaultDownloader(String url, DownloadMode mode, String charset) {
        this(url, mode, true, charset);
    }

    /**
     * A null charset becomes "utf8", so decoding always has a fallback.
     */
    public DefaultDownloader(String url, DownloadMode mode, boolean cacheEnabled, String charset) {
        this.url = url;
        this.mode = mode;
        this.charset = charset;
        if (this.charset == null)
            this.charset = "utf8";
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public void setUserAgent(String ua) {
        // The value becomes the cache key (see resolveKey), not a request header.
        cacheKey = ua;
    }

    @Override
    public void setTag(String tag){
        // Replaces any name/value pairs from setHeader, so createGet sends this string as the one
        // Cookie header.
        cookieHeader = tag;
        cookies = null;
    }

    @Override
    public void setHeader(String name, String value){
        // Each pair ends up in the joined Cookie header built by createGet; any setTag value is
        // dropped.
        cookieHeader = null;
        if (cookies == null)
            cookies = new ArrayList<>();

        cookies.add(new NameValuePair(name, value));
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // The map is kept as given and read each time a request is built, so later changes to it
        // reach later requests.
        this.headers = headers;
    }

    @Override
    public String download(final Callback<String> callback) {
        // Synchronous for the cache read, asynchronous for the network: see downloadTo with no
        // target file.
        return downloadTo(callback, null);
    }

    @Override
    public void downloadString(final Callback<String> callback) {
        // Local-only mode skips the network and reads the cache on a worker thread; empty or
        // missing text is reported as ERROR.
        if (mode == DownloadMode.ONLY_FROM_LOCAL) {
            callback.onStart(getUrl());
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String offlineText = readLocalCache();
                    Downloader.ResultCode resultCode = TextUtils.isEmpty(offlineText) ? Downloader.ResultCode.ERROR : Downloader.ResultCode.FROM_LOCAL;
                    callback.onFinish(getUrl(), resultCode, offlineText);
                }
            });
            return;
        }

        // Reset before queuing, so a cancel from an earlier download does not mark this new one as
        // canceled.
        canceled = false;
        TaskConsumer.getInstance().executeLowPriority(new Runnable() {
            @Override
            public void run() {
                String cacheString = null;
                String key = resolveKey();
                File localCacheFile = null;
                CacheManager.ExpireData data = null;
                CacheManager cacheManager;
                lastModified = null;

                // localCacheFile was just set to null, so this branch always runs and the expire
                // record is looked up by the resolved key.
                if (localCacheFile == null) {
                    cacheManager = CacheManager.getInstance();
                    if (cacheManager != null) {
                        data = cacheManager.getExpireData(key);
                        if (data != null)
                            localCacheFile = new File(data.filePath);
                    }
                }

                if (localCacheFile != null && localCacheFile.exists()) {
                    lastModified = new Date(localCacheFile.lastModified());
                    cacheString = Utils.readText(localCacheFile, "utf8");
                }

                // Drops any request this instance still has running before starting a new one.
                abortCurrent();
                // Cached text is passed on only when it has an expire record too, so that it can
                // serve the conditional request and the 304 path.
                if (cacheString == null || data == null) {
                    cacheString = null;
                    data = null;
                }
                // NO_NET is the code reported when there is no network; with no network,
                // performRequest reports NO_NET whether or not cached text is present.
                performRequest(callback, DefaultDownloader.this.getUrl(), data, key, cacheString, null, ResultCode.NO_NET);
            }
        });
    }

    private HttpGet createGet(String url) {
        HttpGet ret = new HttpGet(url);

        // Pairs are joined with a trailing separator: pairs (a,1),(b,2) give "a=1; b=2; ".
        if (cookies != null && cookies.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (NameValuePair pari : cookies) {
                sb.append(pari.getName()).append("=").append(pari.getValue()).append("; ");
            }
            ret.addHeader("Cookie", sb.toString());
        }

        // When set, this is added as a separate Cookie header; setTag and setHeader keep only one
        // of the two sources filled.
        if (!TextUtils.isEmpty(cookieHeader))
            ret.addHeader("Cookie", cookieHeader);

        // Extra headers are added as given, after the cookies, with no de-duplication.
        if (headers != null) {
            Iterator<Entry<String, String>> iter = headers.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();
                ret.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return ret;
    }

    /**
     * Looks the record up by the raw URL rather than resolveKey(), so a custom cache key set
     * through setUserAgent is not used here.
     */
    public String readLocalCache() {
        String result = null;
        File localCacheFile = null;
        CacheManager cacheManager;
        CacheManager.ExpireData data;
        if ((cacheManager = CacheManager.getInstance()) != null) {
            if ((data = cacheManager.getExpireData(url)) != null)
                localCacheFile = new File(data.filePath);
        }

        if (localCacheFile != null && localCacheFile.exists()) {
            lastModified = new Date(localCacheFile.lastModified());
            result = Utils.readText(localCacheFile, "utf8");
        }
        return result;
    }

    @Override
    public String downloadTo(final Callback<String> callback, final File saveFile) {
        // Returns the cached text at once, if any, and reports the network result later through
        // the callback; with local-only mode both happen on the caller's thread.
        String str = null;
        final String key = resolveKey();
        File localCacheFile = saveFile;
        CacheManager.ExpireData data = null;
        CacheManager cacheManager;
        lastModified = null;

        // A caller-supplied file takes the place of the cache lookup, so data stays null and the
        // file's text is returned but not passed to the callback. With saveFile null and a cached
        // entry, the entry's file is read and offered as fallback.
        if (localCacheFile == null) {
            cacheManager = CacheManager.getInstance();
            if (cacheManager != null) {
                data = cacheManager.getExpireData(key);
                if (data != null)
                    localCacheFile = new File(data.filePath);
            }
        }


        if (localCacheFile != null && localCacheFile.exists()) {
            lastModified = new Date(localCacheFile.lastModified());
            str = Utils.readText(localCacheFile, "utf8");
        }

        // canceled is cleared only after the old request is aborted, so a cancel of the previous
        // download cannot leak into this one.
        abortCurrent();
        canceled = false;

        // Cached text is only handed on when it has matching expire data.
        String offlineText = str;
        if (str == null || data == null) {
            offlineText = null;
            data = null;
        }

        // The callback fires synchronously in this mode, before this method returns.
        if (mode == DownloadMode.ONLY_FROM_LOCAL) {
            callback.onStart(getUrl());
            Downloader.ResultCode resultCode = TextUtils.isEmpty(offlineText) ? Downloader.ResultCode.ERROR : Downloader.ResultCode.FROM_LOCAL;
            callback.onFinish(getUrl(), resultCode, offlineText);
        } else {
            // Copies into final locals so the anonymous runnable can capture them.
            final CacheManager.ExpireData expire = data;
            final String cachedText = offlineText;

            TaskConsumer.getInstance().executeLowPriority(new Runnable() {
                @Override
                public void run() {
                    performRequest(callback, getUrl(), expire, key, cachedText, saveFile, ResultCode.FROM_LOCAL);
                }
            });
        }

        // This is the raw file text, returned even when offlineText was cleared for lack of expire
        // data.
        return str;
    }

    /**
     * Always ends with exactly one onFinish, from the finally block. backupText starts as the
     * cached text and is replaced only by a 200 body, so 304, other statuses and exceptions all
     * report the cached text. resultCode is used only when there is no network but cached text
     * exists.
     */
    private void performRequest(final Callback<String> callback, final String url, final CacheManager.ExpireData expire, final String key, String cachedText, File cacheFile, Downloader.ResultCode resultCode) {
        long startTime = System.currentTimeMillis();
        int statusCode = -1;
        long end = 0;
        HttpClient httpClient;
        HttpGet httpGet;
        String backupText = cachedText;
        Downloader.ResultCode result = Downloader.ResultCode.ERROR;

        try {
            // onStart is called only when a request will be attempted; the no-network branch goes
            // straight to onFinish.
            if (NetWorkHelper.isNetworkAvailable(BaseApp.getInstance())) {
                callback.onStart(url);

                httpClient = createHttpClient();
                httpGet = createGet(url);
                if (acceptGzip)
                    httpGet.addHeader("Accept-Encoding", "gzip");

                // Published so cancel() can abort the request while execute blocks.
                currentGet = httpGet;
                CacheManager cache = CacheManager.getInstance();

                // Conditional headers go out only in USER_CACHE mode and only when the cached file
                // still exists; a record whose file is gone is removed from the cache.
                if (cache != null && mode == DownloadMode.USER_CACHE && expire != null) {
                    File file = new File(expire.filePath);
                    if (file.exists()) {
                        httpGet.addHeader("Cache-Control", "max-age=0");
                        if (!isNullOrEmpty(expire.lastModified)) {
                            httpGet.addHeader("If-Modified-Since", expire.lastModified);
                        }
                        if (!isNullOrEmpty(expire.etag)) {
                            httpGet.addHeader("If-None-Match", expire.etag);
                        }
                    } else {
                        cache.remove(key);
                    }
                }

                TLog.i(TAG, "download execute:" + url);
                HttpResponse response = httpClient.execute(httpGet);
                TLog.i(TAG, "download execute end:" + url);
                statusCode = response.getStatusLine().getStatusCode();

                // Only logs the encoding and length; decompression happens later in
                // readResponseText.
                Header header = response.getFirstHeader("Content-Encoding");
                if (header != null) {
                    HttpEntity entity = response.getEntity();
                    TLog.i(TAG, "Content-Encoding:" + header.getValue() + ", length:" + (entity != null ? entity.getContentLength() : 0));
                }

                // end keeps the declared length for success reporting; it is -1 when the server
                // sends no length.
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    end = entity != null ? entity.getContentLength() : 0;
                    String content = readResponseText(response, cacheFile, url);
                    backupText = content;
                    result = ResultCode.SUCCESS;
                } else if (statusCode == 304) {
                    result = Downloader.ResultCode.FROM_LOCAL;
                } else {
                    // The body of any other status is drained so the pooled connection can be
                    // reused; result stays ERROR.
                    HttpEntity entity = response.getEntity();
                    if (entity != null)
                        entity.consumeContent();
                }


            } else {

                // Example: with no network and 2 KB of cached text from downloadTo, the result is
                // FROM_LOCAL with that text; with no cached text it is NO_NET and null.
                if (TextUtils.isEmpty(backupText)) {
                    result = Downloader.ResultCode.NO_NET;
                } else {
                    result = resultCode;
                }
                TLog.d(TAG, "no network, return, offlineTextLen:" + (backupText == null ? 0 : backupText.length()));

            }
        } catch (ClientProtocolException e) {
            TLog.e(TAG, errorMessage(url, e));
        } catch (SSLException e) {
            TLog.e(TAG, errorMessage(url, e));
        } catch (UnknownHostException e) {
            TLog.e(TAG, errorMessage(url, e));
        } catch (SocketTimeoutException e) {
            // Both read and connect timeouts map to TIMEOUT; every other exception leaves or sets
            // ERROR.
            TLog.e(TAG, errorMessage(url, e));
            result = Downloader.ResultCode.TIMEOUT;
        } catch (ConnectTimeoutException e) {
            TLog.e(TAG, errorMessage(url, e));
            result = Downloader.ResultCode.TIMEOUT;
        } catch (IOException e) {
            TLog.e(TAG, errorMessage(url, e));
        } catch (Exception e) {
            TLog.e(TAG, errorMessage(url, e));
            result = Downloader.ResultCode.ERROR;
        } finally {
            // Runs on every path, so idle pooled sockets are trimmed after each string request.
            closeIdleConnections();
            long elapse = System.currentTimeMillis() - startTime;
            TLog.i(
                    TAG,
                    String.format(Locale.getDefault(), "finish download result:%d canceled ?%b url:%s, elapse :%d len:%s(%s)", statusCode, canceled, url, elapse,
                            (backupText == null ? null : backupText.length()), abbreviate(backupText, 100)));
            // Cancellation overrides any other result. A no-network run keeps statusCode at -1 and
            // so is reported as an HTTP failure.
            if (canceled) {
                result = Downloader.ResultCode.CANCEL;
            } else {
                if (statusCode != 304 && statusCode != 200) {
                    BeaconHelper.reportHttpFailure(url, statusCode);
                } else {
                    BeaconHelper.reportHttpSuccess(url, elapse, end);
                }
            }
            // Called even when canceled, with whatever text was gathered or cached.
            callback.onFinish(url, result, backupText);
        }

    }

    /**
     * Example with count 100: a 250-character string gives its first 100 characters plus "..."; a
     * 50-character string comes back whole.
     */
    private static String abbreviate(String str, int count) {
        if (str == null) {
            return null;
        }
        int maxWidth = clamp(count, 0, str.length());
        String result = str.substring(0, maxWidth);
        if (maxWidth < str.length()) {
            result += "...";
        }
        return result;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }


    private String errorMessage(String url, Exception e) {
        return String.format("download error %s %s, %s", e.getMessage(), url, e.getClass());
    }

    /**
     * Falls back to the URL when no custom key was set.
     */
    private String resolveKey() {
        return TextUtils.isEmpty(cacheKey) ? getUrl() : cacheKey;
    }

    @Override
    public Date getLastModified() {
        return lastModified;
    }

    @Override
    public void downloadFile(final File saveFile, final Callback<File> callback) {
        // Runs on the caller's thread, without Range resumption.
        downloadFileResumable(saveFile, false, callback);
    }

    public void downloadFileInBackground(final File saveFile, final Callback<File> callback) {
        startBackgroundDownload(saveFile, false, callback);
    }

    /**
     * Same file download, moved to a low-priority worker so the caller does not block.
     */
    public void startBackgroundDownload(final File saveFile, final boolean isResumable, final Callback<File> callback) {
        TaskConsumer.getInstance().executeLowPriority(new Runnable() {
            @Override
            public void run() {
                downloadFileResumable(saveFile, isResumable, callback);
            }
        });
    }

    /**
     * Returns the cached file whenever the record names one, even if it no longer exists; headers
     * are added only when it does.
     */
    private File applyCacheHeaders(HttpGet httpGet, CacheManager.ExpireData expire) {
        File localCacheFile = null;
        if (expire.filePath != null) {
            localCacheFile = new File(expire.filePath);
            if (localCacheFile.exists()) {
                httpGet.addHeader("Cache-Control", "max-age=0");
                if (!isNullOrEmpty(expire.lastModified))
                    httpGet.addHeader("If-Modified-Since", expire.lastModified);
                if (!isNullOrEmpty(expire.etag))
                    httpGet.addHeader("If-None-Match", expire.etag);
            }
        }
        return localCacheFile;
    }

    /**
     * Resumes only when a positive offset was recorded and its ".bak" file is still on disk.
     * Example: httpRange 4096 sends "bytes=4096-" and returns 4096; a finished download stores -1
     * and resumes nothing.
     */
    private long applyRangeHeader(HttpGet httpget, CacheManager.ExpireData expire) {
        long startPosition = 0;
        if (expire.filePath != null && expire.httpRange > 0) {
            File file = new File(expire.filePath);
            File bakFile = tempFileFor(file);
            if (bakFile.exists()) {
                httpget.addHeader("RANGE", "bytes=" + expire.httpRange + "-");
                startPosition = expire.httpRange;
            }
        }

        return startPosition;
    }

    @Override
    public void downloadFileResumable(final File saveFile, final boolean isResumable, final Callback<File> callback) {
        // As in downloadTo, the prior request is aborted before the cancel flag is cleared.
        abortCurrent();
        canceled = false;

        final Callback listener = callback == null ? emptyCallback : callback;

        long startTime = System.currentTimeMillis();
        long size = 0;

        try {
            listener.onStart(url);
            // Thrown on purpose so control reaches the catch block, which serves the cached file
            // for this mode.
            if (mode == DownloadMode.ONLY_FROM_LOCAL) {
                throw new RuntimeException("Get url from local");
            }

            HttpClient httpClient = createHttpClient();

            HttpGet httpget = createGet(url);
            currentGet = httpget;

            long startPosition = 0;
            File localCacheFile = null;
            CacheManager cache = CacheManager.getInstance();

            CacheManager.ExpireData expire;
            if (cache != null) {
                // File downloads key expire data by the raw URL, matching saveCacheEntry.
                expire = cache.getExpireData(url);
                if (expire != null) {
                    if (isResumable) {
                        startPosition = applyRangeHeader(httpget, expire);
                        TLog.i(TAG, "downloadBySyn(): continueDownaloadOffset = " + startPosition);
                    }

                    // Conditional headers are used only when not resuming, since a partial ".bak"
                    // is not a valid copy to compare against.
                    if (startPosition <= 0 && mode == DownloadMode.USER_CACHE) {
                        localCacheFile = applyCacheHeaders(httpget, expire);
                    }
                }
            }

            HttpResponse response = httpClient.execute(httpget);
            int status = response.getStatusLine().getStatusCode();

            // Not modified: the cached file is copied into place unless it already is the target.
            if (status == 304) {
                if (!saveFile.equals(localCacheFile))
                    Utils.copyFile(localCacheFile, saveFile, true);
                listener.onFinish(url, ResultCode.FROM_LOCAL, saveFile);
                return;
            }

            // A plain 200 means the server ignored the Range header and sent the whole body, so
            // writing must start at offset 0.
            if (status == 200 || status == 206) {
                if (status != 206)
                    startPosition = 0;
                TLog.i(TAG, "downloadBySyn(): start download at offset  = " + startPosition);
                HttpEntity entity = response.getEntity();
                size = entity != null ? entity.getContentLength() : 0;
                saveResponseToFile(response, saveFile, listener, startPosition);
                long elapse = System.currentTimeMillis() - startTime;
                BeaconHelper.reportHttpSuccess(url, elapse, size);
                return;
            }

            // Any other status is reported, its body drained, and then handled as an exception
            // below.
            BeaconHelper.reportHttpFailure(url, status);
            HttpEntity errorEntity = response.getEntity();
            if (errorEntity != null)
                errorEntity.consumeContent();
            throw new IOException("download fail, status code = " + status);

        } catch (Exception e) {
            // Only read timeouts are reported separately; the elapsed time includes the whole
            // attempt.
            if (e instanceof SocketTimeoutException) {
                long elapse = System.currentTimeMillis() - startTime;
                BeaconHelper.reportHttpTimeout(url, elapse);
            }
            e.printStackTrace();
            // Cancellation reports CANCEL with no file, even if a cached copy exists.
            if (canceled) {
                listener.onFinish(url, ResultCode.CANCEL, null);
            } else {
                // Falls back to the cached file in USER_CACHE and ONLY_FROM_LOCAL modes when one
                // exists on disk; otherwise reports ERROR.
                CacheManager cacheManager = CacheManager.getInstance();
                if (cacheManager != null && (mode == DownloadMode.USER_CACHE || mode == DownloadMode.ONLY_FROM_LOCAL)) {
                    File localCacheFile = cacheManager.getCacheFile(url);
                    if (localCacheFile != null && localCacheFile.exists()) {
                        listener.onFinish(url, ResultCode.FROM_LOCAL, localCacheFile);
                        return;
                    }
                }
                listener.onFinish(url, ResultCode.ERROR, null);
            }
        }
    }

    /**
     * Buffers the whole body in memory, decompressing gzip when the server says so, then decodes
     * it with a sniffed or fallback charset. The text is stored in the cache under resolveKey();
     * the key parameter is not read.
     */
    protected String readResponseText(HttpResponse response, File saveFile, String key) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            throw new NullPointerException();
        }
        InputStream inputStream = entity.getContent();
        // Stored before the null check so cancel() can close it during reading.
        currentStream = inputStream;
        if (inputStream == null) {
            throw new NullPointerException();
        }

        Header contentEncoding = response.getFirstHeader("Content-Encoding");
        // Matches "gzip" anywhere in the header, in any case.
        if (contentEncoding != null && contentEncoding.getValue() != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
            inputStream = new GZIPInputStream(currentStream);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024 * 10);

        final int BUFFER_SIZE = 1024 * 5;
        byte[] byteBuffer = new byte[BUFFER_SIZE];
        int count = -1;

        try {
            // The flag is checked after each read, so a cancel stops the loop and drops the chunk
            // just read.
            while (-1 != (count = inputStream.read(byteBuffer)) && !canceled) {
                buffer.write(byteBuffer, 0, count);
            }
        } finally {
            Utils.closeQuietly(buffer);
            Utils.closeQuietly(inputStream);
        }


        // decodeBody returns a charset name, not text; it reads a copy of the bytes so the buffer
        // stays intact.
        String text = decodeBody(response, new ByteArrayInputStream(buffer.toByteArray()));
        String retStr = null;
        byte[] data = buffer.toByteArray();
        if (data != null) {
            retStr = new String(data, text);
            CacheManager cache = CacheManager.getInstance();
            // Nothing is cached when the download was canceled or caching is off; a cache failure
            // is only logged and the text is still returned.
            if (cache != null && !canceled && cacheEnabled) {
                try {
                    cache.addCache(resolveKey(), response, retStr, saveFile);
                } catch (Exception e) {
                    TLog.e(TAG, "add to cache error : " + e.getMessage());
                }
            }
        }

        // A canceled read returns null even though the partial text was decoded.
        return canceled ? null : retStr;
    }

    /**
     * With an unknown length the body goes straight into saveFile; with a known length it goes
     * through the resumable ".bak" path. In both cases expire data is recorded before any failure
     * is rethrown, and the callback then gets CANCEL or SUCCESS.
     */
    protected void saveResponseToFile(HttpResponse response, File saveFile, Callback callback, long continueDownloadOffset) throws Exception {
        HttpEntity entity = response.getEntity();
        Exception exception = null;
        long continueDownloadStart = 0;
        if (entity == null) {
            throw new NullPointerException();
        }
        InputStream inputStream = entity.getContent();
        currentStream = inputStream;
        if (inputStream == null) {
            throw new NullPointerException();
        }
        long streamLength = entity.getContentLength();
        final int BUFFER_SIZE = 1024 * 5;
        byte[] byteBuffer = new byte[BUFFER_SIZE];
        // A negative length means the server gave none; -1 marks the entry as complete, so it is
        // never resumed.
        if (streamLength < 0) {
            writeStreamToFile(saveFile, inputStream, byteBuffer);
            continueDownloadStart = -1;
        } else {
            try {
                continueDownloadStart = downloadWithKnownLength(saveFile, inputStream, byteBuffer, callback, continueDownloadOffset, streamLength);
            } catch (Exception e) {
                // On a failed transfer the bytes reached so far become the resume point, and the
                // error is rethrown after the entry is saved.
                continueDownloadStart = downloadOffset;
                exception = e;
            }
        }

        // Saves unless a fresh download was canceled with nothing to resume.
        if (continueDownloadOffset > 0 || continueDownloadStart > 0 || !canceled) {
            saveCacheEntry(url, response, saveFile, continueDownloadStart);
            TLog.i(TAG, "downloadFromRemote(): continueDownloadStart = " + continueDownloadStart);
        }

        // The stored offset lets a later resumable call continue; the exception then reaches
        // downloadFileResumable's catch.
        if (exception != null) {
            throw exception;
        }

        if (canceled) {
            callback.onFinish(url, ResultCode.CANCEL, null);
        } else {
            callback.onFinish(url, ResultCode.SUCCESS, saveFile);
        }
    }

    /**
     * Records Last-Modified, ETag, the file path and the resume offset for the URL.
     * applyCacheHeaders and applyRangeHeader read them back. A failure to store is only logged.
     */
    public void saveCacheEntry(String url, HttpResponse response, File saveFile, long continueDownloadStart) {
        CacheManager cache = CacheManager.getInstance();
        if (cache != null) {
            String lastModified = Utils.getHeaderValue(response, "Last-Modified");
            String eTag = Utils.getHeaderValue(response, "Etag");
            CacheManager.ExpireData expire = new CacheManager.ExpireData();
            expire.lastModified = lastModified;
            expire.etag = eTag;
            expire.filePath = saveFile.getAbsolutePath();
            // A positive value is the byte offset a resumable download may continue from; -1 marks
            // a finished or unknown-length file.
            expire.httpRange = continueDownloadStart;
            try {
                cache.putExpireData(url, expire);
            } catch (Exception e) {
                TLog.e(TAG, "add to cache error : " + e.getMessage());
            }
        }
    }

    /**
     * Each step swallows its own errors, so a failing abort still lets the stream close, and
     * cancel() never throws from here.
     */
    private void abortCurrent() {
        try {
            if (currentGet != null) {
                currentGet.abort();
                currentGet = null;
            }
        } catch (Throwable e) {
        }
        try {
            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Overwrites saveFile from the start, without progress reports; a cancel leaves a partial
     * file.
     */
    private void writeStreamToFile(File saveFile, InputStream inputStream, byte[] byteBuffer) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(saveFile);

            int count = -1;
            while (-1 != (count = inputStream.read(byteBuffer)) && !canceled) {
                outputStream.write(byteBuffer, 0, count);
            }
        } finally {
            Utils.closeQuietly(inputStream);
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * Example: 2500 of 10000 gives 25.0.
     */
    private float percent(long current, long total) {
        return (float) ((double) current / total) * 100;
    }

    /**
     * The partial file sits next to the target, with ".bak" added to its absolute path.
     */
    private File tempFileFor(File saveFile) {
        return new File(saveFile.getAbsoluteFile() + ".bak");
    }

    /**
     * Downloads into a ".bak" file, resuming at the given offset, and renames it to the target when done.
     *
     * @return downloaded bytes when canceled; -1 when the download finished.
     * @throws IOException
     */
    private long downloadWithKnownLength(File saveFile, InputStream inputStream, byte[] byteBuffer, Callback callback, long continueDownloadOffset, long streamLength) throws IOException {
        RandomAccessFile randomAccessFile = null;
        // A negative offset counts as 0. downloadOffset carries the running total so the caller
        // can read it if an exception escapes.
        downloadOffset = continueDownloadOffset < 0 ? 0 : continueDownloadOffset;
        // The total counts the resumed part too: offset 4000 plus a 6000-byte body gives 10000, so
        // the first report is 40%.
        long size = streamLength + downloadOffset;
        float percent = percent(downloadOffset, size);
        callback.onProgress(url, percent);
        TLog.i(TAG, "downloadByKnownLength() : start = " + downloadOffset + " ,size = " + size);

        try {
            File bakFile = tempFileFor(saveFile);
            randomAccessFile = new RandomAccessFile(bakFile, "rw");
            // Seeking past the bytes already on disk makes new data append to the resumed portion.
            randomAccessFile.seek(downloadOffset);
            int count = -1;
            // Starting 100 ms in the past makes the first chunk report progress right away.
            long last = System.currentTimeMillis() - 100;

            while (-1 != (count = inputStream.read(byteBuffer)) && !canceled) {
                randomAccessFile.write(byteBuffer, 0, count);
                downloadOffset += count;
                long now = System.currentTimeMillis();
                // Progress is sent at most once per 100 ms, however small the chunks are.
                if (now - last >= 100) {
                    percent = percent(downloadOffset, size);
                    callback.onProgress(url, percent);
                    last = now;
                }
            }
            randomAccessFile.close();

            // Only a finished download is renamed over the target; a canceled one keeps its ".bak"
            // for resuming.
            if (!canceled) {
                downloadOffset = -1;
                if (!bakFile.renameTo(saveFile.getAbsoluteFile())) {
                    throw new IOException("rename file fail.");
                }
                if (!bakFile.delete()) {
                    TLog.e(TAG, "DefaultDownLoader downloadByKnownLength delete fail");
                }
            }
        } finally {
            Utils.closeQuietly(inputStream);
            Utils.closeQuietly(randomAccessFile);
        }

        // A canceled download returns the offset reached; a finished one returns -1.
        return canceled ? downloadOffset : -1;
    }

    @Override
    public synchronized void cancel() {
        canceled = true;
        abortCurrent();
    }

    @Override
    public String getUrl() {
        return url;
    }

    private static boolean isNullOrEmpty(String str) {
        return (str == null || str.length() == 0);
    }

    /**
     * Header values and the body's bytes decide the charset, with the instance charset as
     * fallback.
     */
    public String decodeBody(HttpResponse response, InputStream inputStream) {
        List<NameValuePair> headers = parseHeaders(response);
        String encoding = sniffEncoding(headers, inputStream);
        if (encoding == null)
            encoding = charset;
        return encoding;
    }

    public List<NameValuePair> parseHeaders(HttpResponse response) {
        Header[] headers = response.getAllHeaders();
        int len = headers != null ? headers.length : 0;
        List<NameValuePair> pairs = new ArrayList<>(len);
        if (len > 0) {
            for (Header header : headers) {
                pairs.add(new NameValuePair(header.getName(), header.getValue()));
            }
        }

        return pairs;
    }

    /**
     * An I/O error while sniffing gives null, which sends decodeBody to the fallback charset; the
     * stream is always closed.
     */
    public String sniffEncoding(List<NameValuePair> headers, InputStream inputStream) {
        String encoding = null;
        try {
            encoding = EncodingSniffer.detectEncoding(headers, inputStream);
        } catch (IOException e) {
        } finally {
            Utils.closeQuietly(inputStream);
        }
        return encoding;
    }

    /**
     * Each call returns a new client wrapper, but all of them share the static connection manager
     * and parameters.
     */
    private static synchronized HttpClient createHttpClient() {
        int socketBufSize = timeout;

        // Runs only on the first call (or if either static was cleared), giving one pool of up to
        // 80 connections per route.
        if (connManager == null || httpParams == null) {
            httpParams = new BasicHttpParams();
            ConnManagerParams.setTimeout(httpParams, socketBufSize);
            ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(80));
            HttpConnectionParams.setConnectionTimeout(httpParams, socketBufSize);
            HttpConnectionParams.setSoTimeout(httpParams, socketBufSize);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        }
        // The HTTP proxy setting, when a run gives one, routes every request through it; it is read
        // for each client, so a later run in the same process gets its own setting.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null) {
            ConnRouteParams.setDefaultProxy(httpParams, new HttpHost(proxyHost, Integer.getInteger("http.proxyPort", 80)));
        }

        return new UnderMonitorHttpClient(connManager, httpParams);
    }

    private static synchronized void closeIdleConnections() {
        if (connManager != null) {
            // Closes pooled connections idle longer than 4 seconds; connections in use are not
            // affected.
            connManager.closeIdleConnections(4, TimeUnit.SECONDS);
        }
    }

}
