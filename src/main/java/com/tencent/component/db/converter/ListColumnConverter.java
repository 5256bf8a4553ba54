/*
 * Packs a List into bytes through ParcelUtil for a BLOB column, and unpacks the blob with the
 * class loader given on read.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import com.tencent.component.utils.ParcelUtil;

import java.util.List;

/**
 * List 与字节数组之间的转换器.
 */
public class ListColumnConverter implements ColumnConverter<List, byte[]>
{
    @Override
    public byte[] readValue(Cursor cursor, int index)
    {
        return cursor.getBlob(index);
    }

    @Override
    public List toFieldValue(byte[] value, ClassLoader classLoader)
    {
        // Along with the Parcelable converter, this is one of two converters here that pass the
        // class loader argument on; it goes to ParcelUtil as is.
        return ParcelUtil.unmarshallList(value, classLoader);
    }

    @Override
    public byte[] toColumnValue(List value)
    {
        return ParcelUtil.marshallList(value);
    }

    @Override
    public String getSqlType()
    {
        return "BLOB";
    }
}
