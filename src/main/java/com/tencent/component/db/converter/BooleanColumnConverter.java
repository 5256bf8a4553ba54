/*
 * Maps a boolean field to an SQLite INTEGER column, writing true as 1 and false as 0 and reading
 * the column back through the cursor as an int.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 布尔类型转换器.
 *
 */
public class BooleanColumnConverter implements ColumnConverter<Boolean, Integer>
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
    public Boolean toFieldValue(Integer value, ClassLoader classLoader)
    {
        // Only an exact 1 reads as true; a stored 0, 2 or -1 all read as false.
        return value == 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer toColumnValue(Boolean value)
    {
        return value == null ? null : (value ? 1 : 0);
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
