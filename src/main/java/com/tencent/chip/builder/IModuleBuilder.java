package com.tencent.chip.builder;

/**
 * 模块构造器
 */
public interface IModuleBuilder {
}
