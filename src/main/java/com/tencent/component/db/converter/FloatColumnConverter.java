/*
 * Keeps float values in a REAL column. Field and column types are both Float, so both conversions
 * return their input and reading uses getFloat.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * float 类型转换器.
 *
 */
public class FloatColumnConverter implements ColumnConverter<Float, Float>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Float readValue(Cursor cursor, int index)
    {
        return cursor.getFloat(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Float toFieldValue(Float value, ClassLoader classLoader)
    {
        // A null Float passes through unchanged in both directions.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Float toColumnValue(Float value)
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
