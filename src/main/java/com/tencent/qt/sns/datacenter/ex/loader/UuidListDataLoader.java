/*
 * Looks up, in one batch, the game uuids for a set of uin values, or the uin values for a set of
 * uuids. The constructors set only one of uinList and uuidList, and that list picks the request
 * type, the DAO lookup and the rows deleted before saving. Either reply type becomes a list of
 * UidPair that is cached. On receipt, the stored pairs for the queried keys are replaced. A first
 * load sends token 0, and onLoadMore sends token 1 once pairs are already cached.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqBatchUuidReq;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqBatchUuidRsp;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqUuidPair;
import com.tencent.qt.base.protocol.uuidaccountsvr.UuidBatchQqReq;
import com.tencent.qt.base.protocol.uuidaccountsvr.UuidBatchQqRsp;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_cmd_types;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_subcmd_types;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.UidPair;
import com.tencent.qt.sns.db.user.UidPairDAO;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量查询qq号与游戏id的对应关系
 */
public class UuidListDataLoader extends ProxyDataLoader {

    /**
     * Created without the context or account, unlike the DAOs in the other loaders.
     */
    private UidPairDAO uidPairDao;
    /**
     * Each constructor sets only one of these two lists; uinList is checked first everywhere, and
     * if both are null nothing is requested or stored.
     */
    private long[] uinList;
    private List<String> uuidList;

    public UuidListDataLoader(Context context, long[] uinList) {
        this.uidPairDao = new UidPairDAO();
        this.uinList = uinList;
    }

    public UuidListDataLoader(Context context, List<String> uuidList) {
        this.uidPairDao = new UidPairDAO();
        this.uuidList = uuidList;
    }

    public UuidListDataLoader(Context context, long uin) {
        this.uidPairDao = new UidPairDAO();
        this.uinList = new long[] {
            uin
        };
    }

    /**
     * Only this constructor rejects null, by throwing before any field is set.
     */
    public UuidListDataLoader(Context context, String uuid) {
        if (uuid == null)
            throw new RuntimeException();
        this.uidPairDao = new UidPairDAO();
        this.uuidList = new ArrayList<String>(1);
        this.uuidList.add(uuid);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ResultType parseResponse(Message response, int responseToken) {
        try {
            // Both reply types carry qq_uuid_list and are turned into the same UidPair list.
            if (uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID.getValue() == response.subcmd) {
                QqBatchUuidRsp result = QTWire.getWire().parseFrom(response.payload, QqBatchUuidRsp.class);
                // A missing result field becomes 1 and is reported as an error.
                switch (Wire.get(result.result, 1)) {
                    case 0:
                        List<QqUuidPair> pairList = result.qq_uuid_list;
                        // An absent pair list is an error rather than an empty success.
                        if (pairList == null) {
                            TLog.e("BattleModeDataLoader", "query result null");
                            return ResultType.LOAD_ERROR;
                        }
                        List<UidPair> results = new ArrayList<UidPair>(pairList.size());
                        for (QqUuidPair pair : pairList) {
                            UidPair temp = new UidPair();
                            temp.uuid = pair.uuid;
                            temp.uin = pair.uin;
                            results.add(temp);
                        }
                        // The whole converted list is cached as the result of this load.
                        setCachedData(results);
                        return ResultType.LOAD_SUCCESS;
                    default:
                        return ResultType.LOAD_ERROR;
                }
            } else if (uuidaccountsvr_subcmd_types.SUBCMD_UUID_BATCH_QQ.getValue() == response.subcmd) {
                UuidBatchQqRsp result = QTWire.getWire().parseFrom(response.payload, UuidBatchQqRsp.class);
                switch (Wire.get(result.result, 1)) {
                    case 0:
                        List<QqUuidPair> pairList = result.qq_uuid_list;
                        if (pairList == null) {
                            TLog.e("BattleModeDataLoader", "query result null");
                            return ResultType.LOAD_ERROR;
                        }
                        List<UidPair> results = new ArrayList<UidPair>(pairList.size());
                        for (QqUuidPair pair : pairList) {
                            UidPair temp = new UidPair();
                            temp.uuid = pair.uuid;
                            temp.uin = pair.uin;
                            results.add(temp);
                        }
                        setCachedData(results);
                        return ResultType.LOAD_SUCCESS;
                    default:
                        return ResultType.LOAD_ERROR;
                }
            }
            return ResultType.LOAD_ERROR;

        } catch (Exception e) {
            e.printStackTrace();
            return ResultType.LOAD_ERROR;
        }
    }

    @Override
    protected String getCacheKey() {
        return null;
    }

    protected List<UidPair> loadLocalPairs() {
        List<UidPair> result = null;
        // An empty DAO result is turned into null, the same as nothing found.
        if (uinList != null) {
            result = uidPairDao.findByUins(uinList);
            if (result == null || result.size() == 0)
                result = null;
        } else if (uuidList != null) {
            result = uidPairDao.findByUuids(uuidList);
            if (result == null || result.size() == 0)
                result = null;
        }

        return result;
    }

    protected void savePairs(List<UidPair> pairs) {
        // Deletes by the keys that were queried, then saves, so pairs for those keys are replaced
        // and not duplicated.
        if (uinList != null) {
            uidPairDao.deleteByUins(uinList);
            uidPairDao.save(pairs);
        } else if (uuidList != null) {
            uidPairDao.deleteByUuids(uuidList);
            uidPairDao.save(pairs);
        }
    }

    protected List<UidPair> copyPairs(List<UidPair> data) {
        // Returns the same list object rather than a copy.
        return data;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataReceived(Object data) {
        savePairs((List<UidPair>) data);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object transform(Object data) {
        return copyPairs((List<UidPair>) data);
    }

    @Override
    protected Object loadFromStorage() {
        return loadLocalPairs();
    }

    @Override
    protected void loadRemote() {
        // A first load starts at 0, which sends token 0.
        requestPairs(0, 10);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onLoadMore() {
        // Starts after the pairs already cached; with 10 cached, begin is 10, which sends token 1,
        // and an empty cache gives 0.
        List<UidPair> cached = (List<UidPair>) getCachedData();
        requestPairs(cached == null ? 0 : cached.size(), 10);
    }

    /**
     * Boxes each value because the request builder takes a List of Long.
     */
    private static List<Long> toLongList(long[] input) {
        List<Long> values = new ArrayList<Long>(input.length);
        for (long v : input) {
            values.add(new Long(v));
        }
        return values;
    }

    private void requestPairs(int begin, int count) {
        if (uinList != null) {
            QqBatchUuidReq.Builder builder = new QqBatchUuidReq.Builder();
            builder.openappid(10002l);
            // Every uin in uinList goes into a single request.
            builder.uin_list(toLongList(uinList));
            // The token is 0 when begin is 0 and 1 for any later start.
            sendRequestWithType((begin != 0) ? 1 : 0, uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR.getValue(), uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID.getValue(),
                    builder.build().toByteArray());
        } else if (uuidList != null) {
            UuidBatchQqReq.Builder builder = new UuidBatchQqReq.Builder();
            // The whole uuid list goes into a single request.
            builder.uuid_list(uuidList);
            sendRequestWithType((begin != 0) ? 1 : 0, uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR.getValue(), uuidaccountsvr_subcmd_types.SUBCMD_UUID_BATCH_QQ.getValue(),
                    builder.build().toByteArray());
        }
    }
}
