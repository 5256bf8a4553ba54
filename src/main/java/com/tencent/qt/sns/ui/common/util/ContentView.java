/*
 * Class annotation read at runtime that names a layout; getContentViewId uses layoutId, then
 * value, then id, taking the first non-zero.
 */
package com.tencent.qt.sns.ui.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ContentView {
    int layoutId() default 0;

    int value() default 0;

    int id() default 0;
}
