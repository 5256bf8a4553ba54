package com.tencent.chip.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定义一个module
 * 可选值：name -- module名
 * dependencies -- 依赖模块列表
 * priority -- 优先级
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModuleDef {
    /**
     * 获取模块名
     * 默认模块名，为类名全拼小写（将.替换成_）
     */
    String name() default "";
    /**
     * 获取模块依赖
     */
    String[] dependencies() default {};
    /**
     * 获取模块优先级
     */
    int priority() default 1;
}
