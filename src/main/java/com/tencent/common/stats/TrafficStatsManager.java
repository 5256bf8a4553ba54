/*
 * Reads the application's Linux uid from its package info at construction and holds an empty
 * sparse array keyed by int.
 */
package com.tencent.common.stats;

import android.app.Application;
import android.content.pm.PackageManager;
import android.util.SparseArray;

public class TrafficStatsManager {

    private Application application;
    private int uid;

    private SparseArray<Object> trafficByUid;
    public TrafficStatsManager(Application application) {
        this.application = application;
        trafficByUid = new SparseArray<>();

        loadUid(application);
    }

    /**
     * If the package lookup fails, the stack trace is printed and uid stays 0.
     */
    private void loadUid(Application application) {
        try {
            uid = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
