package com.tencent.qt.alg.log;

/**
 * 日志工具类
 * 
 */
@Deprecated
public final class QTLog
{
	// 是否开启日志
	private static boolean enabled = false;

	// 日志管理器
	private static Logger logger = null;
}
