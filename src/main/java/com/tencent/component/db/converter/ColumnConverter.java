package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 字段转换器，将数据库字段类型映射到实际对象类型.
 *
 * @param <FieldType> 实际对象字段类型
 * @param <ColumnType> sqlite 字段类型
 */
public interface ColumnConverter<FieldType, ColumnType>
{
    /**
     * 将表字段转换成java 对象类型.
     *
     * @param value 表字段值
     * @param classLoader 类加载器
     * @return java 对象值
     */
    FieldType toFieldValue(ColumnType value, ClassLoader classLoader);

    /**
     * java类型转换成表字段.
     *
     * @param value java对象类型
     * @return 表字段值
     */
    ColumnType toColumnValue(FieldType value);

    /**
     * 获取sql 字段类型.
     *
     * @return sql 字段类型
     */
    String getSqlType();

    /**
     * 根据sql cursor 读取需要的字段.
     *
     * @param cursor 数据库cursor
     * @param index sql index
     * @return 对应的字段值
     */
    ColumnType readValue(Cursor cursor, int index);
}
