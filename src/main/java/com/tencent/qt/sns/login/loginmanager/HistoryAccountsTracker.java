/*
 * Creates a tracker that keeps the given Context and a logger tagged with this class; it defines
 * no further behaviour.
 */
package com.tencent.qt.sns.login.loginmanager;

import android.content.Context;

import com.tencent.qt.sns.login.loginmanager.otherdepends.ALog;

public class HistoryAccountsTracker {
    private Context context;
    private static final ALog.ALogger logger = new ALog.ALogger("CFLogin", "HistoryAccountsTracker");

    public HistoryAccountsTracker(Context context) {
        this.context = context;
    }
}
