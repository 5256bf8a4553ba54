package com.tencent.qt.alg.log;

import java.util.Map;

/**
 * 日志管理
 * 
 */
@Deprecated
public class Logger
{
	// 日志管理器集合
	private static Map<String, Logger> instances = null;
}
