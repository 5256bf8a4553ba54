/*
 * Gathers the metadata for one module class when constructed: its name, priority, three kinds of
 * annotated injection fields and its declared dependencies, all resolved through ModuleUtils.
 * Because ModuleUtils caches per class and per name, building this again for the same class
 * returns the same shared input maps and dependency set.
 */
package com.tencent.chip.builder;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块信息
 */
public class ModuleInfo {
    /**
     * 模块名
     */
    private String name;
    /**
     * 模块优先级
     */
    private int priority;
    /**
     * 模块依赖，通过模块名识别
     */
    private final ConcurrentHashMap<String, ModuleInputInfo> inputs;
    /**
     * 对象类型模块依赖
     */
    private final ConcurrentHashMap<String, ModuleObjectInputInfo> objectInputs;
    /**
     * List类型模块依赖
     */
    private final ConcurrentHashMap<String, ModuleListInputInfo> listInputs;
    /**
     * 模块类
     */
    private Class<?> moduleClass;
    /**
     * 模块生成上下文
     */
    private ModuleContext context;
    /**
     * 模块依赖，通过模块名来识别
     */
    private final Set<String> dependencies;

    public ModuleInfo(Class<?> clazz, ModuleContext context) {
        this.name = ModuleUtils.resolveName(clazz, context.getDefaultName());
        this.priority = ModuleUtils.resolvePriority(clazz);
        // 寻找依赖信息
        this.inputs = ModuleUtils.getInputs(clazz, context);
        this.objectInputs = ModuleUtils.getObjectInputs(clazz, context);
        this.listInputs = ModuleUtils.getListInputs(clazz, context);
        this.moduleClass = clazz;
        this.context = context;
        // Must run after the name is set, because the dependency set is looked up and cached by
        // that module name.
        this.dependencies = ModuleUtils.resolveDependencies(clazz, this.name);
    }
}
