package com.tencent.qt.sns.mta;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.mta.MtaHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Reports each event at most once a day: the day an event was last reported is kept in the
 * preferences of the app key, and a second report on the same day is dropped.
 */
class MtaReportByDay {
    private static MtaReportByDay instance;
    private SharedPreferences preferences;

    static synchronized MtaReportByDay getInstance() {
        if (instance == null) {
            instance = new MtaReportByDay();
        }
        return instance;
    }

    void init(Context context, String appKey) {
        String name = "mta_report_by_day" + (appKey == null ? "" : "_" + appKey);
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    synchronized void reportEvent(String event, Properties properties) {
        if (preferences == null) {
            return;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(preferences.getString(event, null))) {
            return;
        }
        MtaHelper.traceEvent(event, properties);
        preferences.edit().putString(event, today).apply();
    }
}
