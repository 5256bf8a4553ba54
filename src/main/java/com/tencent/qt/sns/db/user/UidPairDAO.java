/*
 * Stores and finds uuid–uin pairs in the IdPair table for the current session's uin. Finds and
 * deletes build one IN clause from a whole array or list, so a single statement covers every id.
 * Numbers are written inline, and strings are quoted with any single quotes doubled. Null or empty
 * input makes the find methods return null and the delete methods do nothing.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.db.chat.TableHelper;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class UidPairDAO extends BaseDao {

    /**
     * Binds the DAO to the application context and session uin at construction; a later session
     * change needs a new instance.
     */
    public UidPairDAO() {
        super(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
    }
    
    public static final TableHelper<UidPair> tableHelper = new IdPairlowHelper();
 
    /**
     * Inserts every item as given; no column is unique, so saving a pair already present adds a
     * second row.
     */
    public void save(List<UidPair> items) {
        bulkInsert(tableHelper, items);
    }
    
    /**
     * 通过uins获取UidPair列表
     */
    public List<UidPair> findByUins(long[] uins) {
        if (uins == null || uins.length == 0) {
            return null;
        }
        // For uins {5, 7} the loop builds "uin in (5,7)"; starting from the first element avoids a
        // leading comma.
        StringBuffer selection = new StringBuffer("uin in (" +uins[0]);
        for (int i = 1; i < uins.length; i++) {
            selection.append("," + uins[i]);
        }
        selection.append(")");

        return queryList(tableHelper, null, selection.toString(), null, null);
    }
    
    /**
     * 通过uuids获取UidPair列表
     */
    public List<UidPair> findByUuids(List<String> uuids) {
        if (uuids == null || uuids.size() == 0) {
            return null;
        }
        // Each uuid is wrapped in quotes with inner quotes doubled, so ["a", "b'c"] gives uuid in
        // ('a','b''c'); a null entry becomes the text 'null'.
        StringBuffer selection = new StringBuffer("uuid in (" + "'" + String.valueOf(uuids.get(0)).replace("'", "''") + "'");
        for (int i = 1; i < uuids.size(); i++) {
            selection.append(",'" + String.valueOf(uuids.get(i)).replace("'", "''") + "'");
        }
        selection.append(")");
        return queryList(tableHelper, null, selection.toString(), null, null);
    }
    
    /**
     * 根据uins删除UidPair列表
     */
    public void deleteByUins(long[] uins) {
        // The early return is needed because the clause below reads uins[0], which an empty array
        // lacks.
        if (uins == null || uins.length == 0) {
            return;
        }

        StringBuffer selection = new StringBuffer("uin in (" +uins[0]);
        for (int i = 1; i < uins.length; i++) {
            selection.append("," + uins[i]);
        }
        selection.append(")");

        delete(tableHelper, selection.toString(), null);
    }
    
    /**
     * 根据uuid删除UidPair列表
     */
    public void deleteByUuids(List<String> uuids) {
        // Same quoting as findByUuids; returning early keeps uuids.get(0) from failing on an empty
        // list.
        if (uuids == null || uuids.size() == 0) {
            return;
        }
        StringBuffer selection = new StringBuffer("uuid in (" + "'" + String.valueOf(uuids.get(0)).replace("'", "''") + "'");
        for (int i = 1; i < uuids.size(); i++) {
            selection.append(",'" + String.valueOf(uuids.get(i)).replace("'", "''") + "'");
        }
        selection.append(")");
        
        delete(tableHelper, selection.toString(), null);
    }
    
    public static class IdPairlowHelper implements TableHelper<UidPair> {
        
        private String tableName = "IdPair";

        @Override
        public ContentValues toValues(UidPair data) {
            ContentValues values = new ContentValues();
            values.put("uuid", data.uuid);
            values.put("uin", data.uin);
            return values;
        }

        @Override
        public UidPair fromCursor(Cursor cursor) {
            UidPair data = new UidPair();
            data.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            data.uin = cursor.getLong(cursor.getColumnIndex("uin"));
            return data;
        }

        @Override
        public void onCreateTable(SQLiteDatabase db) {
            // uuid and uin have no index or unique constraint, so duplicate pairs are allowed.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uuid TEXT, " +
                    "uin INTEGER" +
                    ")");
        }

        @Override
        public void onDropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }

        /**
         * Any version change drops and recreates IdPair, losing all stored pairs.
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
