package com.tencent.chip.builder;

/**
 * 普通构造器
 */
public class NormalBuilder implements IModuleBuilder {
}
