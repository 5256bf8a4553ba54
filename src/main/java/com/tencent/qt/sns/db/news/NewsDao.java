/*
 * Reads and writes News rows for one user through BaseDao and NewsInfo.HELPER, and trims the table
 * to its newest rows.
 */
package com.tencent.qt.sns.db.news;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.db.chat.BaseDao;

public class NewsDao extends BaseDao {
	public NewsDao(Context context, long uin) {
		super(context, uin);
	}

	public void insert(NewsInfo newsInfo) {
		insert(NewsInfo.HELPER, newsInfo);
	}

	public void updateNews(NewsInfo info) {
		String selection = "newsId like " + DatabaseUtils.sqlEscapeString(String.valueOf(info.newsId));
		update(NewsInfo.HELPER,info, selection, null);
	}
	public NewsInfo findByNewsId(String newsId) {
		// A null newsId becomes the literal text null before it is quoted.
		String selection = "newsId = " + DatabaseUtils.sqlEscapeString(String.valueOf(newsId));
		return queryOne(NewsInfo.HELPER, null, selection, null, null);
	}
	
	public void deleteAll() {
		String sql = "";
		deleteByTable(NewsInfo.HELPER.getTableName(), sql, null);
	}
	
	/**
	 * 保留最新的条目，删除旧的
	 * keepNum:保留的数量 */
	public void clearOld(int keepNum) {
		TLog.log("NewsDao", "clearNews");
		// Sorts by _id descending and keeps one row, so minNews is the newest entry.
		String sqlString = "_id desc limit 0,1";
		NewsInfo minNews = queryOne(NewsInfo.HELPER, null, null, null, sqlString);
		String where = "";
		// Deletes every row whose _id is below the newest _id minus keepNum: a newest _id of 100
		// with keepNum 20 deletes _id below 80. An empty table deletes nothing.
		if (minNews!=null) {
			try {
			/* 保存达到一定数量的新闻 */
			where = "_id < " + (Long.valueOf(minNews.rowId) - keepNum);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(where)) {
				deleteByTable(NewsInfo.HELPER.getTableName(), where, null);	
			}
			TLog.log("NewsDao",minNews.newsId);
		}
	}
	
}
