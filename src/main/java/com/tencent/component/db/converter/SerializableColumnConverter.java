/*
 * Serializes a Serializable field to bytes for a BLOB column and deserializes the blob on read.
 * The factory registers it as an assignable type and scans it before Parcelable, so it also
 * handles classes that implement both.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import com.tencent.component.utils.ParcelUtil;

import java.io.Serializable;

/**
 * Serializable转换器.
 *
 */
public class SerializableColumnConverter implements ColumnConverter<Serializable, byte[]>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] toColumnValue(Serializable value)
    {
        return ParcelUtil.serialize(value);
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

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable toFieldValue(byte[] value, ClassLoader classLoader)
    {
        // The classLoader argument is not used; deserialize receives only the bytes.
        return ParcelUtil.deserialize(value);
    }
}
