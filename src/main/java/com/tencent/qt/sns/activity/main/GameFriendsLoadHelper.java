/*
 * Loads a game friend list for one area and resolves each friend's nickname and level, then
 * reports the joined list to a listener. loadGameFriends asks DataCenter for the friend list
 * through mGameListListener. On success, tryLoadData copies the uuids and beginLoadUserInfos picks
 * those not yet in the friendInfoMap cache. batchQueryUserInfo sends them to the profile query in
 * batches. Each batch reply or error calls onBatchDone, which publishes the friends resolved so
 * far. pendingBatches is shared state across these steps and blocks a new load until every batch
 * has answered.
 */
package com.tencent.qt.sns.activity.main;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.base.protocol.cf.cfdataproxy.CFUserInfo;
import com.tencent.qt.sns.activity.cf.CFGameFriendsManager;
import com.tencent.qt.sns.activity.main.contacts.GameFriendInfo;
import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CFGameFriendsList;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.UuidToGameInfoProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameFriendsLoadHelper {
	public interface OnGameFriendsLoadListener {
		void onLoadFinished(List<GameFriendInfo> users, boolean isHistory);

		void onLoadFailed();
	}

	private OnGameFriendsLoadListener listener;

	private final static String TAG = "GameFriendsLoadHelper";
	private List<String> pendingUuids = new ArrayList<String>();
	private UuidToGameInfoProfile profileQuery;

	/**
	 * Cache key is the uuid joined with the area id as text, e.g. "abc" + 3 gives "abc3". Entries
	 * are never removed, so later loads only query uuids not seen before in that area.
	 */
	private HashMap<String, GameFriendInfo> friendInfoMap = new HashMap<String, GameFriendInfo>();

	private long lastLoadTime = 0;

	/**
	 * -1 means idle; otherwise it holds the number of batch replies still outstanding, and
	 * tryLoadData refuses to start while it is 0 or more.
	 */
	private int pendingBatches = -1;

	private List<GameFriendInfo> resultFriends = new ArrayList<GameFriendInfo>();

	private int areaId = -1;

	private CFGameFriendsList gameFriendList = null;

	public GameFriendsLoadHelper() {
		profileQuery = new UuidToGameInfoProfile();
		profileQuery.setListener(nickQueryListener);
	}

	/**
	 * The returned list is kept for publishResult and the error path; nickname loading itself
	 * starts from mGameListListener.
	 */
	public void loadGameFriends(int areaId) {
		this.areaId = areaId;
		gameFriendList = DataCenter.getInstance().getCFGameFriends(areaId, mGameListListener);
	}

	public void setListener(OnGameFriendsLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns true only when a load actually starts. It rejects an unset area, a null or empty
	 * list, a load still in progress, or a call within 1000 ms of the last accepted one.
	 */
	private synchronized boolean tryLoadData(List<String> friendUuids, int areaId) {
		TLog.d(TAG, "LoadData mNeedCount:" + pendingBatches);
		if (areaId == -1 || friendUuids == null || friendUuids.size() == 0 || pendingBatches >= 0)
			return false;

		long now = System.currentTimeMillis();
		if (now - lastLoadTime < 1000)
			return false;

		lastLoadTime = now;
		pendingUuids.clear();
		resultFriends.clear();
		pendingUuids.addAll(friendUuids);
		beginLoadUserInfos();

		return true;
	}

	/**
	 * If every uuid is already cached, nothing is queried and the result is published at once,
	 * leaving the helper idle.
	 */
	private void beginLoadUserInfos() {
		TLog.d(TAG, "beginLoadUserinfos");

		List<String> needInfoUsers = new ArrayList<String>();
		for (String uuid : pendingUuids) {
			if (TextUtils.isEmpty(uuid))
				continue;

			GameFriendInfo curInfo = friendInfoMap.get(uuid + areaId);
			if (curInfo == null) {

				needInfoUsers.add(uuid);
			}
		}
		TLog.d(TAG, "beginLoadUserinfos needInfoUsers size:" + needInfoUsers.size());
		if (needInfoUsers.size() != 0) {
			batchQueryUserInfo(needInfoUsers);
		} else {
			publishResult();
			pendingBatches = -1;
		}
	}

	/**
	 * Batches hold 25 uuids each. For 60 users, 60 / 25 = 2 with remainder 10, so n = 3 batches
	 * covering [0,25), [25,50) and [50,60).
	 */
	private void batchQueryUserInfo(List<String> users) {
		TLog.d(TAG, "batchQueryUsreInfo");
		if (users == null || areaId == -1)
			return;
		int count = users.size();
		int batchSize = 25;
		int n = count / batchSize;
		if (count % batchSize > 0)
			n++;

		// Set before any query is sent, so a batch that fails right away can count down from the
		// full total.
		pendingBatches = n;
		for (int i = 0; i < n; i++) {
			int begin = i * batchSize;
			int end = Math.min((i + 1) * batchSize, count);
			long seq = profileQuery.queryGameNicks(users.subList(begin, end), areaId);
			// A non-positive sequence counts as a failed batch and is counted down immediately, so
			// the count still reaches zero.
			if (seq <= 0)
			{
				onBatchDone();
			}
		}
	}

	/**
	 * Publishes after every batch, so the listener receives a growing partial list each time. When
	 * the count reaches zero it resets to -1 so the next tryLoadData can run.
	 */
	private void onBatchDone() {
		pendingBatches--;

		if (pendingBatches == 0) {
			publishResult();
			pendingBatches = -1;
		} else {
			publishResult();
		}
	}

	/**
	 * Walks the whole friend list rather than the pending uuids, and keeps only friends with
	 * cached info, setting onlineState to 1 or 0. The same resultFriends list is handed out on
	 * every call and is cleared on the next one. If gameFriendList is null, the loop's
	 * NullPointerException is caught and the listener still receives an empty list.
	 */
	private void publishResult() {
		resultFriends.clear();

		try {
			for (String uuid : gameFriendList) {
				GameFriendInfo info = friendInfoMap.get(uuid + areaId);
				if (info != null) {
					info.onlineState = gameFriendList.isUserOnline(uuid) ? 1 : 0;
					resultFriends.add(info);
				}
			}
		} catch (Exception e) {
			TLog.printStackTrace(e);
		}
		if (null != listener) {
			listener.onLoadFinished(resultFriends, true);
		}

	}

	UuidToGameInfoProfile.OnQueryGameNickListener nickQueryListener = new UuidToGameInfoProfile.OnQueryGameNickListener() {

		@Override
		public void onNickList(List<CFUserInfo> newUserInfos, int areaId) {
			TLog.d(TAG, "onQueryNick");
			if (newUserInfos != null) {
				TLog.d(TAG, "onQueryNick list size :" + newUserInfos.size());
				for (int i = 0; i < newUserInfos.size(); ++i) {
					CFUserInfo user = newUserInfos.get(i);
					// Starts every friend on a default avatar chosen from an index derived from
					// the uuid.
					String faceUrl = AccountProfile.defaultHeadAssetUrl(AccountProfile.headIndexForUuid(user.uuid));
					GameFriendInfo info = new GameFriendInfo(user.uuid, faceUrl, user.nick, user.level, 0, false);
					// The first info stored for a key wins; later replies do not overwrite it.
					if (friendInfoMap.get(user.uuid + areaId) == null) {
						friendInfoMap.put(user.uuid + areaId, info);
					}
				}
			}
			// Runs even when the reply list is null, so the batch count still moves toward zero.
			onBatchDone();
		}

		@Override
		public void onError(int errorCode) {
			TLog.d(TAG, "onFail");
			onBatchDone();
		}

	};

	DataCenter.DataListener mGameListListener = new DataCenter.DataListener() {

		@Override
		public void onError(int errorCode) {
			TLog.d(TAG, "mGameListListener onTimeOut");
			// Posted to the main looper. It retries with the list held from loadGameFriends and
			// then reports failure either way.
			MainLooper.getInstance().post(new Runnable() {
				public void run() {
					if (gameFriendList != null) {
						TLog.d(TAG, "onTimeOut mGameFriendList size :" + gameFriendList.size());
						tryLoadData(gameFriendList, areaId);
					}
					if (listener != null) {
						listener.onLoadFailed();
					}
				}
			});
		}

		@Override
		public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
			TLog.d(TAG, "mGameListListener onFinish state:" + state);
			// Only the success state proceeds; other state changes are ignored.
			if (state != BaseCacheData.DataState.DataStateSUCCESS) {
				return;
			}
			CFGameFriendsList tempList = (CFGameFriendsList) data;
			if (tempList != null && tempList.size() > 0) {
				TLog.d(TAG, "mGameListListener onFinish tempList size:" + tempList.size());
				// The area refresh uses the list's own area id, while tryLoadData uses the area
				// passed to loadGameFriends.
				CFGameFriendsManager.getInstance().refreshArea(tempList.getAreaId());
				tryLoadData(tempList, areaId);
			} else {
				// An empty or null list is reported as a finished load with no friends.
				if (null != listener) {
					resultFriends.clear();
					listener.onLoadFinished(resultFriends, true);
				}
			}
		}

	};
}
