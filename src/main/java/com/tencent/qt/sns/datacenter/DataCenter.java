/*
 * Process-wide front end through which screens ask for cached data by model class and key. getData
 * first looks in MemoryCache. On a miss it builds the model, reads it from disk, and decides from
 * DATACENTER_GET_TYPE whether to go to the network. Network loads run through one
 * DataCacheMessageHandler per class and key, kept in handlers, so callers asking for the same item
 * share a request and all receive its state changes. The DAO fields are built lazily for the
 * current uin by initDaos and chosen by getDaoFor from the model's runtime class; reset drops
 * caches, handlers and DAOs so that the next access rebuilds them. The DAO fields and getData are
 * guarded by this object's lock, and the handler map is guarded by its own lock.
 */
package com.tencent.qt.sns.datacenter;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.sns.datacenter.BaseCacheData.DataState;
import com.tencent.qt.sns.datacenter.models.CFGameFriendsList;
import com.tencent.qt.sns.datacenter.models.CacheConversation;
import com.tencent.qt.sns.datacenter.models.CacheUser;
import com.tencent.qt.sns.datacenter.models.CheckUserList;
import com.tencent.qt.sns.datacenter.models.GameAreaList;
import com.tencent.qt.sns.datacenter.models.GameCarCache;
import com.tencent.qt.sns.datacenter.models.HistoryBattleRecordModel;
import com.tencent.qt.sns.datacenter.models.MissionList;
import com.tencent.qt.sns.datacenter.models.PubRoomInfo;
import com.tencent.qt.sns.datacenter.models.PubroomList;
import com.tencent.qt.sns.datacenter.models.RecommendQQList;
import com.tencent.qt.sns.datacenter.models.SNSFriendList;
import com.tencent.qt.sns.datacenter.models.TodayBattleRecordModel;
import com.tencent.qt.sns.db.card.BattleRecordDao;
import com.tencent.qt.sns.db.card.GameArea;
import com.tencent.qt.sns.db.card.GameAreaDao;
import com.tencent.qt.sns.db.card.GameCardInfo;
import com.tencent.qt.sns.db.card.GameCardInfoDao;
import com.tencent.qt.sns.db.chat.BaseDao;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.db.chat.ConversationDao;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.db.mission.MissionDao;
import com.tencent.qt.sns.db.user.CheckUserDao;
import com.tencent.qt.sns.db.user.GameFriendDao;
import com.tencent.qt.sns.db.user.RecommendQQMessageDao;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.db.user.UserDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.MtaReport;
import com.tencent.qtcf.step.CFContext;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class DataCenter {

    /**
     * Created on first use inside the synchronized getInstance.
     */
    static DataCenter instance = null;

    /**
     * NET fetches even when cached; LOCAL never fetches; HYBRID fetches for a new item only if its
     * disk read was not SUCCESS, and for a cached item only if isDataValid is false.
     */
    public enum DATACENTER_GET_TYPE {
        DATACENTER_GET_FROM_NET,
        DATACENTER_GET_FROM_LOCAL,
        DATACENTER_GET_FROM_HYBRID,
    }

    public interface DataListener {
        public void onDataStateChanged(BaseCacheData data, DataState state);

        /**
         * Receives the handler's retry count, or 0 when fetchFromNet could not send the first
         * request.
         */
        public void onError(int errorCode);
    }

    UserDao userDao = null;
    ConversationDao conversationDao = null;
    CheckUserDao checkUserDao = null;
    RecommendQQMessageDao recommendQQMessageDao = null;
    GameAreaDao gameAreaDao = null;
    GameCardInfoDao gameCardInfoDao = null;
    GameFriendDao gameFriendDao = null;
    MissionDao missionDao= null;
    private BattleRecordDao battleRecordDao = null;
    /**
     * Becomes true only once the DAOs have been built, so calls made while the uin is 10000 keep
     * trying on later calls.
     */
    private boolean initialized = false;

    /**
     * Keyed by the model's simple class name joined to its data key, e.g. "CacheUser" plus "42"
     * gives "CacheUser42"; fetchFromNet, notifyDataState and removeHandler must build the key the
     * same way.
     */
    private HashMap<String, DataCacheMessageHandler> handlers;

    public synchronized static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    DataCenter() {
        handlers = new HashMap<String, DataCacheMessageHandler>();
    }

    public void reset() {
        // The memory cache is cleared first, so no model built for the previous DAO set is served
        // afterwards.
        MemoryCache.getInstance().clearAll();
        synchronized (handlers) {
            handlers.clear();
        }
        
        synchronized (this) {
            // Resetting the flag lets the next initDaos build new DAOs for whatever uin is then
            // current.
            initialized = false;
            userDao = null;
            conversationDao = null;
            checkUserDao = null;
            recommendQQMessageDao = null;
            gameCardInfoDao = null;
            gameAreaDao = null;
            gameFriendDao = null;
            missionDao = null;
            battleRecordDao = null;
        }
    }

    public void initDaos() {
        synchronized (this) {
            if (!initialized) {
                // When the uin is 10000 nothing is built and the DAO fields stay null, so
                // getDaoFor returns null.
                if (AuthorizeSession.getInstance().getUin() != 10000) {
                    initialized = true;
                    if (userDao == null) {
                        userDao = new UserDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }

                    if (conversationDao == null) {
                        conversationDao = new ConversationDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    if (checkUserDao == null) {
                        checkUserDao = new CheckUserDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }

                    if (recommendQQMessageDao == null) {
                        recommendQQMessageDao = new RecommendQQMessageDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    
                    if (gameAreaDao == null) {
                        gameAreaDao = new GameAreaDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    
                    if (gameCardInfoDao == null) {
                        gameCardInfoDao = new GameCardInfoDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    
                    if(gameFriendDao  == null) {
                        gameFriendDao = new GameFriendDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    
                    if(missionDao == null) {
                    	missionDao = new MissionDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                    
                    if(battleRecordDao == null) {
                    	battleRecordDao = new BattleRecordDao(CFContext.getContext(), AuthorizeSession.getInstance().getUin());
                    }
                }
            }
        }
    }

    /**
     * Calls initDaos first, so it returns null whenever the DAOs could not be built. The first
     * instanceof test that matches decides, and a class that matches no test also gives null.
     * CacheUser and PubRoomInfo share the user DAO.
     */
    public  BaseDao getDaoFor(BaseCacheData data) {
        synchronized (this) {
            initDaos();
            BaseDao dao = null;
            if (data instanceof CacheUser || data instanceof PubRoomInfo) {
                dao = userDao;
            } else if(data instanceof SNSFriendList) {
            	dao = gameFriendDao;
            } else if (data instanceof CacheConversation) {
                dao = conversationDao;
            } else if (data instanceof CheckUserList) {
                dao = checkUserDao;
            } else if (data instanceof RecommendQQList) {
                dao = recommendQQMessageDao;
            } else if (data instanceof GameAreaList) {
                dao = gameAreaDao;
            } else if (data instanceof GameCarCache) {
                dao = gameCardInfoDao;
            } else if(data instanceof CFGameFriendsList || data instanceof PubroomList || data instanceof SNSFriendList) {
            	dao = gameFriendDao;
            } else if(data instanceof MissionList) {
            	dao = missionDao;
            } else if (data instanceof HistoryBattleRecordModel || data instanceof TodayBattleRecordModel) {
				dao = battleRecordDao;
			}
            return dao;
        }
    }

    public CFGameFriendsList getCFGameFriends(int area,DataListener listener) {
        // The area number becomes the key as text, e.g. area 3 gives key "3".
        return getData(CFGameFriendsList.class, area+"", listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }
    
    public PubroomList getPubroomList(DataListener listener) {
    	// A constant empty key means one shared entry for all callers.
    	return getData(PubroomList.class, "", listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }
    
    public PubRoomInfo getPubRoomInfo(String roomId,DataListener listener, DATACENTER_GET_TYPE type) {
        return getData(PubRoomInfo.class, roomId, listener, type);
    }
    
    public RecommendQQList  getRecommendQQList(DataListener listener){
    	return getData(RecommendQQList.class, "", listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }

    public CheckUserList getCheckUserList(DataListener listener) {
        // HYBRID lets data already on disk or valid in memory be returned without a request.
        return getData(CheckUserList.class, "", listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
    }   

    public Conversation getConversation(String conversationId, DataListener listener) {
        return getData(CacheConversation.class, conversationId, listener,
                DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID);
    }

    public Conversation getConversationFrom(String conversationId, DataListener listener, DATACENTER_GET_TYPE type) {
        return getData(CacheConversation.class, conversationId, listener, type);
    }

    public User getUser(String uuid, DataListener listener, DATACENTER_GET_TYPE type) {
        return getData(CacheUser.class, uuid, listener, type);
    }

    public User getUserFromNet(String uuid, DataListener listener) {
        return getData(CacheUser.class, uuid, listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }

    /**
     * 已经做了缓存，数量可以通过list.size()获取
     */
    public List<String> getFriendsSummary(DataListener listener, DATACENTER_GET_TYPE type) {
        // A null result is counted as 0 in the report below; the report is sent on every call.
        List<String> result = getData(SNSFriendList.class, "", listener, type);
        // MTA: 用户好友总数
        int count = 0;
        if (result != null) {
            count = result.size();
        }
        Properties prop = new Properties();
        prop.put("数量", count + "");
        MtaReport.reportWithDay("用户好友总数", prop);
        
        
        return result;
    }

    public List<String> getFriendNames(DataListener listener) {
        return getData(SNSFriendList.class, "", listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }

    public List<String> getFriendNamesById(DataListener listener, int source) {
        // The source number is converted to text and used as the key, so each source has its own
        // cached list and handler.
        return getData(SNSFriendList.class, NumberUtils.integerToString(source), listener, DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET);
    }

    public List<String> getFriendNamesByIdFrom(DataListener listener, int source, DATACENTER_GET_TYPE type) {
        return getData(SNSFriendList.class, NumberUtils.integerToString(source), listener, type);
    }
    
    public List<GameArea> getGameAreas(String area,DataListener listener, DATACENTER_GET_TYPE type) {
    	return getData(GameAreaList.class, area, listener, type);
    }
    
    public List<Mission> getMissions(DataListener listener, DATACENTER_GET_TYPE type){
    	// Keyed by the current session id; if that id is null, getData logs an error and returns
    	// null.
    	return getData(MissionList.class, AuthorizeSession.getInstance().getSessionId(), listener, type);
    }

    public GameCardInfo getGameCardInfo(String uuid, long area, DataListener listener, DATACENTER_GET_TYPE type) {
    	// Key joins uuid and area with a space, e.g. "u1" and 2 give "u1 2".
    	return getData(GameCarCache.class, uuid+" "+area, listener, type);
    }

    public <T extends BaseCacheData> void notifyDataState(T data, DataState state) {
        // Same key scheme as fetchFromNet; with no handler registered for the item, nothing
        // happens.
        String key = data.getClass().getSimpleName() + data.getKey();
        synchronized (handlers) {
            DataCacheMessageHandler handler = handlers.get(key);
            if (handler != null) {
                handler.dispatchState(state);
            }
        }
    }

    /**
     * Only the map entry is dropped; a later fetchFromNet for the same key creates a fresh handler
     * and sends a new request.
     */
    public <T extends BaseCacheData> void removeHandler(T data) {
        String key = data.getClass().getSimpleName() + data.getKey();
        synchronized (handlers) {
            DataCacheMessageHandler handler = handlers.get(key);
            if (handler != null) {
                handlers.remove(key);
            }
        }
    }

    public synchronized <T extends BaseCacheData> T getData(Class<T> classType, String param, DataListener listener,
            DATACENTER_GET_TYPE type) {
        MemoryCache cache = MemoryCache.getInstance();
        BaseCacheData data;
        // A null key is logged and returns null without touching the cache.
        if(param == null ) {
            TLog.e("DataCenter", "error null key");
            data = null;
        } else {
            data = cache.get(classType, param);

            if (data == null) {
                try {
                    // Needs an accessible no-argument constructor; any exception in this block is
                    // only logged, so the caller may get null or a model whose disk read or fetch
                    // did not finish.
                    data = (BaseCacheData) classType.newInstance();
                    // Cached before setKey and readFromDisk, so an exception later still leaves
                    // the object in the cache under this key.
                    cache.put(classType, param, (T) data);

                    data.setKey(param);
                    DataState dataState = data.readFromDisk();
                    // Example: HYBRID with a disk read of SUCCESS skips the network; with any
                    // other result it falls through to fetchFromNet.
                    if (DATACENTER_GET_TYPE.DATACENTER_GET_FROM_LOCAL == type
                            || (DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID == type && dataState == DataState.DataStateSUCCESS)) {
                    } else {
                        fetchFromNet(classType, data, listener);
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }

            } else if (DATACENTER_GET_TYPE.DATACENTER_GET_FROM_NET == type) {
                fetchFromNet(classType, data, listener);
            } else if (DATACENTER_GET_TYPE.DATACENTER_GET_FROM_HYBRID == type) {
                if (!data.isDataValid()) {
                    fetchFromNet(classType, data, listener);
                }
            }
        }

        // The returned model may still be loading; the listener receives later states through its
        // handler.
        return (T) data;
    }

    /**
     * The handler lookup, creation and first request happen under the handlers lock, so two
     * callers for one key never create two handlers.
     */
    private void fetchFromNet(Class classType, BaseCacheData data, DataListener listener) {

        String key = classType.getSimpleName() + data.getKey();
        synchronized (handlers) {
            DataCacheMessageHandler handler = handlers.get(key);
            if(handler != null) {
                // Prunes collected listeners before the new one is added.
                handler.removeDeadListeners();
            }
            
            boolean isNewItem = false;
            if (handler == null) {
                handler = new DataCacheMessageHandler(data);
                isNewItem = true;
                handlers.put(key, handler);
            } 

            if (listener!=null) {
                handler.addListener(listener);
            }
            
            // A request is sent for a new handler or one in LOADING, FAIL or NULL state; a handler
            // in NEEDMORE or SUCCESS only gains the listener.
            if(handler.getState() == DataState.DataStateLOADING 
                    || isNewItem
                    || handler.getState() == DataState.DataStateFAIL
                    || DataState.DataStateNULL == handler.getState()
                    ) {
                // A negative result reports onError(0) to this caller's listener only and leaves
                // the handler in the map with its old state, so the next call retries.
                if(data.getFromNetWork(handler, 0) < 0) {
                    if (listener!=null) {
                        listener.onError(0);
                    }
                    data.onTimeOut();
                }
            }
        }
    }
}
