/*
 * Keeps a byte field in an INTEGER column: writing passes the Byte through, and reading fetches an
 * int and narrows it.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * byte转换器.
 *
 */
public class ByteColumnConverter implements ColumnConverter<Byte, Byte>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Byte readValue(Cursor cursor, int index)
    {
        // The cast keeps only the low 8 bits, so a stored 300 reads back as 44.
        return (byte) cursor.getInt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Byte toFieldValue(Byte value, ClassLoader classLoader)
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Byte toColumnValue(Byte value)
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
