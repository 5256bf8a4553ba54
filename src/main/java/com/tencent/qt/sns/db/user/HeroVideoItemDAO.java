/*
 * Stores, lists and deletes HeroVideo.Item rows through BaseDao with HeroVideo.ITEM_HELPER,
 * filtering by type alone or by type and area. The uin passed to BaseDao is read from
 * AuthorizeSession when the DAO is built.
 */
package com.tencent.qt.sns.db.user;

import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class HeroVideoItemDAO extends BaseDao {
	public HeroVideoItemDAO() {
		super(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
	}

	/**
	 * 批量插入数据
	 * 
	 * @param videos
	 */
	public void insertItems(List<HeroVideo.Item> videos) {
		bulkInsert(HeroVideo.ITEM_HELPER, videos);
	}

	public List<HeroVideo.Item> getItemsByTypeAndArea(int type, int areaId) {
		// type=1 and areaId=3 give "type = 1 and area_id=3".
		String where = "type = " + type + " and area_id=" + areaId;
		return queryList(HeroVideo.ITEM_HELPER, null, where, null, null);
	}

	public List<HeroVideo.Item> getItemsByType(int type) {
		String where = "type = " + type;
		return queryList(HeroVideo.ITEM_HELPER, null, where, null, null);
	}

	public void deleteItemsByTypeAndArea(int type, int areaId) {
		String where = "type = " + type + " and area_id=" + areaId;
		delete(HeroVideo.ITEM_HELPER, where, null);
	}

	public void deleteItemsByType(int type) {
		// Matches every area, so it removes more rows than deleteItemsByTypeAndArea does for the
		// same type.
		String where = "type = " + type;
		delete(HeroVideo.ITEM_HELPER, where, null);
	}
}
