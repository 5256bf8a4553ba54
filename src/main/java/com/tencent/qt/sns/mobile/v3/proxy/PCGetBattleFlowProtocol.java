/*
 * Fetches one page of battle flow entries for a uuid and area over a binary protobuf command, and
 * returns the outcome in the same Param object the caller supplied. Each untyped override casts
 * its argument to Param and delegates to a typed overload. buildRequest sends the cursor as offset
 * and the page size as limit. parseResponse decodes the payload and, when the server result is 0,
 * fills flowList and the paging fields. Param therefore carries both the request (final fields)
 * and the reply (resultCode, flowList, hasNext, nextCursor), and the cache key changes whenever
 * any of the four request fields changes.
 */
package com.tencent.qt.sns.mobile.v3.proxy;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattleFlowReq;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos.QueryBattlelowRsp;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos._cmd_type;
import com.tencent.qt.base.protocol.cf.cf_game_upload_protos._subcmd_type;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取战斗流水数据
 */
public class PCGetBattleFlowProtocol extends CacheProtocol {
    /**
     * Casts to Param, so passing any other type throws ClassCastException.
     */
    @Override
    protected ProtocolResult parseResponse(Object param, Message message) {
        return parseResponse((Param) param, message);
    }

    /**
     * The request bytes come from the typed buildRequest overload, which serializes the protobuf
     * request.
     */
    @Override
    protected byte[] buildRequest(Object param) {
        return buildRequest((Param) param);
    }

    /**
     * The string comes from the typed getCacheKey overload.
     */
    @Override
    protected String getCacheKey(Object param) {
        return getCacheKey((Param) param);
    }

    protected String getCacheKey(Param param) {
        // The command is padded to four hex digits and the subcommand to two, followed by the four
        // request fields. For example, command 26, subcommand 3, uuid "u1", area 5, cursor 0 and
        // page size 20 give "001a_03_u1_5_0_20", so each page gets its own key.
        return String.format("%04x_%02x_%s_%s_%s_%s",
                getCommand(), getSubCommand(),
                param.uuid, param.areaId, param.cursor, param.pageSize
        );
    }

    @Override
    public int getCommand() {
        return _cmd_type.CMD_CF_GAME_UPLOAD.getValue();
    }

    @Override
    public int getSubCommand() {
        return _subcmd_type.SUBCMD_QUERY_BATTLE_FLOW.getValue();
    }

    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        QueryBattleFlowReq.Builder builder = new QueryBattleFlowReq.Builder();
        builder.uuid(param.uuid);
        builder.area_id(param.areaId);
        builder.offset(param.cursor);
        builder.limit(param.pageSize);

        return builder.build().toByteArray();
    }

    protected Param parseResponse(Param param, Message message) {
        // Starts at -1 so that a parse exception, a null response or a missing result field all
        // leave the call marked as failed.
        param.resultCode = -1;

        try {
            // Any exception thrown while decoding is caught below and only printed, and the Param
            // is still returned with resultCode -1.
            QueryBattlelowRsp response = WireHelper.wire().parseFrom(message.payload, QueryBattlelowRsp.class);
            if (null != response && null != response.result) {
                if (response.result == 0) {
                    fillFlowList(param, response);
                    // success
                    param.resultCode = 0;
                } else {
                    // When the server result is non-zero, it becomes resultCode, and flowList,
                    // hasNext and nextCursor keep whatever they held before.
                    param.resultCode = response.result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // errorMessage is never assigned in this class, so the log shows whatever value
        // ProtocolResult holds.
        logInfo(String.format("[unpack] %s(%s). param=%s", param.resultCode, param.errorMessage, param));

        return param;
    }

    private void fillFlowList(Param param, @NonNull QueryBattlelowRsp response) {
        // Clearing first means a reused Param holds only this page's entries.
        param.flowList.clear();
        if (null != response.game_flows) {
            param.flowList.addAll(FPUtils.filter(response.game_flows, new FPUtils.FilterOp<QueryBattlelowRsp.GameFlow>() {
                @Override
                public boolean filter(QueryBattlelowRsp.GameFlow gameFlow) {
                    // Entries that are null or have an empty game_mode are dropped, so flowList
                    // can be shorter than pageSize even when more pages follow.
                    return gameFlow != null && !TextUtils.isEmpty(gameFlow.game_mode);
                }
            }));
        }

        // Paging counts every entry the server returned, kept or not. Cursor 40 with 20 returned
        // entries gives hasNext true and nextCursor 60. A page with no returned entries ends paging.
        int rawCount = null != response.game_flows ? response.game_flows.size() : 0;
        param.hasNext = rawCount > 0;
        param.nextCursor = param.cursor + rawCount;
    }


    public static class Param extends ProtocolResult {

        @NonNull
        public final String uuid;
        public final int areaId;
        public final int cursor;
        public final int pageSize;

        public final List<QueryBattlelowRsp.GameFlow> flowList = new ArrayList<>();
        public boolean hasNext;
        public int nextCursor;

        public Param(String uuid, int areaId, int cursor, int pageSize) {
            // A null uuid is stored as an empty string, which keeps the @NonNull field and the
            // cache key free of null.
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.areaId = areaId;
            this.cursor = cursor;
            this.pageSize = pageSize;
        }

        public Param(String uuid, int areaId, int cursor) {
            // The page size defaults to 20, and the two-argument constructor below also starts at
            // cursor 0.
            this(uuid, areaId, cursor, 20);
        }

        public Param(String uuid, int areaId) {
            this(uuid, areaId, 0);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", areaId=" + areaId +
                    ", cursor=" + cursor +
                    ", pageSize=" + pageSize +
                    ", #flowList=" + flowList.size() +
                    ", hasNext=" + hasNext +
                    ", nextCursor=" + nextCursor +
                    '}';
        }
    }
}
