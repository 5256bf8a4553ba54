/*
 * Describes one field that receives a map-shaped dependency: the resolved dependency name plus the
 * key and value field names from ModuleObjectInputDef. The name is the annotation's name when
 * non-empty, otherwise the field name, normalized so "version" in any case becomes "_version".
 */
package com.tencent.chip.builder;

import android.text.TextUtils;

import com.tencent.chip.annotation.ModuleObjectInputDef;

import java.lang.reflect.Field;

/**
 * 模块对象类型依赖信息
 */
public class ModuleObjectInputInfo<ModuleType> {
    /**
     * 依赖模块名
     */
    protected final String name;

    /*
     * 对应的key字段
     */
    protected final String keyName;

    /**
     * 对应的value字段
     */
    protected final String valueName;

    /**
     * 依赖字段
     */
    protected final Field field;

    private final Class<ModuleType> moduleType;

    private ModuleObjectInputDef annotation;

    public ModuleObjectInputInfo(Class<ModuleType> clazz, Field field) {
        this.field = field;
        // Assigned before resolveName, which reads it to choose between the annotated name and the
        // field name.
        this.annotation = field.getAnnotation(ModuleObjectInputDef.class);
        this.name = resolveName(field);
        this.moduleType = clazz;
        // Read without a null check, so the field must carry ModuleObjectInputDef;
        // collectObjectInputs builds this only after hasAnnotation returns true. Both values are
        // empty strings when unset.
        this.keyName = annotation.keyName();
        this.valueName = annotation.valueName();
    }

    protected String resolveName(Field field) {
        if (null != annotation) {
            String depName = annotation.name();
            if (!TextUtils.isEmpty(depName)) {
                return normalizeName(depName);
            }
        }
        return normalizeName(field.getName());
    }

    protected static String normalizeName(String inputName) {
        if ("version".equalsIgnoreCase(inputName)) {
            return "_version";
        }
        return inputName;
    }

    /**
     * 获取模块名
     */
    public String getName() {
        return name;
    }

    /**
     * 检查是否有依赖注入标注
     * @param field 注入字段
     */
    public static boolean hasAnnotation(Field field) {
        return field.getAnnotation(ModuleObjectInputDef.class) != null;
    }
}
