package com.tencent.common.util.inject;

import com.tencent.common.log.TLog;

import java.lang.reflect.Field;

/**
 * Fills the {@link BindView} fields of an object with the views found in a source (see
 * {@link InjectUtil} for the kinds of source), and reads the {@link BindLayout} of a class.
 */
public class Injector {

    private static final String TAG = "Injector";

    public static void inject(Object target, Object source) {
        for (Class<?> clazz = target.getClass(); InjectUtil.isAppClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                BindView bindView = field.getAnnotation(BindView.class);
                if (bindView == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, InjectUtil.findViewById(source, bindView.value()));
                } catch (Exception e) {
                    TLog.e(TAG, "inject " + clazz.getName() + "." + field.getName() + " failed: " + e);
                }
            }
        }
    }

    /**
     * The layout named by {@link BindLayout} on the class or a superclass, or 0.
     */
    public static int getLayoutId(Class<?> start) {
        for (Class<?> clazz = start; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            BindLayout bindLayout = clazz.getAnnotation(BindLayout.class);
            if (bindLayout != null) {
                return bindLayout.value();
            }
        }
        return 0;
    }
}
