/*
 * Loads a PC game friend list for one account and app id, reports it to an
 * LMContactListValueCallback, then reports which friends are online. Call init first: it sets the
 * account, app id and cache key, and restores the cached md5. loadContacts starts a load only when
 * no load is running. fetchRelations pages through the relation protocol and gathers user ids into
 * pendingUserIds, using offset as the next start index. When the server reports no change,
 * contacts are read from the local DB instead. Otherwise the gathered ids go to loadDetails, which
 * collects profiles into loadedContacts and then asks for online status. These fields are shared
 * by all the async callbacks, and loadStatus blocks re-entry.
 */
package com.tencent.sns.im.model.proxyimpl;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.LatteIM;
import com.tencent.latte.im.contact.LMContactListListener;
import com.tencent.latte.im.contact.LMContactListValueCallback;
import com.tencent.latte.im.contact.LMContactProfile;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.sns.im.ContactMapType;
import com.tencent.sns.im.model.proto.CFPCGetRelationProtocol;
import com.tencent.sns.im.model.proto.PCGameOnlineProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取好友列表的协议
 */
public class PCGameContactProfile extends LMContactProfile<CFMContact> {

    private String accountId;
    private int appId;
    private String queryKey;
    private LMContactListValueCallback<CFMContact> valueCallback;
    /**
     * Gates loadContacts: a new load may start only from Load_Ready or Load_Finished. Every
     * success and failure path sets it back to Load_Finished.
     */
    private LoadStatus loadStatus = LoadStatus.Load_Ready;
    /**
     * Ids gathered across relation pages. It is cleared only when a fresh load begins, not by the
     * paged follow-up requests.
     */
    private List<String> pendingUserIds = new ArrayList<>();
    private List<CFMContact> loadedContacts = new ArrayList<>();

    public void init(String accountId, int appId, String cacheKey) {
        this.accountId = accountId;
        this.appId = appId;
        this.cacheKey = cacheKey;
        md5 = LatteIM.getInstance().getCacheValue("PCGameContactProfile_md5__" + cacheKey);
    }

    @Override
    public void loadContacts(int type, String key, LMContactListValueCallback<CFMContact> callback) {
        // A call made while the state is Load_Loading or Load_NeedMore is only logged, and its
        // callback is dropped.
        if (loadStatus == LoadStatus.Load_Ready || loadStatus == LoadStatus.Load_Finished) {
            this.queryKey = key;
            loadStatus = LoadStatus.Load_Loading;
            // Clears results from a previous load before the new callback is installed, so
            // profiles are never mixed across loads.
            loadedContacts.clear();
            valueCallback = callback;
            fetchRelations(false);
        } else {
            TLog.d("PCGameContactProfile", "wrong loading status:" + loadStatus);
        }
    }

    private int offset = 0;
    private String md5;
    private String cacheKey;

    private void fetchRelations(boolean isMore) {
        // Only a fresh load resets paging. For example, a first page with finished=0, 20 ids and
        // endIdx=20 sets offset to 20 and keeps those 20 ids. The follow-up call (isMore=true)
        // then asks from startIdx 20.
        if (!isMore) {
            offset = 0;
            pendingUserIds.clear();
        }
        md5 = " ";
        final CFPCGetRelationProtocol.Param param = new CFPCGetRelationProtocol.Param();
        param.userId = accountId;
        param.md5 = md5;
        param.startIdx = offset;
        param.areaId = appId;

        new CFPCGetRelationProtocol().request(param, new ProtocolCallback<CFPCGetRelationProtocol.Result>() {
            @Override
            public void onSuccess(CFPCGetRelationProtocol.Result result) {
                // Keeps the md5 sent with this request, so the cache is written only when the
                // server returns a different value.
                String oldMd5 = md5;
                md5 = result.md5;
                if (!result.hasChange) {
                    //未更新,从本地DB取好友列表
                    offset = 0;
                    loadStatus = LoadStatus.Load_Finished;
                    if (valueCallback != null) {
                        // Reports an empty list with isEnd false first. The locally stored
                        // contacts then go through ContactSyncListener, which only starts an
                        // online query.
                        valueCallback.onContactsChanged(new ArrayList<CFMContact>(), accountId, false);
                    }
                    LatteContactManager.getInstance().getContactList(CFMContact.class,
                            null,  LatteIM.LoadDataType.GET_FROM_LOCAL, ContactMapType.cfcSns.ordinal(),
                            accountId, 0, new ContactSyncListener());
                } else {
                    // With finished=1 and 5 ids after an earlier 20, pendingUserIds reaches 25,
                    // the state becomes Load_NeedMore, and loadDetails gets all 25.
                    if (result.finished != 1 && result.uuidList.size() != 0) {
                        //有下一页,且返回有效的好友列表
                        offset = result.endIdx;
                        pendingUserIds.addAll(result.uuidList);
                        fetchRelations(true);
                    } else if (result.finished == 1 || result.uuidList.size() == 0) {
                        //没有分页信息或者分页已经拉完了
                        offset = 0;
                        if (!CollectionUtils.isEmpty(result.uuidList)) {
                            pendingUserIds.addAll(result.uuidList);
                        }
                        if (!CollectionUtils.isEmpty(pendingUserIds)) {
                            loadStatus = LoadStatus.Load_NeedMore;
                            loadDetails(pendingUserIds);
                        } else {
                            // No ids at all: the load ends at once, and the callback gets the
                            // empty loadedContacts with isEnd true.
                            loadStatus = LoadStatus.Load_Finished;
                            if (valueCallback != null) {
                                valueCallback.onContactsChanged(loadedContacts, accountId, true);
                            }
                        }
                        TLog.i("PCGameContactProfile", "contacts list load finished, total size:" + pendingUserIds.size());
                    }
                }
                //更新列表md5
                if (!oldMd5.equals(md5)) {
                    // Writes under the same key that init reads, so the next init restores this
                    // md5.
                    LatteIM.getInstance().putCacheValue("PCGameContactProfile_md5__" + cacheKey, md5);
                }
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Resets the state so that a later loadContacts can retry. Ids already gathered
                // stay until the next fresh load clears them.
                loadStatus = LoadStatus.Load_Finished;
                if (valueCallback != null) {
                    valueCallback.onError(errCode, msg);
                }
            }
        }, false);
    }

    //异步
    private void loadDetails(final List<String> userIds) {
        TLog.d("PCGameContactProfile", "loadDetails uuids:" + userIds.size());
        // The loader uses appId both to build local contact keys and as the protocol area id.
        PCGameProfileLoader loader = new PCGameProfileLoader().setAppId(appId);
        loader.loadProfiles(userIds, new SNSProfileLoader.ProfileCallback<CFMContact>() {
            @Override
            public void onSuccess(List<CFMContact> contacts, boolean isComplete) {
                TLog.d("PCGameContactProfile", "loadDetails onSuccess isComplete:" + isComplete);
                // The loader may answer in several chunks. Contacts build up here, and the load
                // counts as finished only on the chunk flagged complete.
                loadedContacts.addAll(contacts);
                if (isComplete) {
                    loadStatus = LoadStatus.Load_Finished;
                    // This path passes queryKey as the second argument, while the other paths in
                    // this class pass accountId.
                    valueCallback.onContactsChanged(loadedContacts, queryKey, true);
                }
                // Runs on every chunk and always sends the full id list, not only the ids in this
                // chunk.
                queryOnlineStatus(pendingUserIds);
            }

            @Override
            public void onFailure(int errCode) {
                TLog.d("PCGameContactProfile", "loadDetails onFail");
                loadStatus = LoadStatus.Load_Finished;
                if (valueCallback != null) {
                    valueCallback.onError(errCode, "");
                }
            }
        });
    }

    /**
     * Receives contacts read from the local DB. It uses them only to collect user ids for an
     * online-status query, and it ignores errors.
     */
    private class ContactSyncListener extends LMContactListListener<CFMContact> {
        @Override
        public void onError(int code, String msg) {

        }

        @Override
        public void onContactsChanged(List<CFMContact> contacts, String cookie, boolean isEnd) {
            if (contacts != null && contacts.size() != 0) {
                List<String> ids = new ArrayList<>();
                for (CFMContact contact : contacts) {
                    ids.add(contact.userId);
                }
                queryOnlineStatus(ids);
            }
        }
    }

    public void queryOnlineStatus(List<String> userIds) {
        // A null or empty list sends nothing, so the callback gets no online report.
        if (userIds != null && userIds.size() != 0) {
            PCGameOnlineProtocol.Param param = new PCGameOnlineProtocol.Param();
            param.areaId = appId;
            param.uuidList = userIds;

            new PCGameOnlineProtocol().request(param, new ProtocolCallback<PCGameOnlineProtocol.Result>() {
                @Override
                public void onSuccess(final PCGameOnlineProtocol.Result result) {
                    // The local contact lookups run on TaskConsumer, away from the main thread.
                    // The result is then posted back to the main looper before the callback is
                    // invoked.
                    TaskConsumer.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            final List<CFMContact> contacts = new ArrayList<>();
                            for (String id : result.onlineUsers) {
                                // Online ids are turned into local contact keys with transID(id,
                                // appId). Ids with no local contact are dropped from the report.
                                String uuid = CFMContact.transID(id, appId);
                                CFMContact contact = LatteContactManager.getInstance().getContactById(CFMContact.class, uuid);
                                if (contact != null) {
                                    contacts.add(contact);
                                }
                            }
                            MainLooper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    // The second argument is the owner account's id, converted the
                                    // same way as the contact ids.
                                    valueCallback.onContactsLoaded(contacts, CFMContact.transID(accountId, appId));
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {
                    // A failed query is only logged. The callback hears nothing.
                    TLog.e("PCGameContactProfile", "online status query fail:" + i);
                }
            }, false);
        }
    }
}
