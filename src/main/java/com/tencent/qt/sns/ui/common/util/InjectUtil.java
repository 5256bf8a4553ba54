/*
 * Reflection helpers for the annotation-driven views: getContentViewId reads a class-level layout
 * id, and the injectViews overloads set each @InjectView field to the result of findViewById on a
 * View or an Activity. Only fields declared by the object's own class and its direct superclass
 * are scanned.
 */
package com.tencent.qt.sns.ui.common.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class InjectUtil {
    public static int getContentViewId(Object viewHolder) {
        int contentId = 0;
        ContentView contentView = viewHolder.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            // layoutId wins, then value, then id; with no annotation, or all of them zero, the
            // result is 0, which callers treat as no layout.
            contentId = contentView.layoutId() != 0 ? contentView.layoutId()
                    : (contentView.value() != 0 ? contentView.value() : contentView.id());
        }
        return contentId;
    }

    public static void injectViews(Object viewHolder, View view) {
        Class<?> clazz = viewHolder.getClass();
        injectFields(viewHolder, clazz, view);
        injectFields(viewHolder, clazz.getSuperclass(), view);
    }

    public static void injectFields(Object viewHolder, Class<?> clazz, View view) {
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field f : fields) {
                try {
                    // Each field is handled in its own try, so one failing assignment is printed
                    // and the rest are still injected; a null view makes every annotated field
                    // fail this way and stay unset.
                    f.setAccessible(true);
                    InjectView injectView = f.getAnnotation(InjectView.class);
                    if (injectView != null) {
                        f.set(viewHolder, view.findViewById(idOf(injectView)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void injectViews(Object holder, Activity activity) {
        Class<?> clazz = holder.getClass();
        injectFields(holder, clazz, activity);
        injectFields(holder, clazz.getSuperclass(), activity);
    }

    /**
     * Same scan as the View version, but it logs the field name before the stack trace.
     */
    private static void injectFields(Object holder, Class<?> clazz, Activity activity) {
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field f : fields) {
                try {
                    f.setAccessible(true);
                    InjectView injectView = f.getAnnotation(InjectView.class);
                    if(injectView != null) {
                        f.set(holder, activity.findViewById(idOf(injectView)));
                    }
                } catch(Exception e) {
                    Log.w("InjectUtil", "field name: " + f.getName());
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The view id an annotation names, in whichever of its elements it was written.
     */
    static int idOf(InjectView injectView) {
        // Example: @InjectView(5) has viewId 0 and value 5, so 5 is returned.
        if (injectView.viewId() != 0) {
            return injectView.viewId();
        }
        return injectView.value() != 0 ? injectView.value() : injectView.id();
    }
}
