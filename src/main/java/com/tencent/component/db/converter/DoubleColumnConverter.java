/*
 * Keeps double values in a REAL column. Field and column types are both Double, so both
 * conversions return their input and reading uses getDouble.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * double 转换器.
 *
 */
public class DoubleColumnConverter implements ColumnConverter<Double, Double>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Double readValue(Cursor cursor, int index)
    {
        return cursor.getDouble(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double toFieldValue(Double value, ClassLoader classLoader)
    {
        // No conversion is needed; null passes through unchanged.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double toColumnValue(Double value)
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSqlType()
    {
        return "REAL";
    }
}
