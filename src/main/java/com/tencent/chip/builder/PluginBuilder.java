package com.tencent.chip.builder;

/**
 * 物料构造器
 */
public class PluginBuilder implements IModuleBuilder {
}
