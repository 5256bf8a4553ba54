package com.tencent.common.model.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据辅助类
 */
public class ProviderHelper {

	/**
	 * 上层执行key对象缓冲
	 */
	public static final Map<String, Long> lastQueryTimes = new HashMap<String, Long>();

}
