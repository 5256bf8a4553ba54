package com.tencent.tgp.cache;

import android.content.Context;

import com.tencent.tgp.cache.db.DbPool;

/**
 * Sets up the app's pools: {@link #init} opens the database pool (pool.db, or pool_debug.db in
 * debug builds).
 */
public class PoolManager {

    private static boolean debug;
    private static String cacheDir;
    private static Pool<Object> defaultPool;

    public static synchronized void init(Context context, String dir, boolean debugMode) {
        debug = debugMode;
        cacheDir = dir;
        defaultPool = new DbPool(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static boolean isDebug() {
        return debug;
    }

    /** The folder the app gave for cache files. */
    public static String getCacheDir() {
        return cacheDir;
    }

    static synchronized Pool<Object> getDefaultPool() {
        if (defaultPool == null) {
            throw new IllegalStateException("PoolManager.init has not run");
        }
        return defaultPool;
    }
}
