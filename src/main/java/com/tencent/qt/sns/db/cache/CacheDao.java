/*
 * Stores and looks up key/tag/value rows in the Cache table through BaseDao, and provides an
 * insert-or-update for values under the tag cartoon_readed_chapter, keyed by chapter id.
 */
package com.tencent.qt.sns.db.cache;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

public class CacheDao extends BaseDao{

    public CacheDao(Context context, long id) {
		super(context, id);
	}

    public void save(CacheInfo cacheInfo){
        insert(CacheInfo.TABLE_HELPER, cacheInfo);
    }

    private void update(CacheInfo cacheInfo){
        // quotes are doubled so the values stay inside the SQL literals
        String whereClause = "key = '" + String.valueOf(cacheInfo.key).replace("'", "''") + "' and tag ='"+String.valueOf(cacheInfo.tag).replace("'", "''")+"' ";
        // Rewrites every row that matches both key and tag; String.valueOf turns a null key or tag
        // into the text null.
        update(CacheInfo.TABLE_HELPER, cacheInfo, whereClause, null);
    }

    /**
     * Rows match on both key and tag, so the same key under two tags counts as two separate
     * entries.
     */
    public CacheInfo find(CacheInfo cacheInfo){
        String whereClause = "key = '" + String.valueOf(cacheInfo.key).replace("'", "''") + "' and tag ='"+String.valueOf(cacheInfo.tag).replace("'", "''")+"' ";
        return queryOne(CacheInfo.TABLE_HELPER,null,whereClause,null,null);
    }
    public CacheInfo findReadedChapter(String chapterId) {
    	CacheInfo c=new CacheInfo();
    	c.key=chapterId;
    	c.tag="cartoon_readed_chapter";
    	return find(c);
    }
    public void saveReadedChapter(String chapterId,String readInfo) {
    	CacheInfo cacheInfo=new CacheInfo();
    	cacheInfo.key=chapterId;
    	cacheInfo.tag="cartoon_readed_chapter";
    	cacheInfo.value=readInfo;
    	// Looking up first and then updating or inserting keeps repeated saves for one chapter in
    	// a single row.
    	CacheInfo findRet=find(cacheInfo);
    	
    	if(findRet!=null) {
    		update(cacheInfo);
    	}else {
    		save(cacheInfo);
    	}
    }
}
