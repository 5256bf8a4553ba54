/*
 * Describes one field that receives a list dependency: the resolved dependency name and the fixed
 * element name from ModuleListInputDef. Naming follows the same rule as ModuleInputInfo: the
 * annotation name if non-empty, else the field name, with "version" in any case mapped to
 * "_version".
 */
package com.tencent.chip.builder;

import android.text.TextUtils;

import com.tencent.chip.annotation.ModuleListInputDef;

import java.lang.reflect.Field;

/**
 * 模块列表依赖
 */
public class ModuleListInputInfo<ModuleType> {

    protected final String name;

    protected final String elementName;

    protected final Field field;

    private final Class<ModuleType> moduleType;

    private ModuleListInputDef annotation;

    public ModuleListInputInfo(Class<ModuleType> clazz, Field field) {
        this.field = field;
        // Read before resolveName is called, because resolveName uses it to choose the annotated
        // name.
        this.annotation = field.getAnnotation(ModuleListInputDef.class);
        this.name = resolveName(field);
        this.moduleType = clazz;
        if (null != annotation) {
            this.elementName = annotation.elementName();
        } else {
            // Without the annotation there is no element name, so this is null rather than the
            // annotation's empty-string default.
            this.elementName = null;
        }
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
        return field.getAnnotation(ModuleListInputDef.class) != null;
    }
}
