/*
 * Marker interface with no methods, implemented by CFPageHelperEx.
 */
package com.tencent.qt.sns.activity.base.pagehelper;

public interface PageHelperEx {
}
