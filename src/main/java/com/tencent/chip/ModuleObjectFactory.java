/*
 * Holds concurrent registries keyed by string for module info, module ids, builder types and
 * interface info, plus a plain map from builder type to builder instance. The private constructor
 * fills only the builder map, pairing the normal, singleton and plugin types with a NormalBuilder,
 * SingletonBuilder and PluginBuilder; the other maps start empty.
 */
package com.tencent.chip;

import com.tencent.chip.builder.IModuleBuilder;
import com.tencent.chip.builder.ModuleInfo;
import com.tencent.chip.builder.ModuleInterfaceInfo;
import com.tencent.chip.builder.NormalBuilder;
import com.tencent.chip.builder.PluginBuilder;
import com.tencent.chip.builder.SingletonBuilder;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ModuleObjectFactory
{
    private ConcurrentHashMap<String, ModuleInfo> moduleInfos;
    private ConcurrentHashMap<String, Integer> moduleIds;
    private ConcurrentHashMap<String, BuilderType> builderTypes;
    private HashMap<BuilderType, IModuleBuilder> builders;
    private ConcurrentHashMap<String, ModuleInterfaceInfo> interfaceInfos;

    private ModuleObjectFactory() {
        moduleInfos = new ConcurrentHashMap<>();
        moduleIds = new ConcurrentHashMap<>();
        builders = new HashMap<>();
        builderTypes = new ConcurrentHashMap<>();
        interfaceInfos = new ConcurrentHashMap<>();
        registerBuilders();
    }

    private void registerBuilders() {
        builders.put(BuilderType.BUILDER_TYPE_NORMAL, new NormalBuilder());
        builders.put(BuilderType.BUILDER_TYPE_SINGLETON, new SingletonBuilder());
        builders.put(BuilderType.BUILDER_TYPE_PLUGIN, new PluginBuilder());
    }

    public enum BuilderType
    {
        BUILDER_TYPE_NORMAL,
        BUILDER_TYPE_SINGLETON,
        BUILDER_TYPE_PLUGIN,
        /**
         * Marks the end of the enum; registerBuilders assigns it no builder.
         */
        BUILDER_TYPE_MAX,
    }
}
