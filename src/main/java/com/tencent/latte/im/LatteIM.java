/*
 * Ties a session to one database. init opens the per-device database through
 * LMDBEntityManagerFactory, then initializes the contact, chat and group managers in that order.
 * logout clears the flag and those managers' state so a later init runs again. A small key/value
 * cache of LMCache rows is read and written through getCacheValue and putCacheValue once init has
 * succeeded.
 */
package com.tencent.latte.im;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.db.EntityManager;
import com.tencent.latte.im.database.LMDBEntityManagerFactory;

public class LatteIM {

    private static volatile LatteIM instance = null;

    public static LatteIM getInstance() {
        if (instance == null) {
            synchronized (LatteIM.class) {
                if (instance == null) {
                    instance = new LatteIM();
                }
            }
        }

        return instance;
    }

    public LMDBEntityManagerFactory entityManagerFactory;
    private EntityManager<LMCache> cacheEntityManager;
    private boolean initialized = false;

    public LMDBEntityManagerFactory getEntityManagerFactory() {
        return entityManagerFactory;
    }


    /**
     * Does nothing when imei is empty or an earlier init has not been followed by logout; the flag
     * is set before the database work begins.
     */
    public synchronized void init(Context context, String imei, String appMarket, String version) {
        if (TextUtils.isEmpty(imei) || initialized) {
            return;
        }
        LMLogger.logVerbose("LatteIM", "init userId:" + imei);
        initialized = true;
        // A factory left from an earlier session has its database deleted before the new one is
        // opened; failures are printed and ignored so init still continues.
        if (entityManagerFactory != null) {
            try {
                entityManagerFactory.deleteDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        entityManagerFactory = LMDBEntityManagerFactory.getInstance(context, imei, appMarket, version);
        cacheEntityManager = entityManagerFactory.getEntityManager(LMCache.class, null);
        LatteContactManager.getInstance().init();
        LatteChatManager.getInstance().initEntityManager();
        LatteGroupManager.getInstance().init();
    }


    /***
     * get value by key from database
     */
    public String getCacheValue(String key) {
        // Returns an empty string when init has not run, the key is empty, or no row exists for
        // the key.
        if (cacheEntityManager != null &&
                !TextUtils.isEmpty(key)) {
            LMCache cache = cacheEntityManager.findById(key);
            if (cache != null) {
                return cache.value;
            }
        }
        return "";
    }

    /**
     * set your own logger here
     */
    public void setLogger(Class<? extends LMLogger.LoggerInterface> clazz) {
        LMLogger.setLogger(clazz);
    }

    /***
     * 存放数据
     */
    public boolean putCacheValue(String key, String value) {
        // Returns false without writing when init has not run or key is empty; otherwise
        // saveOrUpdate stores or replaces the row for that key and returns true.
        if (cacheEntityManager != null &&
                !TextUtils.isEmpty(key)) {
            LMCache cache = new LMCache();
            cache.value = value;
            cache.key = key;
            cacheEntityManager.saveOrUpdate(cache);
            return true;
        }
        return false;
    }

    public synchronized void logout() {
        // Only the flag and manager state are reset here; the entity managers stay set, so cache
        // calls keep working until the next init replaces them.
        initialized = false;
        LatteContactManager.getInstance().reset();
        LatteChatManager.getInstance().clearListeners();
        LatteGroupManager.getInstance().clearListeners();
        LMLogger.logVerbose("LatteIM", "logout");
    }

    public enum LoadDataType {
        GET_FROM_NET,
        GET_FROM_LOCAL,
        GET_FROM_HYBRID,
    }

}
