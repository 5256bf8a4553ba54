/*
 * Keeps a byte array in a BLOB column: both conversions return the very array they are given, and
 * reading takes the cursor's blob.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

/**
 * 字节数组转换器.
 *
 */
public class ByteArrayColumnConverter implements ColumnConverter<byte[], byte[]>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] toColumnValue(byte[] value)
    {
        // A null array passes through as null; there is no empty-array substitute.
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] toFieldValue(byte[] value, ClassLoader classLoader)
    {
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSqlType()
    {
        return "BLOB";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] readValue(Cursor cursor, int index)
    {
        return cursor.getBlob(index);
    }

}
