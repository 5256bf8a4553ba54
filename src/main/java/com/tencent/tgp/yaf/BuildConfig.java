package com.tencent.tgp.yaf;

/**
 *
 * 工程自动生成的配置类
 *
 */
public final class BuildConfig {
}
