package com.tencent.qt.sns.ui.common.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by InjectUtil and ViewInjector; the field receives findViewById of the id given
 * as viewId, value or id, possibly null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {
    int viewId() default 0;

    int value() default 0;

    int id() default 0;
}
