/*
 * Stores a Parcelable as a BLOB by marshalling it through ParcelUtil, and rebuilds it from the
 * blob with the caller's class loader. The factory registers it as an assignable type, so every
 * class implementing Parcelable reaches it unless a later match takes precedence.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.os.Parcelable;

import com.tencent.component.utils.ParcelUtil;

/**
 * Parcelabel 转换器.
 *
 */
public class ParcelColumnConverter implements ColumnConverter<Parcelable, byte[]>
{
    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] toColumnValue(Parcelable value)
    {
        return ParcelUtil.marshall(value);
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

    @Override
    public Parcelable toFieldValue(byte[] value, ClassLoader classLoader)
    {
        // The class loader from the caller is passed to ParcelUtil together with the bytes.
        return ParcelUtil.unmarshall(value, classLoader);
    }

}
