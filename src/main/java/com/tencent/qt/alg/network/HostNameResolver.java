package com.tencent.qt.alg.network;

import java.util.Map;
import java.util.Random;

/**
 * 主机地址转换
 * 
 */
public class HostNameResolver
{

	// 查询结果
	private static Map<String, String> cache = null;

	// 随机数生成
	private static Random random = new Random();
}
