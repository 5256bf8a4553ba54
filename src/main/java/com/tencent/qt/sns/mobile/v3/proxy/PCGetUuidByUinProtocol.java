/*
 * Resolves a batch of QQ uin numbers to uuids through one protobuf request. Param collects the
 * uins into a set, so duplicates are sent once. buildRequest sends that set as a list with a fixed
 * openappid. parseResponse, on result 0, fills uin2Uuid from the returned pairs and copies
 * error_msg into errorMessage. The cache key is the set's string form, so the same uins in the
 * same iteration order share a key.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqBatchUuidReq;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqBatchUuidRsp;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqUuidPair;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_cmd_types;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_subcmd_types;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 获取uuid-uin对应关系
 */
public class PCGetUuidByUinProtocol extends CacheProtocol {
    @Override
    protected ProtocolResult parseResponse(Object param, Message message) {
        return parseResponse((Param) param, message);
    }

    @Override
    protected byte[] buildRequest(Object param) {
        return buildRequest((Param) param);
    }

    @Override
    protected String getCacheKey(Object param) {
        return getCacheKey((Param) param);
    }

    protected String getCacheKey(Param param) {
        // Uses the set's toString, so for example the uins 1 and 2 produce a key ending in "_[1,
        // 2]".
        return String.format("%04x_%02x_%s",
                getCommand(), getSubCommand(), param.uinSet
        );
    }

    @Override
    public int getCommand() {
        return uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        QqBatchUuidReq.Builder builder = new QqBatchUuidReq.Builder();
        // The same fixed value is sent with every request.
        builder.openappid(10002L);
        // Copies the set into a list, so the request order follows HashSet iteration rather than
        // the order the caller gave.
        builder.uin_list(new ArrayList<>(param.uinSet));

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // Stays -1 unless a reply with a result field is decoded.
        param.resultCode = -1;

        try {
            QqBatchUuidRsp response = WireHelper.wire().parseFrom(message.payload, QqBatchUuidRsp.class);
            if (null != response && null != response.result) {
                if (response.result == 0) {
                    fillUuidMap(param, response);
                    // success
                    param.resultCode = 0;
                } else {
                    param.resultCode = response.result;
                }

                // Copied whenever the reply has a result, whether or not the call succeeded.
                param.errorMessage = response.error_msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));

        return param;
    }

    private void fillUuidMap(Param param, @NonNull QqBatchUuidRsp response) {
        // Cleared first so a reused Param holds only this reply's mapping.
        param.uin2Uuid.clear();
        if (null != response.qq_uuid_list) {
            for (QqUuidPair pair : response.qq_uuid_list) {
                // Pairs missing a uin or a uuid are skipped, so a requested uin can be absent from
                // uin2Uuid. If a uin appears twice, the later pair overwrites the earlier one.
                if (null != pair && null != pair.uin && null != pair.uuid) {
                    param.uin2Uuid.put(pair.uin, pair.uuid);
                }
            }
        }
    }


    /**
     * Carries the uins to resolve in uinSet and receives the result in uin2Uuid, which is keyed by
     * uin.
     */
    public static class Param extends ProtocolResult {

        @NonNull
        public final Set<Long> uinSet = new HashSet<>();

        @NonNull
        public final LongSparseArray<String> uin2Uuid = new LongSparseArray<>();

        public Param(long uin) {
            this.uinSet.clear();
            this.uinSet.add(uin);
        }

        public Param(List<Long> uinList) {
            this.uinSet.clear();
            // A null list gives an empty set, and repeated uins collapse to one entry.
            if (null != uinList) {
                this.uinSet.addAll(uinList);
            }
        }

        public Param(Set<Long> uinSet) {
            this.uinSet.clear();
            // The caller's set is copied, so later changes to it do not affect this Param.
            if (null != uinSet) {
                this.uinSet.addAll(uinSet);
            }
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uinSet=" + uinSet +
                    ", uin2Uuid=" + uin2Uuid +
                    '}';
        }
    }
}
