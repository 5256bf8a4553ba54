package com.handmark.pulltorefresh.floating_header;

/**
 * 可设置浮动头部
 */
public interface FloatingHeaderScrollViewHost {
}
