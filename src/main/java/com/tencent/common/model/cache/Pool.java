/*
 * Object pool contract, generic over the stored type, with a nested factory type.
 */
package com.tencent.common.model.cache;

/**
 * 对象池接口定义
 */
public interface Pool<Type> {

	abstract class Factory {
	}

}
