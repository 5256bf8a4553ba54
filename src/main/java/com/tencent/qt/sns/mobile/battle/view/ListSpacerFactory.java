package com.tencent.qt.sns.mobile.battle.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.tencent.qt.alg.util.DeviceManager;

/**
 * Blank full-width views that keep apart the header rows of a list.
 */
public class ListSpacerFactory {
    private static final int DEFAULT_HEIGHT_DP = 10;

    /**
     * A spacer heightDp high, with list layout params so it can be a list header.
     */
    public static View createSpacer(Context context, int heightDp) {
        View spacer = new View(context);
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DeviceManager.dpToPx(context, (float) heightDp)));
        return spacer;
    }

    public static View createDefaultSpacer(Context context) {
        return createSpacer(context, DEFAULT_HEIGHT_DP);
    }
}
