/*
 * Keeps a static map from class to instance, shared by every SingletonBuilder object.
 */
package com.tencent.chip.builder;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 单例构造器
 * 内部保持类的实例缓存
 */
public class SingletonBuilder implements IModuleBuilder {
    private static ConcurrentHashMap<Class, Object> instances = new ConcurrentHashMap<Class, Object>();
}
