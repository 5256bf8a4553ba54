/*
 * Runtime annotation on a view-entity class: typeName names the item field to match, paramValue
 * gives the value it must hold, and dataClass gives the accepted item type.
 */
package com.tencent.wegame.quickpage.adapter.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface BaseitemViewTypeName {
    public String typeName();

    public String paramValue();

    public Class<?> dataClass();
}
