/*
 * Records which handler ids have already run today for the current session, in a Properties file
 * in the app's files directory. isMarkedToday and markToday both load the file lazily on first
 * use. When the stored day differs from the current day, they clear every entry before checking or
 * adding a key. That key is the session id concatenated with the handler id. markToday writes the
 * file only when it adds a new key.
 */
package com.tencent.qt.sns;

import com.tencent.qt.alg.util.IOUtils;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * 每天第一次启动后需要处理的业务
 */
public class DayBussiness {
    private static DayBussiness instance = null;
    private Properties properties = null;

    public static DayBussiness getInstance() {
        if (instance == null) {
            instance = new DayBussiness();
        }
        return instance;
    }

    private DayBussiness() {
    }

    public boolean isMarkedToday(String handlerId) {
        ensureLoaded();
        String key = AuthorizeSession.getInstance().getSessionId() + handlerId;
        return properties.containsKey(key);
    }

    public void markToday(String handlerId) {
        ensureLoaded();
        String key = AuthorizeSession.getInstance().getSessionId() + handlerId;
        if (!properties.containsKey(key)) {
            properties.put(key, "true");
            saveProperties();
        }
    }

    private void ensureLoaded() {
        if (properties == null) {
            properties = loadProperties();
        }
        // Day numbers are whole UTC days since the epoch, so the reset happens at UTC midnight;
        // e.g. 90,000,000 ms gives day 1. The clear is only held in memory until markToday next
        // saves.
        if (currentDay() != getStoredDay(properties)) {
            properties.clear();
            setStoredDay(properties, currentDay());
        }
    }

    private File getDataFile() {
        return new File(CFContext.getContext().getFilesDir(), "handle-by-day.data");
    }

    /**
     * Returns an empty Properties when the file does not exist or reading throws, so callers never
     * get null.
     */
    private Properties loadProperties() {
        FileInputStream is = null;
        Properties result  = new Properties();
        try {
            File dataFile = getDataFile();
            if (dataFile.exists()) {
                is = new FileInputStream(dataFile);
                result.load(is);
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly((Closeable) is);
        }
        return result;
    }

    /**
     * Overwrites the whole file with the current entries, including __DAY. It returns false if
     * writing throws, and true otherwise, including when nothing has been loaded.
     */
    private boolean saveProperties() {
        if (properties != null) {
            FileOutputStream os = null;
            try {
                File dataFile = getDataFile();
                os = new FileOutputStream(dataFile);
                properties.store(os, "");
            } catch (Exception e) {
                return false;
            } finally {
                IOUtils.closeQuietly(os);
            }
        }
        return true;
    }

    private static long currentDay() {
        return System.currentTimeMillis() / (24 * 60 * 60 * 1000);
    }

    private static void setStoredDay(Properties properties, long day) {
        properties.setProperty("__DAY", "" + day);
    }

    /**
     * A missing or unparsable __DAY, as in a fresh file, makes parseLong throw. That case is
     * treated as today and written back, so a first load never clears anything.
     */
    private static long getStoredDay(Properties properties) {

        String day = properties.getProperty("__DAY");
        try {
            return Long.parseLong(day);
        } catch (Exception e) {
        }
        long result = currentDay();
        setStoredDay(properties, result);
        return result;
    }
}
