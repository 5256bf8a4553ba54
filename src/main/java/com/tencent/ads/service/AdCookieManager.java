/*
 * Installs one process-wide cookie manager that accepts all cookies and keeps them in a
 * PersistentCookieStore, and can clear that store.
 */
package com.tencent.ads.service;

import com.tencent.ads.network.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * 广告内核Cookie管理器
 */
public class AdCookieManager {
    private static CookieManager cookieManager;
    private static AdCookieManager instance = null;

    private AdCookieManager() {
        // 防止创建外部实例(singleton)
    }

    public static synchronized AdCookieManager getInstance() {
        if (instance == null) {
            instance = new AdCookieManager();
        }
        return instance;
    }

    /**
     * Creates the manager once, then installs it as the default handler on every call, replacing
     * any other default.
     */
    public void installDefault() {
        if (cookieManager == null) {
            cookieManager = new CookieManager(new PersistentCookieStore(), CookiePolicy.ACCEPT_ALL);
        }
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Does nothing before installDefault has run.
     */
    public void clearCookies() {
        if (cookieManager != null) {
            PersistentCookieStore store = (PersistentCookieStore) cookieManager.getCookieStore();
            if (store != null) {
                store.clear();
            }
        }
    }
}
