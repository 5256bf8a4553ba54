package com.tencent.common.downloader;

import com.tencent.qt.alg.crypt.MD5;

import org.apache.http.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The downloader's cache in one folder: for each key (a URL or a caller's cache key) the file
 * holding the last download and the validators (Last-Modified, ETag) to ask the server whether
 * it changed. The index lives in the folder's file "index". There is no cache until
 * {@link #clearCache} has named the folder.
 */
public class CacheManager {

    private static final String INDEX = "index";
    private static CacheManager instance;

    /** What is known of one cached download. */
    public static class ExpireData {
        public String filePath;
        public String lastModified;
        public String etag;
        /** Bytes already in the file of a download that can go on from there. */
        public long httpRange;
    }

    private final File dir;
    private final Properties index = new Properties();

    private CacheManager(File dir) {
        this.dir = dir;
        File file = new File(dir, INDEX);
        if (file.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                index.load(in);
            } catch (IOException ignored) {
                index.clear();
            } finally {
                Utils.closeQuietly(in);
            }
        }
    }

    /** The cache, or null before {@link #clearCache} named its folder. */
    public static synchronized CacheManager getInstance() {
        return instance;
    }

    /** Uses dir as the cache folder, emptied of earlier downloads. */
    public static synchronized void clearCache(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        instance = new CacheManager(dir);
    }

    public synchronized ExpireData getExpireData(String key) {
        String id = id(key);
        String path = index.getProperty(id + ".path");
        if (path == null) {
            return null;
        }
        ExpireData data = new ExpireData();
        data.filePath = path;
        data.lastModified = index.getProperty(id + ".lastModified");
        data.etag = index.getProperty(id + ".etag");
        try {
            data.httpRange = Long.parseLong(index.getProperty(id + ".range", "0"));
        } catch (NumberFormatException e) {
            data.httpRange = 0;
        }
        return data;
    }

    public synchronized void putExpireData(String key, ExpireData data) {
        String id = id(key);
        index.setProperty(id + ".path", data.filePath);
        set(id + ".lastModified", data.lastModified);
        set(id + ".etag", data.etag);
        index.setProperty(id + ".range", String.valueOf(data.httpRange));
        save();
    }

    /**
     * Stores a downloaded text under the key with the response's validators: in saveFile when
     * given, else in a file of the cache folder.
     */
    public synchronized void addCache(String key, HttpResponse response, String text, File saveFile) throws IOException {
        File file = saveFile != null ? saveFile : new File(dir, id(key));
        if (saveFile == null) {
            Utils.writeText(file, text, "UTF-8");
        }
        ExpireData data = new ExpireData();
        data.filePath = file.getAbsolutePath();
        data.lastModified = Utils.getHeaderValue(response, "Last-Modified");
        data.etag = Utils.getHeaderValue(response, "Etag");
        putExpireData(key, data);
    }

    /** The cached file of the key, or null. */
    public synchronized File getCacheFile(String key) {
        ExpireData data = getExpireData(key);
        return data == null ? null : new File(data.filePath);
    }

    public synchronized void remove(String key) {
        String id = id(key);
        index.remove(id + ".path");
        index.remove(id + ".lastModified");
        index.remove(id + ".etag");
        index.remove(id + ".range");
        save();
    }

    private void set(String name, String value) {
        if (value == null) {
            index.remove(name);
        } else {
            index.setProperty(name, value);
        }
    }

    private static String id(String key) {
        return MD5.md5Hex(key == null ? "" : key);
    }

    private void save() {
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, INDEX));
            index.store(out, null);
        } catch (IOException ignored) {
            // the index stays in memory
        } finally {
            Utils.closeQuietly(out);
        }
    }
}
