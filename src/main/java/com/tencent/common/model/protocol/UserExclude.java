package com.tencent.common.model.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Keeps a field out of JSON: out of what is written when serialize is true, out of what is
 * read when deserialize is true (see {@link UserExclusionStrategy}).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UserExclude {
    boolean serialize() default true;

    boolean deserialize() default true;
}
