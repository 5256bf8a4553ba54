/*
 * Builds a one-line debug text by reflection: the simple class name, then name=value pairs in
 * braces, e.g. Point{x=1, y=2}. Each value is appended through its own toString.
 */
package com.tencent.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Describes an object for logs: its class name and the values of its fields.
 */
public class ObjectAnalyzer {

    public static String toDebugString(Object object) {
        if (object == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder(object.getClass().getSimpleName()).append('{');
        boolean first = true;
        // Walks from the runtime class up the superclass chain and stops before Object, so
        // subclass fields come before inherited ones.
        for (Class<?> clazz = object.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                // Static and synthetic fields are left out, so only the instance's own state is
                // shown.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (!first) {
                        builder.append(", ");
                    }
                    first = false;
                    builder.append(field.getName()).append('=').append(field.get(object));
                } catch (Exception e) {
                    // A field whose value can't be read shows its name with ? instead of stopping
                    // the whole description.
                    builder.append(field.getName()).append("=?");
                }
            }
        }
        return builder.append('}').toString();
    }
}
