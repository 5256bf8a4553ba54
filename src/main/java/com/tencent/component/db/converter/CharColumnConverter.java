/*
 * Stores a char field as its numeric code in an INTEGER column, and turns the int read from the
 * cursor back into a char.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * Character类型到SQL INTEGER类型的转换器.
 *
 */
public class CharColumnConverter implements ColumnConverter<Character, Integer>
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
    public Character toFieldValue(Integer value, ClassLoader classLoader)
    {
        // The cast keeps the low 16 bits, so a stored 65 reads back as 'A'.
        return (char) value.intValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer toColumnValue(Character value)
    {
        // A null Character becomes a null column value instead of a code.
        return value == null ? null : (int) value;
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
