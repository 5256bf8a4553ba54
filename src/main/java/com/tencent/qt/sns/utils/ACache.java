package com.tencent.qt.sns.utils;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * A small file cache under the app's cache directory: each key is one file, holding either UTF-8
 * text or a serialized object. There is no instance when the directory cannot be made.
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache getInstance() {
        if (instance == null) {
            File dir = new File(CDirectoryUtil.cacheDir, "acache");
            if (dir.exists() || dir.mkdirs()) {
                instance = new ACache(dir);
            }
        }
        return instance;
    }

    /**
     * A key that is unique to the owner's class, e.g. "com.x.Loader_ScoreTaskCache".
     */
    public static String buildCacheKey(Object owner, String name) {
        return owner.getClass().getName() + "_" + name;
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }

    public void put(String key, String value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            out.write(value.getBytes("UTF-8"));
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(value);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * The text stored under the key, or null when there is none.
     */
    public String getString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            TLog.printStackTrace(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The object stored under the key, or null when there is none or it cannot be read.
     */
    public Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            TLog.printStackTrace(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
