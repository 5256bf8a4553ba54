/*
 * Resolves a list of user ids into contacts, using the local contact store where its data is valid
 * and querying the server for the rest. loadProfiles runs filterNeedQuery on TaskConsumer, then
 * queryUserBaseInfo splits the remaining ids into chunks of 20 and sends each chunk with
 * sendQuery. Every response goes through the one shared protocolCallback into onResult. onResult
 * counts down pendingCount and reports each chunk, marking the last one. loadStatus blocks a new
 * load while one is running; filterNeedQuery and sendQuery are hooks that subclasses replace.
 */
package com.tencent.sns.im.model.proxyimpl;

import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.TaskConsumer;
import com.tencent.latte.im.LatteContactManager;
import com.tencent.latte.im.contact.LMContact;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.sns.im.model.proto.SNSProfileProtocol;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * sns 数据查询
 */
public class SNSProfileLoader {

    private static final String TAG = "SNSProfileLoader";
    /**
     * Most ids sent in one request; larger lists are split into chunks of this size.
     */
    private static final int MAX_QUERY_ONCE = 20;

    /**
     * onSuccess may be called once per chunk with only that chunk's contacts; isLastPage is true
     * on the final call.
     */
    public interface ProfileCallback<T extends LMContact> {
        void onSuccess(List<T> list, boolean isLastPage);

        void onFailure(int code);
    }

    /**
     * loadProfiles ignores calls while this is Load_Loading, and it does not store their callback.
     */
    private LoadStatus loadStatus = LoadStatus.Load_Ready;
    /**
     * Filled by filterNeedQuery with valid locally stored contacts and cleared at the start of
     * each filter. getContacts returns this list itself.
     */
    private List<SNSContact> contacts = new ArrayList<>();
    private ProfileCallback callback;
    /**
     * Count of chunk requests still awaited, or -1 when none are. Success responses that arrive at
     * -1, such as after a failure, are dropped.
     */
    private int pendingCount = -1;

    private SNSProfileProtocol protocol = new SNSProfileProtocol();
    /**
     * One instance serves every chunk, so a response is not tied to its chunk; each success simply
     * counts one down.
     */
    private ProtocolCallback protocolCallback = new ProtocolCallback<SNSProfileProtocol.Result>() {
        @Override
        public void onSuccess(SNSProfileProtocol.Result data) {
            TLog.d(TAG, "protocolCallback onSuccess");
            if (!CollectionUtils.isEmpty(data.users)) {
                TLog.d(TAG, "protocolCallback onSuccess users size:" + data.users.size());
            }
            onResult(true, 0, data.users);
        }

        @Override
        public void onFailure(int errCode, String error) {
            onResult(false, errCode, null);
        }
    };

    public List<SNSContact> getContacts() {
        return contacts;
    }

    /**
     * 加载好友数据信息。分片加载数据失败时多次回调。
     *
     * @param uuids    待加载的用户列表
     * @param callback 回调
     */
    public void loadProfiles(final List<String> uuids, ProfileCallback callback) {
        // Null or empty ids, or a null callback, return without any callback.
        if (uuids == null || uuids.size() == 0 || callback == null) {
            return;
        }

        // Load_Ready and Load_Finished both allow a new load.
        if (loadStatus == LoadStatus.Load_Finished || loadStatus == LoadStatus.Load_Ready) {
            this.callback = callback;
            loadStatus = LoadStatus.Load_Loading;
            TaskConsumer.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // If everything was served from the local store, filterNeedQuery has already
                    // reported success and no request is sent.
                    List<String> needQuery = filterNeedQuery(uuids, callback);
                    if (needQuery.size() > 0) {
                        queryUserBaseInfo(needQuery);
                    } else {
                        loadStatus = LoadStatus.Load_Finished;
                    }
                }
            });
        }
    }

    /**
     * 检查出来需要查询的用户
     *
     * @param originIds 原始的id列表
     * @return 需要发协议查询的id列表
     */
    protected List<String> filterNeedQuery(List<String> originIds, ProfileCallback callback) {
        TLog.d(TAG, "checkNeedQueryList uuids size:" + originIds.size());
        List<String> needQueryList = new ArrayList<String>();
        contacts.clear();
        for (String uid : originIds) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }

            SNSContact theContact = LatteContactManager.getInstance()
                    .getContactById(SNSContact.class, SNSContact.transID(uid));
            if (theContact != null && theContact.isDataValid()) {
                contacts.add(theContact);
                continue;
            }
            needQueryList.add(uid);
        }
        TLog.d(TAG, "checkNeedQueryList needQuery size:" + needQueryList.size() + ";contacts size:" + contacts.size());
        if (needQueryList.size() == 0) {
            callback.onSuccess(contacts, true);
        }
        return needQueryList;
    }

    /**
     * A failure resets the count and reports at once. On success the count drops by one. Example:
     * 3 chunks report false after the first response, false after the second, and true after the
     * third.
     */
    protected <T extends LMContact> void onResult(boolean isSuccess, int errorCode, List<T> list) {
        if (!isSuccess) {
            pendingCount = -1;
            loadStatus = LoadStatus.Load_Finished;
            callback.onFailure(errorCode);
        } else {
            if (pendingCount < 0) {
                return;
            }
            pendingCount--;
            if (pendingCount == 0) {
                loadStatus = LoadStatus.Load_Finished;
                callback.onSuccess(list, true);
                pendingCount = -1;
            } else {
                loadStatus = LoadStatus.Load_Loading;
                callback.onSuccess(list, false);
            }
        }
    }

    private void queryUserBaseInfo(List<String> needQuery) {
        TLog.d(TAG, "queryUserBaseInfo " + " isMainProcess:" + ((Looper.getMainLooper() == Looper.myLooper()) ? true : false));
        // Ceiling division: 45 ids gives 45 / 20 = 2 with remainder 5, so n = 3 chunks: [0,20),
        // [20,40), [40,45).
        int count = needQuery.size();
        int n = count / MAX_QUERY_ONCE;
        if (count % MAX_QUERY_ONCE > 0)
            n++;
        // Set before any request is sent, so an early response is counted against the full total.
        pendingCount = n;
        for (int i = 0; i < n; i++) {
            int start = i * MAX_QUERY_ONCE;
            int end = Math.min((i + 1) * MAX_QUERY_ONCE, count);
            // A failed send reports a failure and sets the count to -1. The loop still sends the
            // remaining chunks, but their successes are then dropped.
            if (!sendQuery(needQuery.subList(start, end))) {
                onResult(false, -1, null);
            }
        }
    }

    /**
     * 发送协议
     *
     * @param needQuery 需要查询的id列表
     * @return 是否能顺利查询
     */
    protected boolean sendQuery(List<String> needQuery) {
        SNSProfileProtocol.Param param = new SNSProfileProtocol.Param();
        param.uuidList = needQuery;
        return protocol.request(param, protocolCallback, false);
    }
}
