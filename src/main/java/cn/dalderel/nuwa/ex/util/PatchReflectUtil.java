/*
 * Finds declared fields and methods by name on a class or any of its superclasses and makes them
 * accessible, so private members of platform classes can be read or invoked. A lookup stops at the
 * first class in the chain that declares the member and throws only after reaching the top.
 */
package cn.dalderel.nuwa.ex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class PatchReflectUtil {
    public static Field findField(Class clazz, String name) throws NoSuchFieldException {
        Class searchedClass = clazz;
        // Walking upward lets callers pass an object's runtime class even when the field is
        // declared on a base class.
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // ignore and search next
            }

            clazz = clazz.getSuperclass();
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + searchedClass);
    }


    /**
     * Parameter types must match the declaration exactly, so ArrayList.class does not find a
     * method declared with List; callers therefore try several signatures.
     */
    public static Method findMethod(Class clazz, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        Class<?> cls = clazz;
        while (cls != null) {
            try {
                Method method = cls.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // can't find it, try our next move
            }
            cls = cls.getSuperclass();
        }
        // clazz still holds the starting class here because only cls was advanced.
        throw new NoSuchMethodException("Method " + name +
                " with parameters " +
                Arrays.asList(parameterTypes) +
                " not found in " + clazz);
    }


}
