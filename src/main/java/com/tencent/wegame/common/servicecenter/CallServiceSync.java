package com.tencent.wegame.common.servicecenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method of a {@link Service} that answers synchronous calls of this key. The method
 * takes (Map&lt;String, Object&gt; param) and returns the answer.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CallServiceSync {
    String service_key();
}
