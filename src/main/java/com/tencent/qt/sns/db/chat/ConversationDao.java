/*
 * Reads and writes Conversation rows for one user, matched by session_id, and on delete also
 * clears that session's Message rows. Session ids pass through escapeSql before being quoted into
 * the where clause.
 */
package com.tencent.qt.sns.db.chat;

import android.content.Context;

import java.util.List;

public class ConversationDao extends BaseDao
{
    public ConversationDao(Context context, long userId)
    {
        super(context, userId);
    }

    public List<Conversation> getContainMeConversations() {
        // toValues stores is_contain_me as 1 or 0; newest-first works because times are stored as
        // fixed-width text.
        return queryList(Conversation.TABLE_HELPER, null, "is_contain_me = '1'", null, "time desc");
    }

    public void deleteConversation(Conversation conversation) {
        String sessionClause = "session_id like '" + escapeSql(conversation.session_id) + "'";
        deleteByTable(Conversation.TABLE_HELPER.getTableName(), sessionClause, null);
        // Runs after the conversation row is removed, as a separate resolver call.
        deleteByTable(Message.TABLE_HELPER.getTableName(), sessionClause, null);
    }

    public Conversation getConversation(String sessionId) {
        String conClause = "session_id like '" + escapeSql(sessionId) + "'";
        return queryOne(Conversation.TABLE_HELPER, null, conClause, null, null);
    }

    public void updateConversation(Conversation c) {
        String conClause = "session_id like '" + escapeSql(c.session_id) + "'";
        update(Conversation.TABLE_HELPER, c, conClause, null);
    }

    public void insertConversation(Conversation c) {
        insert(Conversation.TABLE_HELPER, c);
    }
}
