/*
 * Keeps a process-wide cache of the user's game friends: per-area friend lists in areaFriends and
 * every friend uuid seen in friendIds. reset clears both and asks DataCenter for the user's game
 * areas, then requests each area's friends; area results arriving later go through areaListener
 * into refreshArea, the only place ids are added to friendIds. clearInstance empties the cache and
 * drops the singleton, so the next getInstance builds a new one.
 */
package com.tencent.qt.sns.activity.cf;

import android.util.SparseArray;

import com.tencent.qt.sns.datacenter.BaseCacheData;
import com.tencent.qt.sns.datacenter.DataCenter;
import com.tencent.qt.sns.datacenter.models.CFGameFriendsList;
import com.tencent.qt.sns.db.card.GameArea;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 游戏好友Manager 缓存好友数据 外部调用reset刷新
 */
public class CFGameFriendsManager {
    private static CFGameFriendsManager instance;
    private final SparseArray<List<String>> areaFriends = new SparseArray<List<String>>();
    private final HashSet<String> friendIds = new HashSet<String>();

    public static synchronized CFGameFriendsManager getInstance() {
        if (instance == null) {
            instance = new CFGameFriendsManager();
        }
        return instance;
    }

    public void reset() {
        areaFriends.clear();
        friendIds.clear();
        requestFriends();
    }

    private void requestFriends() {
        List<GameArea> gameAreas = DataCenter.getInstance().getGameAreas(AuthorizeSession.getInstance().getSessionId(), friendsListener, DataCenter.DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
        // Areas returned right away are cached now; friendsListener does the same again when
        // network results arrive.
        cacheAreaFriends(gameAreas);
    }

    public void clearInstance() {
        areaFriends.clear();
        friendIds.clear();
        synchronized (CFGameFriendsManager.class) {
            CFGameFriendsManager.instance = null;
        }
    }

    /**
     * True only for uuids from areas that have gone through refreshArea since the last reset.
     */
    public boolean isFriend(String uuid) {
        return friendIds.contains(uuid);
    }

    private void cacheAreaFriends(List<GameArea> gameAreas) {

        if (null != gameAreas) {
            for (int i = 0; i < gameAreas.size(); ++i) {
                GameArea gameArea = gameAreas.get(i);
                CFGameFriendsList cfGameFriendsList = DataCenter.getInstance().getCFGameFriends((int) gameArea.areaId, areaListener);
                // Only the per-area list is stored here; friendIds gains these uuids when
                // refreshArea runs for the area.
                areaFriends.put((int) gameArea.areaId, cfGameFriendsList);
            }
        }
    }

    public void refreshArea(int areaId) {
        CFGameFriendsList friends = DataCenter.getInstance().getCFGameFriends(areaId, areaListener);
        areaFriends.put(areaId, friends);
        addFriendIds(friends);
    }

    private void addFriendIds(ArrayList<String> friendList) {
        if (friendList != null) {
            for (String uuid : friendList) {
                if (!friendIds.contains(uuid)) {
                    friendIds.add(uuid);
                }
            }
        }
    }

    DataCenter.DataListener areaListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (BaseCacheData.DataState.DataStateSUCCESS == state) {
                CFGameFriendsList _data = (CFGameFriendsList) data;
                refreshArea(_data.getAreaId());
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };

    DataCenter.DataListener friendsListener = new DataCenter.DataListener() {
        @Override
        public void onDataStateChanged(BaseCacheData data, BaseCacheData.DataState state) {
            if (BaseCacheData.DataState.DataStateSUCCESS == state) {
                // The data reported for the areas request is used as the list of areas.
                cacheAreaFriends((List<GameArea>) data);
            }
        }

        @Override
        public void onError(int errorCode) {
        }
    };
}
