/*
 * Keeps a static mission list that the first getAll or findByTaskId call builds and later calls
 * reuse. The list holds the built-in defaults overlaid with the current user's stored progress.
 * Stored rows whose taskId has no default are dropped.
 */
package com.tencent.qt.sns.db.mission;

import com.tencent.qt.sns.activity.user.misson.list.ActiveUser;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class MissionCenter {

	private static List<Mission> missions = null;

	public static Mission[] getAll() {
		if (missions == null) {
			missions = loadMissions();
		}
		// Returns a new array holding the same cached Mission objects.
		return missions.toArray(new Mission[0]);
	}

	public static Mission findByTaskId(int taskId) {
		if (missions == null) {
			missions = loadMissions();
		}
		for (Mission m : missions) {
			if (m.taskId == taskId) {
				// Returns the cached instance itself, so changes to it show in later getAll
				// results.
				return m;
			}
		}
		return null;
	}

	private static List<Mission> loadMissions() {
		Vector<Mission> ret = new Vector<Mission>();
		ActiveUser user = new ActiveUser();
		ret.add(user);

		List<Mission> store = new MissionDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin()).findAll();

		return mergeProgress(ret, store);
	}

	private static ArrayList<Mission> mergeProgress(List<Mission> defaults, List<Mission> stored) {
		int size = defaults.size();
		ArrayList<Mission> ret = new ArrayList<Mission>(size);
		for (int i = 0; i < size; i++) {
			Mission ma = defaults.get(i);
			int taskB = indexOfTask(stored, ma.taskId);
			if (taskB != -1) {
				Mission mb = stored.get(taskB);
				ma.finishedStep = mb.finishedStep;
				ma.cdKey = mb.cdKey;
				// Copying rowId makes a later MissionDao.save update the existing row instead of
				// inserting a new one.
				ma.rowId = mb.rowId;
				// Stored progress is raised to at least initialStep, e.g. stored 2 with
				// initialStep 3 gives 3.
				ma.finishedStep = Math.max(ma.finishedStep, ma.initialStep);
			}
			ret.add(ma);
		}
		return ret;
	}

	private static int indexOfTask(List<Mission> list, int taskId) {
		int ret = -1;
		for (int i = 0; i < list.size(); i++) {
			if (taskId == list.get(i).taskId) {
				ret = i;
				break;
			}
		}
		return ret;
	}
}
