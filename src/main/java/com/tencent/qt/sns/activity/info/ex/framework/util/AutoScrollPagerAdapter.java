package com.tencent.qt.sns.activity.info.ex.framework.util;

import android.support.v4.view.PagerAdapter;

/**
 * Count used by the indicator. Looping adapters override it because their getCount is a virtual
 * number.
 */
public abstract class AutoScrollPagerAdapter extends PagerAdapter {
    public int getRealCount() {
        return getCount();
    }

    /**
     * Every page is rebuilt when the data changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
