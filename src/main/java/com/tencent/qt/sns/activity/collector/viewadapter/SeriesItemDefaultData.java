/*
 * Provides an empty SeriesItemData with blank strings, no highlight and a range of (0, 0), so the
 * @NonNull contract still holds when there is no real data.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

public class SeriesItemDefaultData implements SeriesItemData {
    @Override
    @NonNull
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Override
    @NonNull
    public String getSubtitle() {
        return "";
    }

    @Override
    @NonNull
    public String getIconUrl() {
        return "";
    }

    @NonNull
    @Override
    public Pair<Integer, Integer> getRange() {
        // Builds a new (0, 0) pair on every call rather than returning a shared instance.
        return Pair.create(0, 0);
    }
}
