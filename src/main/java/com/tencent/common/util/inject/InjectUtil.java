/*
 * Injection is a reflective walk over the target's declared fields. inject reads each InjectView
 * id through idOf, resolves the view through findViewById, and sets the field. isAppClass bounds
 * the walk, and it and findViewById are shared with Injector, which does the same for BindView
 * fields. getLayoutId stands apart and only reads the ContentView annotation.
 */
package com.tencent.common.util.inject;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.tencent.common.log.TLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the {@link InjectView} fields of an object (those of its class and of every superclass
 * of the app) with the views found in a source: a View, an Activity, a Dialog, a fragment (its
 * view) or any object with a findViewById(int) method.
 */
public class InjectUtil {

    private static final String TAG = "InjectUtil";

    public static void inject(Object target, Object source) {
        // The walk stops at Object or at the first class in the android., java. or javax.
        // packages, so framework base classes such as Activity are never scanned.
        for (Class<?> clazz = target.getClass(); isAppClass(clazz); clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                int id = idOf(injectView);
                try {
                    field.setAccessible(true);
                    // A view that isn't found is stored as null. Any exception, such as a source
                    // with no findViewById method, is logged and the remaining fields are still
                    // filled.
                    field.set(target, findViewById(source, id));
                } catch (Exception e) {
                    TLog.e(TAG, "inject " + clazz.getName() + "." + field.getName() + " failed: " + e);
                }
            }
        }
    }

    public static void injectViews(Object target, Object source) {
        inject(target, source);
    }

    /**
     * The layout named by {@link ContentView} on the object's class or a superclass, or 0.
     */
    public static int getLayoutId(Object object) {
        // Accepts either a Class or an instance, so the layout can be read before an object
        // exists.
        Class<?> start = object instanceof Class ? (Class<?>) object : object.getClass();
        for (Class<?> clazz = start; clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
            ContentView contentView = clazz.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView.value();
            }
        }
        return 0;
    }

    static int idOf(InjectView injectView) {
        // The first non-zero of value, id and viewId wins: @InjectView(id = 5, viewId = 7) gives
        // 5, and all zero gives 0.
        if (injectView.value() != 0) {
            return injectView.value();
        }
        if (injectView.id() != 0) {
            return injectView.id();
        }
        return injectView.viewId();
    }

    static boolean isAppClass(Class<?> clazz) {
        if (clazz == null || clazz == Object.class) {
            return false;
        }
        String name = clazz.getName();
        return !(name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax."));
    }

    static View findViewById(Object source, int id) throws Exception {
        if (source instanceof View) {
            return ((View) source).findViewById(id);
        }
        if (source instanceof Activity) {
            return ((Activity) source).findViewById(id);
        }
        if (source instanceof Dialog) {
            return ((Dialog) source).findViewById(id);
        }
        // A fragment whose view isn't created yet, or has been destroyed, yields null.
        if (source instanceof android.support.v4.app.Fragment) {
            View view = ((android.support.v4.app.Fragment) source).getView();
            return view == null ? null : view.findViewById(id);
        }
        if (source instanceof android.app.Fragment) {
            View view = ((android.app.Fragment) source).getView();
            return view == null ? null : view.findViewById(id);
        }
        // Any other source must have a public findViewById(int). Otherwise getMethod throws
        // NoSuchMethodException, which the inject callers catch and log.
        Method method = source.getClass().getMethod("findViewById", int.class);
        return (View) method.invoke(source, id);
    }
}
