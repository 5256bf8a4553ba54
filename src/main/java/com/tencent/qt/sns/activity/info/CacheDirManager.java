package com.tencent.qt.sns.activity.info;

import com.tencent.common.mta.MtaHelper;
import com.tencent.httpproxy.api.FactoryManager;
import com.tencent.httpproxy.api.IDownloadRecord;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * Where downloaded videos are kept, and the download counters reported on leaving the download
 * screen. The chosen storage's root path is saved as "video_storage" in the cache prefs; the
 * videos go to its "video_cache" folder.
 */
public class CacheDirManager {
    private static final String KEY_STORAGE = "video_storage";
    private static final String CACHE_FOLDER = "video_cache";
    /** A download record in this state has finished. */
    private static final int STATE_FINISHED = 3;

    public static final int STAT_STARTED = 0;
    public static final int STAT_FINISHED = 1;
    public static final int STAT_STOPPED = 2;
    public static final int STAT_ERROR = 3;

    private static final CacheDirManager instance = new CacheDirManager();
    private static final int[] stats = new int[4];

    public static CacheDirManager getInstance() {
        return instance;
    }

    public String getCacheDirPath(StorageManager.StorageInfo storage) {
        return new File(storage.path, CACHE_FOLDER).getAbsolutePath();
    }

    public void setCacheStorage(StorageManager.StorageInfo storage) {
        CacheVideoActivity.getCachePrefs().edit().putString(KEY_STORAGE, storage.path).commit();
    }

    /**
     * The saved storage root, or the phone storage's when none was chosen yet.
     */
    public String getCurrentStoragePath() {
        String saved = CacheVideoActivity.getCachePrefs().getString(KEY_STORAGE, null);
        if (saved != null) {
            return saved;
        }
        List<StorageManager.StorageInfo> storages = StorageManager.getStorageList();
        for (StorageManager.StorageInfo info : storages) {
            if (info.isInner) {
                return info.path;
            }
        }
        return storages.isEmpty() ? null : storages.get(0).path;
    }

    public String getCurrentCacheDir() {
        String root = getCurrentStoragePath();
        return root == null ? null : new File(root, CACHE_FOLDER).getAbsolutePath();
    }

    /**
     * Downloading needs the video download manager; without it the download features are off.
     */
    public static boolean isDownloadDisabled() {
        return FactoryManager.getDownloadManager() == null;
    }

    public static synchronized void countStat(int which) {
        stats[which]++;
    }

    /**
     * Counts since the last flush: started, finished, stopped and failed downloads.
     */
    public static synchronized int[] getDownloadStats() {
        return stats.clone();
    }

    public static void reportStat(String name, String value) {
        Properties properties = new Properties();
        properties.setProperty("count", value);
        MtaHelper.traceEvent("video_" + name, properties);
    }

    public synchronized void flushStats() {
        synchronized (CacheDirManager.class) {
            for (int i = 0; i < stats.length; i++) {
                stats[i] = 0;
            }
        }
    }

    public static boolean hasRunningDownloads() {
        if (isDownloadDisabled()) {
            return false;
        }
        IDownloadRecord[] records = FactoryManager.getDownloadManager().getDownloadRecords();
        if (records != null) {
            for (IDownloadRecord record : records) {
                if (record.getCurrState() != STATE_FINISHED) {
                    return true;
                }
            }
        }
        return false;
    }
}
