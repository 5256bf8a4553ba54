package com.tencent.chip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块依赖注入标注，用来表明此注入依赖一个hashmap类型的对象
 * 可选值：name -- 依赖的模块名
 * keyName -- key字段名
 * valueName -- value字段名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModuleObjectInputDef {
    /**
     * 依赖的模块名，默认使用字段名
     */
    String name() default "";

    /**
     * map写入key的字段名
     */
    String keyName() default "";

    /**
     * map写入value字段名
     */
    String valueName() default "";
}
