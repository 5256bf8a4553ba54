/*
 * Stores a java.util.Date as its millisecond time in an INTEGER column, and rebuilds a Date from
 * the long read back.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import java.util.Date;

/**
 * 默认Date类型向SQL类型转换器.
 *
 */
public class DateColumnConverter implements ColumnConverter<Date, Long>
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
    public Date toFieldValue(Long value, ClassLoader classLoader)
    {
        // The long is unboxed and taken as milliseconds since the epoch; for example, 0 gives the
        // epoch itself.
        return new Date(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long toColumnValue(Date value)
    {
        // A null Date maps to a null column value.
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
