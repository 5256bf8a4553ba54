package com.tencent.component.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity class stored by {@link com.tencent.component.db.EntityManager}: its table name
 * (the class's simple name when empty and none is given to the manager) and the version of its
 * columns. A changed version reaches the factory's update listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name() default "";

    int version() default 1;
}
