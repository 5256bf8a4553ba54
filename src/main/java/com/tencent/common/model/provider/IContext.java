/*
 * Cloneable context contract that exposes a parameter map and has a nested helper factory.
 */
package com.tencent.common.model.provider;

import java.util.Map;

/**
 * 定制上下文获取，默认实现方式
 */
public interface IContext extends Cloneable {

	Map<String, Object> getParams();

	/**
	 * 辅助类
	 */
	class Factory {
	}
}
