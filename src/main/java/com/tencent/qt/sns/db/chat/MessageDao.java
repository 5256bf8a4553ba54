/*
 * Stores and queries chat messages for one user, filtering by session_id, text or row id. Time
 * filters compare against the "yyyy-MM-dd HH:mm:ss" text the table helper writes, so string
 * comparison follows time order.
 */
package com.tencent.qt.sns.db.chat;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageDao extends BaseDao
{
    public MessageDao(Context context, long userId)
    {
        super(context, userId);
    }

    public void saveMessages(List<Message> messages) {
        for (Message msg : messages)
            saveMessage(msg);
    }

    public void saveMessage(Message message)
    {
        // The id is 0 when the resolver returned no URI.
        message.id = insert(Message.TABLE_HELPER, message);
    }

    public List<Message> getMessagesBySession(String sessionId) {
        String sessionClause = "session_id like '" + escapeSql(sessionId) + "'";
        return queryList(Message.TABLE_HELPER, null, sessionClause, null, "time asc");
    }

    public List<Message> getMessagesBefore(String sessionId, Message msg, int count) {
        String sessionClause = "session_id like '" + escapeSql(sessionId) + "'";
        if (msg != null) {
            SimpleDateFormat dateFormatOut = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // Only messages strictly older than msg; equal times are excluded.
            sessionClause = sessionClause + " and time < '"
                    + dateFormatOut.format(msg.time) + "'";
        }
        // The limit rides on the sort string, so count 20 gives "time desc limit 20" and results
        // come newest first.
        return queryList(Message.TABLE_HELPER, null, sessionClause, null,
                "time desc limit " + count);
    }

    public List<Message> searchMessages(String params) {
        // Wraps the escaped text in % on both sides, matching it anywhere in the text column.
        String textClause = "text like '" + "%" + escapeSql(params);
        textClause = textClause + "%" + "'";
        return queryList(Message.TABLE_HELPER, null, textClause, null, "time desc");
    }

    public Message getLatestMessage(String sessionId) {
        String sessionClause = "session_id like '" + escapeSql(sessionId) + "' AND " + "sequence=(SELECT MAX(sequence))";

        // Returns the first row by descending sequence, or null when none match.
        List msgs = queryList(Message.TABLE_HELPER, null, sessionClause, null, "sequence desc");
        if (!msgs.isEmpty()) {
            return (Message)msgs.get(0);
        }
        return null;
    }

    public void updateMessage(Message message)
    {
        // message.id comes from saveMessage or toMessage.
        String condition = "_id = " + message.id;

        update(Message.TABLE_HELPER, message, condition, null);
    }

    public void deleteMessage(Message message) {
        String where = "_id = " + message.id;
        delete(Message.TABLE_HELPER, where, null);
    }

    public void deleteMessagesBySession(String sessionId)
    {
        String sessionClause = "session_id like '" + escapeSql(sessionId) + "'";
        delete(Message.TABLE_HELPER, sessionClause, null);
    }
}
