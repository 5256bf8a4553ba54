package com.tencent.qt.sns.ui.common.viewpager.headerscroll.helper;

/**
 * The host of a scrolling header, with which each page registers its scroll holder by type.
 */
public interface HeaderScrollListener {
    void addScrollHolder(ScrollHolder scrollHolder, int type);

    void removeScrollHolder(ScrollHolder scrollHolder, int type);
}
