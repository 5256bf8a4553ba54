/*
 * Finds and replaces KeyValue rows by key through the BaseDao query, delete and insert calls.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

public class KeyValueDao extends BaseDao {

    public KeyValueDao(Context ctx, long uin) {
        super(ctx, uin);
    }
    
    public KeyValue findByKey(String key) {
        // Quotes are doubled, so it's becomes 'it''s'. A null
        // key becomes the text null.
        String selection = "key = '" + String.valueOf(key).replace("'", "''") + "'";
        return queryOne(KeyValue.tableHelper, null, selection, null, null);
    }
    
    /**
     * Deleting matching rows first keeps the UNIQUE key column from rejecting a repeat save; each
     * save gives the row a new _id.
     */
    public void save(KeyValue keyValue) {
        if (keyValue == null || keyValue.getKey() == null) {
            throw new RuntimeException();
        }
        String selection = "key = '" + keyValue.getKey().replace("'", "''") + "'";
        delete(KeyValue.tableHelper, selection, null);
        insert(KeyValue.tableHelper, keyValue);
    }
}
