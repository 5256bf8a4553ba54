/*
 * Keeps short values in an INTEGER column. Field and column types are both Short, so both
 * conversions return their input and reading uses getShort.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 短整形转换器.
 *
 */
public class ShortColumnConverter implements ColumnConverter<Short, Short>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Short readValue(Cursor cursor, int index)
    {
        return cursor.getShort(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Short toFieldValue(Short value, ClassLoader classLoader)
    {
        // A null Short passes through unchanged in both directions.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Short toColumnValue(Short value)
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
