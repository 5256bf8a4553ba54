/*
 * Keeps long values in an INTEGER column. Field and column types are both Long, so both
 * conversions return their input and reading uses getLong.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 长整型转换器.
 *
 */
public class LongColumnConverter implements ColumnConverter<Long, Long>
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
    public Long toFieldValue(Long value, ClassLoader classLoader)
    {
        // A null Long passes through unchanged in both directions.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long toColumnValue(Long value)
    {
        return value;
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
