/*
 * Stores missions for one user through BaseDao using Mission.TABLE, with rowId linking each object
 * to its row.
 */
package com.tencent.qt.sns.db.mission;

import android.content.Context;

import com.tencent.qt.sns.db.chat.BaseDao;

import java.util.List;

public class MissionDao extends BaseDao {

	public MissionDao(Context context, long uin) {
		super(context, uin);
	}

	public void saveAll(List<Mission> missions) {
		for (Mission mission : missions) {
			insert(mission);
		}
	}

	public void save(Mission mission) {
		// A rowId of -1 means never stored, so it inserts and keeps the returned id; otherwise it
		// updates the row whose _id equals rowId.
		if (mission.rowId != -1) {
			update(mission);
		} else {
			insert(mission);
		}
	}

	public void insert(Mission mission) {
		mission.rowId = insert(Mission.TABLE, mission);
	}

	public List<Mission> findAll() {
		return queryList(Mission.TABLE, null, null, null, null);
	}

	public void update(Mission mission) {
		String selection = "_id = " + mission.rowId;
		update(Mission.TABLE, mission, selection, null);
	}

	public void deleteAll() {
		delete(Mission.TABLE, null, null);
	}


}
