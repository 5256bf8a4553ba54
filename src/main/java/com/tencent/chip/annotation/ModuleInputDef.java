package com.tencent.chip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 模块依赖注入标注
 * 可选值：name -- 依赖的模块名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModuleInputDef {
    /**
     * 依赖的模块名，默认使用字段名
     */
    String name() default "";
}
