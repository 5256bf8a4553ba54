/*
 * Describes one injectable module field: the dependency name it resolves to and the converter
 * InputConverterFactory picks for the field's type. The name is the ModuleInputDef name when that
 * is non-empty, otherwise the field name, and either one passes through normalizeName.
 */
package com.tencent.chip.builder;

import android.text.TextUtils;

import com.tencent.chip.annotation.ModuleInputDef;
import com.tencent.chip.converter.InputConverterFactory;

import java.lang.reflect.Field;

/**
 * 模块依赖信息
 */
public class ModuleInputInfo<ModuleType> {
    /**
     * 依赖模块名
     */
    protected final String name;
    /**
     * 对应的转化器
     */
    protected final InputConverter converter;
    /**
     * 依赖字段
     */
    protected final Field field;
    private final Class<ModuleType> moduleType;
    private ModuleInputDef annotation;

    public ModuleInputInfo(Class<ModuleType> clazz, Field field) {
        this.field = field;
        this.converter = InputConverterFactory.getConverter(field.getType());
        // Assigned before resolveName runs, since resolveName reads it; if the order were swapped
        // the field name would always be used.
        this.annotation = field.getAnnotation(ModuleInputDef.class);
        this.name = resolveName(field);
        this.moduleType = clazz;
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
        // Case-insensitive, so "Version" or "VERSION" both become "_version"; every other name is
        // returned unchanged.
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
        return field.getAnnotation(ModuleInputDef.class) != null;
    }
}
