/*
 * Reads and writes recommended-friend rows through BaseDao calls, selecting rows by uin or by
 * from_type.
 */
package com.tencent.qt.sns.db.user;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class RecommendQQMessageDao extends BaseDao {

    public RecommendQQMessageDao(Context context, long uin) {
        super(context, uin);
    }

    public void insertMessages(List<RecommendQQMessage> results) {
        bulkInsert(RecommendQQMessage.TABLE_HELPER, results);
    }

    public List<RecommendQQMessage> queryAll()
    {
        // Newest first, because the fixed-width time text sorts in the same order as the times it
        // encodes; in SQLite, rows with a NULL time come last under desc.
        return queryList(RecommendQQMessage.TABLE_HELPER, null, null, null, "time desc");
    }

    public RecommendQQMessage queryByUin(long uin)
    {
        String where = "uin = "+uin;
        return queryOne(RecommendQQMessage.TABLE_HELPER, null, where, null, null);
    }

    public void updateMessage(RecommendQQMessage message)
    {
        // uin has no unique constraint in the table, so every row with this uin is updated.
        String where = "uin = "+message.uin;
        update(RecommendQQMessage.TABLE_HELPER, message, where, null);
    }
    /**
     * Makes one update call per message, each selecting rows by that message's uin.
     */
    public void updateMessages(List<RecommendQQMessage> list)
    {
        for(RecommendQQMessage message:list){
            updateMessage(message);
        }
    }

    /**
     * 删除某种类型的好友
     */
    public void deleteByFromType(int type){
        String where = "from_type = "+type;
        delete(RecommendQQMessage.TABLE_HELPER, where, null);
    }
}
