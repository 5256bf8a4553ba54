/*
 * Keeps int values in an INTEGER column. Field and column types are both Integer, so both
 * conversions return their input and reading uses getInt.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 整型转换器.
 *
 */
public class IntegerColumnConverter implements ColumnConverter<Integer, Integer>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Integer readValue(Cursor cursor, int index)
    {
        return cursor.getInt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer toFieldValue(Integer value, ClassLoader classLoader)
    {
        // A null Integer passes through unchanged in both directions.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer toColumnValue(Integer value)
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
