package com.tencent.qt.qtl.ui.component;

/**
 * A row of page dots: count dots with the one at position marked.
 */
public interface PointIndicator {
    void update(int count, int position);
}
