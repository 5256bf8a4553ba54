/*
 * Stores one named value per key in a SQLite table called KeyValue. Each row has typed slots for
 * an integer, a double, bytes, a string, a boolean and a date. StoreMapHelper converts between a
 * KeyValue and a table row, turning a Date into epoch milliseconds and a Boolean into an inverted
 * 0/1 integer. The static getByKey and save open a KeyValueDao for the current session's uin on
 * every call. The read helpers turn SQL NULL into Java null, so a slot left unset is still null
 * after a save and load.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.Date;

/**
 * 存储值的类，用来存在一些需要存储在本地的值。
 */
public class KeyValue {
    
    /**
     * Shared helper instance that the DAOs pass to their query, insert and delete calls for this
     * table.
     */
    public static final TableHelper<KeyValue> tableHelper = new StoreMapHelper();
    
    // 数据库中的 _id
    Long rowId = null;
    // 字符串，用来作为索引
    private String key;
    
    /**
     * Each slot left null is stored as SQL NULL and read back as null.
     */
    private Integer intValue;
    private Double doubleValue;
    private byte[] byteArrayValue;
    private String stringValue;
    private Boolean booleanValue;
    private Date dateValue;
    
    public KeyValue(String key) {
        this.key = key;
    }
    
    public String getKey() {
        return key;
    }
    
    public Integer getIntValue() {
        return intValue;
    }
    
    public void setIntValue(Integer intValue) {
        this.intValue = intValue;
    }

    public byte[] getByteArrayValue() {
        return byteArrayValue;
    }

    public void setByteArrayValue(byte[] byteArrayValue) {
        this.byteArrayValue = byteArrayValue;
    }
    
    public String getStringValue() {
        return stringValue;
    }
    
    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }
    
    public Boolean getBooleanValue() {
        return booleanValue;
    }
    
    public void setBooleanValue(Boolean booleanValue) {
        this.booleanValue = booleanValue;
    }
    
    public Date getDateValue() {
        return dateValue;
    }

    public void setDateValue(Date dateValue) {
        this.dateValue = dateValue;
    }
    
    /**
     * Builds a new DAO from the current context and session uin on every call and returns what
     * findByKey gives for the key.
     */
    public static KeyValue getByKey(String key) {
        return new KeyValueDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin()).findByKey(key);
    }
    
    /**
     * Replaces any stored row with the same key, because KeyValueDao.save deletes before it
     * inserts; a null value or a null key makes it throw.
     */
    public static void save(KeyValue keyValue) {
        new KeyValueDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin()).save(keyValue);
    }
    
    /**
     * Returns null both for SQL NULL and for any exception while reading, for example when the
     * cursor lacks the column, so callers cannot tell the two cases apart.
     */
    private static Integer readInt(Cursor cursor, String field) {
        Integer result = null;
        try {
            result = cursor.isNull(cursor.getColumnIndex(field)) ? null : cursor.getInt(cursor.getColumnIndex(field));
        } catch (Exception ignore) {
        }
        return result;
    }
    
    /**
     * Same null handling as readInt, for long columns; fromCursor uses it for the
     * epoch-millisecond date.
     */
    private static Long readLong(Cursor cursor, String field) {
        Long result = null;
        try {
            result = cursor.isNull(cursor.getColumnIndex(field)) ? null : cursor.getLong(cursor.getColumnIndex(field));
        } catch (Exception ignore) {
        }
        return result;
    }
    
    private static Double readDouble(Cursor cursor, String field) {
        Double result = null;
        try {
            result = cursor.isNull(cursor.getColumnIndex(field)) ? null : cursor.getDouble(cursor.getColumnIndex(field));
        } catch (Exception ignore) {
        }
        return result;
    }
    
    /**
     * Maps KeyValue objects to rows of the KeyValue table; key is declared UNIQUE there, so the
     * table holds at most one row per key.
     */
    public static class StoreMapHelper implements TableHelper<KeyValue> {
        
        private String tableName = "KeyValue";
        
        @Override
        public ContentValues toValues(KeyValue data) {
            ContentValues values = new ContentValues();
            values.put("key", data.key);
            values.put("intValue", data.intValue);
            values.put("doubleValue", data.doubleValue);
            values.put("byteArrayValue", data.byteArrayValue);
            values.put("stringValue", data.stringValue);
            // A null Boolean is stored as SQL NULL, so fromCursor can restore null rather than
            // false.
            if (data.booleanValue == null) {
                values.put("booleanValue", data.booleanValue);
            } else {
                // true 存为 0，false 存为 1
                values.put("booleanValue", data.booleanValue ? 0 : 1);
            }
            // A date becomes epoch milliseconds: new Date(1000) is stored as 1000, and fromCursor
            // turns 1000 back into new Date(1000).
            values.put("dateValue", data.dateValue == null ? null : data.dateValue.getTime());
            return values;
        }

        @Override
        public KeyValue fromCursor(Cursor cursor) {
            // key and _id are read directly, without the null-tolerant helpers.
            KeyValue data = new KeyValue(cursor.getString(cursor.getColumnIndex("key")));
            data.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            data.intValue = readInt(cursor, "intValue");
            data.doubleValue = readDouble(cursor, "doubleValue");
            data.byteArrayValue = cursor.getBlob(cursor.getColumnIndex("byteArrayValue"));
            data.stringValue = cursor.getString(cursor.getColumnIndex("stringValue"));
            Integer boolValue = readInt(cursor, "booleanValue");
            // Reverses the inverted encoding: 0 gives true, 1 or any other non-zero number gives
            // false, and NULL gives null.
            data.booleanValue = boolValue == null ? null : (boolValue == 0);
            Long dateLong = readLong(cursor, "dateValue");
            data.dateValue = dateLong == null ? null : new Date(dateLong);
            return data;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key TEXT UNIQUE, " +
                    "intValue INTEGER," +
                    "doubleValue INTEGER," +
                    "byteArrayValue BLOB," +
                    "stringValue TEXT," +
                    "dateValue INTEGER," +
                    "booleanValue  INTEGER" +
                    ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        /**
         * Any version change drops the table and recreates it empty, discarding every stored
         * value.
         */
        @Override
        public void onUpgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            onDropTable(db);
            onCreateTable(db);
        }

        @Override
        public String getTableName() {
            return tableName;
        }

        @Override
        public boolean isGlobalTable() {
            return false;
        }
    }
}
