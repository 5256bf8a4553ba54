package com.tencent.component.db.annotation;

import com.tencent.component.annotation.PluginApi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表字段，注释字段，定义此字段的名称，长度，是否唯一等.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@PluginApi
public @interface Column
{
    /**
     * 字段名称.
     *
     * @return 字段名称
     */
    @PluginApi
    String name() default "";

    /**
     * 简单类型，string ，对应字符长度.
     *
     * @return 简单类型，string 字符长度
     */
    @PluginApi
    int length() default -1;

    /**
     * 字段是否可以为空.
     *
     * @return 字段是否可以为空
     */
    boolean nullable() default true;

    /**
     * 字段是否唯一.
     *
     * @return 字段是否唯一
     */
    @PluginApi
    boolean unique() default false;

    /**
     * 值重复后，操作选项
     */
    enum ConflictAction {
        /**
         * on conflict rollback
         */
        ROLLBACK,
        /**
         * on conflict abort.
         */
        ABORT,
        /**
         * on conflict fail.
         */
        FAIL,
        /**
         * on conflict ignore.
         */
        IGNORE,
        /**
         * on conflict replace.
         */
        REPLACE
    }

}
