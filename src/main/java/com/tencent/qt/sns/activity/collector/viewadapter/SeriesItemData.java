/*
 * Describes one series entry for display: a title, a highlight flag, a subtitle, an icon URL and
 * an integer pair from getRange, with every object getter declared non-null.
 */
package com.tencent.qt.sns.activity.collector.viewadapter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

public interface SeriesItemData {
    @NonNull
    String getTitle();

    boolean isHighlighted();

    @NonNull
    String getSubtitle();

    @NonNull
    String getIconUrl();

    @NonNull
    Pair<Integer, Integer> getRange();
}
