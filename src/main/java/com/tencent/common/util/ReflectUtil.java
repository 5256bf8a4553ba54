package com.tencent.common.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers.
 */
public class ReflectUtil {

    /**
     * The value of the named field of the object, declared in its class or any superclass;
     * null when there is no such field or it can't be read.
     */
    public static Object getFieldValue(Object object, String name) {
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
