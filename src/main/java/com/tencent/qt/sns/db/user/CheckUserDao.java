/*
 * Stores and queries CheckUserMessage rows in the CheckMsgBox table through the BaseDao helpers,
 * with CheckUserMessage.TABLE_HELPER mapping objects to and from rows. Lookups, updates and
 * deletes match on msg_id or on a user id. Their where clauses are built with String.format, so
 * every text value first goes through escape, which doubles its single quotes. getMaxOpTimestamp
 * works on a raw cursor and closes that cursor itself; the other methods leave cursor handling to
 * BaseDao.
 */
package com.tencent.qt.sns.db.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class CheckUserDao extends BaseDao {

    public CheckUserDao(Context context, long uid) {
        super(context, uid);
    }

    // 转义单引号，避免拼接的where语句被破坏
    private static String escape(String value) {
        // A null value stays null. For example "a'b" becomes "a''b", which SQLite reads back as
        // the literal a'b inside the quoted string.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 批量插入消息记录
     *
     * @param msgs
     */
    public void insertMessages(List<CheckUserMessage> msgs) {
        bulkInsert(CheckUserMessage.TABLE_HELPER, msgs);
    }

    /**
     * 插入添加请求
     *
     * @param msg
     */
    public void insertMessage(CheckUserMessage msg) {
        insert(CheckUserMessage.TABLE_HELPER, msg);
    }

    /**
     * 读取所有的消息记录，按op_timestamp降序
     *
     * @return
     */
    public List<CheckUserMessage> getAllMessages() {
        return queryList(CheckUserMessage.TABLE_HELPER, null, null, null,
                "op_timestamp desc");
    }

    /**
     * 根据msgId查找消息
     *
     * @return
     */
    public CheckUserMessage findByMsgId(String msgId) {
        // LIKE with no wildcard in the value works as an equality test, which SQLite applies
        // case-insensitively to ASCII letters.
        String where = String.format("msg_id like '%s'", escape(msgId));
        return queryOne(CheckUserMessage.TABLE_HELPER, null, where, null,
                null);
    }

    /**
     * 根据userid查找消息
     *
     * @return
     */
    public CheckUserMessage findByUserId(String userId) {
        // Matches a message where the user is either the sender or the receiver. Only one message
        // is returned even when several rows match, and no sort order is given.
        String where = String.format(
                "from_userid like '%s' OR to_userid like '%s'", escape(userId), escape(userId));
        return queryOne(CheckUserMessage.TABLE_HELPER, null, where, null,
                null);
    }

    public int getMaxOpTimestamp() {
        Cursor cursor = null;
        int retTimeStamp = 0;
        try {
            cursor = queryCursor(CheckUserMessage.TABLE_HELPER.getTableName(),
                    new String[]{"MAX(op_timestamp) AS max_op_timestamp"}, null, null, null);
            // MAX over an empty table still returns one row, holding NULL. Any exception is logged
            // and leaves the result at 0.
            if (cursor != null && cursor.getColumnCount() > 0) {
                cursor.moveToFirst();
                retTimeStamp = cursor.getInt(cursor.getColumnIndex("max_op_timestamp"));
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retTimeStamp;
    }

    /**
     * 更新消息
     *
     * @param mg
     */
    public void updateMessage(CheckUserMessage mg) {
        // The row to update is picked by msg_id alone, so mg.msgId must be set. Every mapped
        // column, including has_read, is rewritten from mg.
        String where = String.format("msg_id like '%s'", escape(mg.msgId));
        super.update(CheckUserMessage.TABLE_HELPER, mg, where, null);
    }

    /**
     * 标记所有为已读
     */
    public void markAllRead() {
        ContentValues value = new ContentValues();
        value.put("has_read", 1);
        // Writes only has_read. It addresses the table by its name and passes an empty where
        // clause instead of a msg_id match.
        updateByTable("CheckMsgBox", value, "", null);
    }

    /**
     * 批量更新消息
     *
     * @param list
     */
    public void updateMessages(List<CheckUserMessage> list) {
        // Issues one separate update per message, in list order. An empty list does nothing.
        for (CheckUserMessage mg : list) {
            updateMessage(mg);
        }
    }

    /**
     * 删除消息
     *
     * @param mg
     */
    public void deleteMessage(CheckUserMessage mg) {
        // Deletes by msg_id only, so every other field of mg is ignored.
        String where = String.format("msg_id like '%s'", escape(mg.msgId));
        super.delete(CheckUserMessage.TABLE_HELPER, where, null);
    }

    /**
     * 通过msgid删除
     *
     * @param msgId
     */
    public void deleteByMsgId(String msgId) {
        String where = String.format("msg_id like '%s'", escape(msgId));
        super.delete(CheckUserMessage.TABLE_HELPER, where, null);
    }
}
