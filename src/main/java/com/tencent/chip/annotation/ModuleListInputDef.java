package com.tencent.chip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块依赖注入标注,用来表明注入一个列表对象依赖，依赖的模块是一个List对象
 * 可选值：name list方式注入 -- 依赖的模块名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModuleListInputDef {
    /**
     * 依赖的模块名，默认使用字段名
     */
    String name() default "";

    /**
     * List注入方式使用固定元素名
     */
    String elementName() default "";
}
