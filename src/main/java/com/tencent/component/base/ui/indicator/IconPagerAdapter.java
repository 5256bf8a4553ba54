package com.tencent.component.base.ui.indicator;

/**
 * A pager adapter that also gives an icon for each page (the view-pager-indicator library's
 * IconPagerAdapter).
 */
public interface IconPagerAdapter extends com.viewpagerindicator.IconPagerAdapter {
}
