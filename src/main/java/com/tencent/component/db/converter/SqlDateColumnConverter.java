/*
 * Stores a java.sql.Date as its millisecond time in an INTEGER column, and rebuilds a
 * java.sql.Date from the long read back.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * sql date 到数据库类型转换器.
 *
 */
public class SqlDateColumnConverter implements ColumnConverter<java.sql.Date, Long>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Long readValue(Cursor cursor, int index)
    {
        return cursor.getLong(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public java.sql.Date toFieldValue(Long value, ClassLoader classLoader)
    {
        // The long is unboxed and taken as milliseconds since the epoch; for example, 0 gives the
        // epoch itself.
        return new java.sql.Date(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long toColumnValue(java.sql.Date value)
    {
        // A null date maps to a null column value.
        return (value == null ? null : value.getTime());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSqlType()
    {
        return "INTEGER";
    }

}
