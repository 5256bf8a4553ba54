/*
 * Models one row of the Cache table (key, tag, value and an autoincrement id) and supplies the
 * TableHelper that creates, drops, upgrades and maps that table. toValues writes key, tag and
 * value, and fromCursor reads all four columns back.
 */
package com.tencent.qt.sns.db.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.TableHelper;

public class CacheInfo{

    public static final TableHelper<CacheInfo> TABLE_HELPER = new CacheInfoHelper();

    public String key;
    public String tag;
    public String value;
    /**
     * Set only by fromCursor from _id; toValues never writes it, so each insert gets a new id.
     */
    public int id;
    
    /**
     * Raw TableHelper, so the Object toValues override casts and forwards to the typed one below.
     */
    static class CacheInfoHelper implements TableHelper {

        @Override
        public boolean isGlobalTable() {
            return false;
        }

        @Override
        public ContentValues toValues(Object obj) {
            return toValues((CacheInfo) obj);
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // The create statement already includes value, so fresh tables need nothing from
            // onUpgradeTable.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() + "( _id INTEGER PRIMARY KEY AUTOINCREMENT" 
            		+ ",key TEXT"
            		+ ",value TEXT"
            		+ ",tag TEXT)");

        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + getTableName());
        }

        @Override
        public void onUpgradeTable(SQLiteDatabase db, int from, int to) {
        	// Databases older than version 72 get the value column added; the table name is
        	// written out here and must stay equal to getTableName.
        	if (from < 72) {
        		 db.execSQL("ALTER TABLE Cache ADD COLUMN " + "value" + " TEXT");
        	}
        }

        @Override
        public String getTableName() {
            return "Cache";
        }

        public ContentValues toValues(CacheInfo sub) {
            ContentValues values = new ContentValues();
            values.put("key", sub.key);
            values.put("tag", sub.tag);
            values.put("value", sub.value);
            return values;
        }

        /**
         * Columns are looked up by name, so the cursor's projection must include key, tag, _id and
         * value.
         */
        public CacheInfo fromCursor(Cursor c) {
        	CacheInfo cacheInfo = new CacheInfo();
        	cacheInfo.key = c.getString(c.getColumnIndex("key"));
        	cacheInfo.tag = c.getString(c.getColumnIndex("tag"));
        	cacheInfo.id = c.getInt(c.getColumnIndex("_id"));
        	cacheInfo.value = c.getString(c.getColumnIndex("value"));
            return cacheInfo;
        }
    }
}
