/*
 * Records a module interface's resolved name and declared dependency names, using the same
 * ModuleUtils name and dependency caches as ModuleInfo.
 */
package com.tencent.chip.builder;

import java.util.Set;

/**
 * 模块和接口相对应
 */
public class ModuleInterfaceInfo {
    /**
     * 模块名
     */
    private String name;
    /**
     * 模块依赖，通过模块名识别
     */
    private final Set<String> dependencies;

    public ModuleInterfaceInfo(Class<?> clazz, ModuleContext context) {
        this.name = ModuleUtils.resolveName(clazz, context.getDefaultName());
        this.dependencies = ModuleUtils.resolveDependencies(clazz, this.name);
    }
}
