/*
 * Stores and loads HeroVideo rows through BaseDao with HeroVideo.VIDEO_HELPER, selecting them by
 * user uin and type.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class HeroVideoDAO extends BaseDao {

    /**
     * Takes the application context, and the uin from AuthorizeSession, at construction. An
     * instance therefore passes BaseDao the uin current at that moment.
     */
    public HeroVideoDAO() {
        super(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
    }

    /**
     * 批量插入数据
     *
     * @param videos
     */
    public void insertVideos(List<HeroVideo> videos) {
        bulkInsert(HeroVideo.VIDEO_HELPER, videos);
    }

    public void insertVideo(HeroVideo video) {
        super.insert(HeroVideo.VIDEO_HELPER, video);
    }

    public List<HeroVideo> getVideos(long userId, int type) {
        // userId=10001 and type=2 give "user_uin = 10001 and type = 2". getVideo uses the same
        // clause but returns a single row.
        String where = "user_uin = " + userId + " and type = " + type;
        return queryList(HeroVideo.VIDEO_HELPER, null, where, null, null);
    }

    public HeroVideo getVideo(long userId, int type) {
        String where = "user_uin = " + userId + " and type = " + type;
        return queryOne(HeroVideo.VIDEO_HELPER, null, where, null, null);
    }

    public void deleteVideos(long userId, int type) {
        String where = "user_uin = " + userId + " and type = " + type;
        delete(HeroVideo.VIDEO_HELPER, where, null);
    }
}
