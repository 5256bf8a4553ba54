/*
 * Keeps a String in a TEXT column, with both conversions returning their input. TEXT is also what
 * the factory reports for classes that have no converter.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 字符对象转换器.
 *
 */
public class StringColumnConverter implements ColumnConverter<String, String>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String readValue(Cursor cursor, int index)
    {
        return cursor.getString(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toFieldValue(String value, ClassLoader classLoader)
    {
        // A null string stays null in both directions.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toColumnValue(String value)
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSqlType()
    {
        return "TEXT";
    }

}
