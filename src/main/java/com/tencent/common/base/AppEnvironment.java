package com.tencent.common.base;

/**
 * 当前应用的一些环境信息。
 *
 */

public class AppEnvironment {
}
