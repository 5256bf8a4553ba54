package com.tencent.tgp.util;

/**
 * The app's version ({@link com.tencent.qt.sns.activity.info.ex.framework.VersionUtil}) under this package.
 */
public class VersionUtil extends com.tencent.qt.sns.activity.info.ex.framework.VersionUtil {
}
