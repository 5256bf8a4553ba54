package com.tencent.component.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the key field of an entity; it is stored in column "_id". strategy
 * {@link #STRATEGY_ASSIGNED}: the object carries its key; {@link #STRATEGY_AUTO_INCREMENT}: the
 * database numbers new rows (an integer field of 0 or less counts as unsaved) and the new key
 * is written back into the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    int STRATEGY_ASSIGNED = 0;
    int STRATEGY_AUTO_INCREMENT = 3;

    int strategy() default STRATEGY_ASSIGNED;
}
