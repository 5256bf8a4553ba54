/*
 * Turns a key and a Java-serialized object into a ContentValues row whose column names match the
 * default_pool table created by PoolDbHelper.
 */
package com.tencent.tgp.cache.db;

import android.content.ContentValues;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public class PoolTableV3 extends PoolTableV2 {

    /**
     * 将key和序列化后的对象转换为default_pool表的一行数据
     */
    public static ContentValues buildContentValues(String key, Serializable obj, int ext3) throws IOException {
        ContentValues values = new ContentValues();
        values.put("key", key);
        if (obj != null) {
            values.put("name", obj.getClass().getName());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Uses standard Java serialization, so a non-serializable object anywhere in obj's
            // graph throws IOException to the caller.
            new ObjectOutputStream(stream).writeObject(obj);
            byte[] data = stream.toByteArray();
            values.put("raw_data", data);
            // Arrays.hashCode gives equal values for byte-identical data, so this column can show
            // whether stored content is unchanged.
            values.put("raw_data_hash", Integer.valueOf(Arrays.hashCode(data)));
            values.put("size", Integer.valueOf(data.length));
            // ext3, name and raw_data are set only for non-null objects; the null branch leaves
            // them out of the row.
            values.put("ext3", Integer.valueOf(ext3));
        } else {
            // 空对象：不写入数据，用特殊hash标记
            values.put("raw_data_hash", Integer.valueOf(Integer.MIN_VALUE));
            values.put("size", Integer.valueOf(0));
        }
        // Set on both branches, as epoch milliseconds.
        values.put("last_modify", Long.valueOf(System.currentTimeMillis()));
        return values;
    }
}
