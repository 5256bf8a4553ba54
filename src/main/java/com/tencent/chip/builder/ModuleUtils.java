/*
 * Resolves module metadata by reflection and memoizes it in static maps shared across the process.
 * resolveName and resolvePriority read ModuleDef; getInputs, getObjectInputs and getListInputs
 * scan annotated instance fields into per-class maps that are built once and then served from
 * cache. resolveDependencies turns ModuleDef dependencies into a set cached by module name and
 * appends that name to any reverse set already present for each dependency. Nothing in this class
 * removes cache entries, so the first result for a class or name persists.
 */
package com.tencent.chip.builder;

import android.text.TextUtils;

import com.tencent.chip.annotation.ModuleDef;
import com.tencent.chip.converter.InputConverterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模块工具
 */
public class ModuleUtils {

    /**
     * 所有模块名缓存，type=类型
     */
    private static ConcurrentHashMap<Class, String> nameCache = new ConcurrentHashMap<Class, String>();
    /**
     * 模块注入依赖缓存，key=类名，value=依赖注入map，key=属性名，value=注入信息
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleInputInfo>> inputCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleInputInfo>>();
    /**
     * 模块依赖缓存，key=模块名，value=依赖的模块名
     */
    private static ConcurrentHashMap<String, Set<String>> dependencyCache = new ConcurrentHashMap<String, Set<String>>();

    /**
     * 模块依赖反向链表，记录模块被依赖的关系
     */
    private static ConcurrentHashMap<String, Set<String>> reverseDependencies = new ConcurrentHashMap<String, Set<String>>();

    /**
     * 模块对象类型依赖
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleObjectInputInfo>> objectInputCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleObjectInputInfo>>();

    /**
     * 模块List类型依赖
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleListInputInfo>> listInputCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, ModuleListInputInfo>>();


    /**
     * Static-only helper; the private constructor prevents instantiation.
     */
    private ModuleUtils() {
    }

    /**
     * 获取模块名，优先使用传入的名字，其次使用注解定义的名字
     *
     * @param type 模块类型
     * @return 模块名
     */
    public static String resolveName(Class<?> type, String defaultName) {
        // A non-empty defaultName is returned as is, bypassing both the annotation and the cache.
        String name = defaultName;
        if (TextUtils.isEmpty(name)) {
            // Lookup is per class; the first name computed for a class is reused by later calls
            // with an empty default.
            name = nameCache.get(type);
            if (TextUtils.isEmpty(name)) {
                ModuleDef annotation = type.getAnnotation(ModuleDef.class);
                if (null != annotation && !TextUtils.isEmpty(annotation.name())) {
                    name = annotation.name();
                } else {
                    // Derived from the binary class name, e.g. com.example.FooModule becomes
                    // com_example_foomodule; a nested class keeps its $, as in a.B$C becoming
                    // a_b$c.
                    name = type.getName().toLowerCase().replace('.', '_');
                }
                // 存入cache
                nameCache.put(type, name);
            }
        }
        return name;
    }

    /**
     * 获取模块优先级
     *
     * @param type 模块类
     */
    public static int resolvePriority(Class<?> type) {
        ModuleDef annotation = type.getAnnotation(ModuleDef.class);
        // Without ModuleDef the priority is 1, the same as the annotation's default.
        return null == annotation ? 1 : annotation.priority();
    }

    /**
     * 获取模块依赖字段信息，循环包含父类（为了父类处理）
     *
     * @return 依赖字段列表
     */
    public synchronized static ConcurrentHashMap<String, ModuleInputInfo> getInputs(Class<?> clazz, ModuleContext context) {
        ConcurrentHashMap<String, ModuleInputInfo> inputInfoMap;
        // Synchronized so the check and the put are atomic and each class is scanned once. The key
        // is the binary class name, which is never null, even for anonymous and local classes. The cached map
        // itself is returned and is shared by every caller.
        if (inputCache.containsKey(clazz.getName())) {
            inputInfoMap = inputCache.get(clazz.getName());
        } else {
            // 遍历收集输入字段
            inputInfoMap = new ConcurrentHashMap<String, ModuleInputInfo>();
            // The subclass is scanned first, so its fields claim names before any inherited field.
            collectInputs(clazz, inputInfoMap, context);
            // 设置缓存
            inputCache.put(clazz.getName(), inputInfoMap);
        }
        return inputInfoMap;
    }

    /**
     * 获取模块依赖字段信息，循环包含父类（为了父类处理）
     */
    private static void collectInputs(Class<?> clazz, Map<String, ModuleInputInfo> inputInfoMap, ModuleContext context) {
        // Stops at null (past the root, or for an interface) and at Object, whose fields are never
        // scanned.
        if (clazz != null && !Object.class.equals(clazz)) {
            try {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    // 检查field属性，模块注入字段，不允许static属性
                    if (!Modifier.isStatic(field.getModifiers()) && ModuleInputInfo.hasAnnotation(field) && InputConverterFactory.hasConverter(field.getType())) {
                        ModuleInputInfo inputInfo = new ModuleInputInfo(clazz, field);
                        // 防止同名
                        if (!inputInfoMap.containsKey(inputInfo.getName())) {
                            inputInfoMap.put(inputInfo.getName(), inputInfo);
                        }
                    }
                }
                // Runs inside the try, so a failure on this class also skips all of its
                // superclasses.
                collectInputs(clazz.getSuperclass(), inputInfoMap, context);
            } catch (Throwable e) {
                // Any error, including reflection failures, is printed and swallowed; entries
                // already added stay in the map, which the caller then caches as is.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模块依赖
     */
    public static Set<String> resolveDependencies(Class<?> clazz, String name) {
        Set<String> dependences;
        // An empty name yields a fresh empty set that is neither cached nor linked into the
        // reverse map.
        if (TextUtils.isEmpty(name)) {
            dependences = new HashSet<String>();
        } else {
            // 获取annotation的dependencies的模块依赖
            ModuleDef annotation = clazz.getAnnotation(ModuleDef.class);
            if (null == annotation) {
                dependences = new HashSet<String>();
            } else {
                String[] deps = annotation.dependencies();
                if (null == deps) {
                    dependences = new HashSet<String>();
                } else {
                    // Cached by module name, not by class, so a second class resolving to the same
                    // name receives the first one's set.
                    if (dependencyCache.containsKey(name)) {
                        dependences = dependencyCache.get(name);
                    } else {
                        // Backed by a ConcurrentHashMap so callers sharing the cached set can read
                        // and add concurrently.
                        dependences = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                        for (String dep : deps) {
                            // 设置依赖反向链表
                            if (reverseDependencies.containsKey(dep)) {
                                Set<String> reverseDependencySet = reverseDependencies.get(dep);
                                if (null != reverseDependencySet) {
                                    reverseDependencySet.add(name);
                                }
                            }
                            dependences.add(dep);
                        }
                        // 保存模块依赖缓存
                        dependencyCache.put(name, dependences);
                    }
                }
            }

        }
        // When cached, the shared set itself is returned, so additions made by one caller are seen
        // by later callers for that name.
        return dependences;
    }

    /**
     * Collects fields marked ModuleObjectInputDef; unlike getInputs, no converter check is made on
     * their type.
     */
    public synchronized static ConcurrentHashMap<String, ModuleObjectInputInfo> getObjectInputs(Class<?> clazz, ModuleContext context) {
        ConcurrentHashMap<String, ModuleObjectInputInfo> inputInfoMap;
        // This uses the same caching rule as getInputs, keyed by binary class name.
        if (objectInputCache.containsKey(clazz.getName())) {
            inputInfoMap = objectInputCache.get(clazz.getName());
        } else {
            // 遍历收集输入字段
            inputInfoMap = new ConcurrentHashMap<String, ModuleObjectInputInfo>();
            collectObjectInputs(clazz, inputInfoMap, context);
            // 设置缓存
            objectInputCache.put(clazz.getName(), inputInfoMap);
        }
        return inputInfoMap;
    }

    /**
     * Scans only the given class's own declared fields; unlike collectInputs, superclasses are not
     * visited.
     */
    private static void collectObjectInputs(Class<?> clazz, ConcurrentHashMap<String, ModuleObjectInputInfo> inputInfoMap, ModuleContext context) {
        if (clazz != null && !Object.class.equals(clazz)) {
            try {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    // 检查field属性，模块注入字段，不允许static属性
                    if (!Modifier.isStatic(field.getModifiers()) && ModuleObjectInputInfo.hasAnnotation(field)) {
                        ModuleObjectInputInfo inputInfo = new ModuleObjectInputInfo(clazz, field);
                        // 防止同名
                        if (!inputInfoMap.containsKey(inputInfo.getName())) {
                            // Two fields of one class can still collide after normalization, e.g.
                            // version and VERSION both map to _version; whichever
                            // getDeclaredFields returns first is kept.
                            inputInfoMap.putIfAbsent(inputInfo.getName(), inputInfo);
                        }
                    }
                }
            } catch (Throwable e) {
                // On failure the partial map is kept and cached by getObjectInputs.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取模块List类型依赖字段信息
     *
     * @return 依赖字段列表
     */
    public synchronized static ConcurrentHashMap<String, ModuleListInputInfo> getListInputs(Class<?> clazz, ModuleContext context) {
        // Collects fields marked ModuleListInputDef for this class only, cached per class name
        // like the other input maps.
        ConcurrentHashMap<String, ModuleListInputInfo> inputInfoMap;
        // This uses the same caching rule as getInputs, keyed by binary class name.
        if (listInputCache.containsKey(clazz.getName())) {
            inputInfoMap = listInputCache.get(clazz.getName());
        } else {
            // 遍历收集输入字段
            inputInfoMap = new ConcurrentHashMap<String, ModuleListInputInfo>();
            collectListInputs(clazz, inputInfoMap, context);
            // 设置缓存
            listInputCache.put(clazz.getName(), inputInfoMap);
        }
        return inputInfoMap;
    }

    /**
     * 获取模块List类型依赖字段信息，仅当前类
     */
    private static void collectListInputs(Class<?> clazz, ConcurrentHashMap<String, ModuleListInputInfo> inputInfoMap, ModuleContext context) {
        if (clazz != null && !Object.class.equals(clazz)) {
            try {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    // 检查field属性，模块注入字段，不允许static属性
                    if (!Modifier.isStatic(field.getModifiers()) && ModuleListInputInfo.hasAnnotation(field)) {
                        ModuleListInputInfo inputInfo = new ModuleListInputInfo(clazz, field);
                        // 防止同名
                        if (!inputInfoMap.containsKey(inputInfo.getName())) {
                            inputInfoMap.putIfAbsent(inputInfo.getName(), inputInfo);
                        }

                    }
                }
            } catch (Throwable e) {
                // Errors are printed, and the partial result is still cached.
                e.printStackTrace();
            }
        }
    }
}
