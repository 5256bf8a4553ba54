package com.tencent.qtcf.grabzone;

/**
 * 圈子管理器
 *
 */
public class ZoneManager {
}
