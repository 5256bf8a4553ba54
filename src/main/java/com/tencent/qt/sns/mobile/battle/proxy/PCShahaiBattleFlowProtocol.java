/*
 * Requests one page of ShaHai battle flush records for a player uuid and area from the extra data
 * proxy server, and turns the reply into a Result. The CacheProtocol base drives the calls.
 * getCommand and getSubCommand pick the server route, buildRequest packs a Param into request
 * bytes, and parseResponse fills a Result from the reply message. Paging works by passing the
 * offset from one Result into the next Param, and only a first-page Param, which has no offset,
 * gets a cache key.
 */
package com.tencent.qt.sns.mobile.battle.proxy;

import com.tencent.common.log.TLog;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.protocol.cf_data_proxy_extra_protos.BattleFlushInfo;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleFlushReq;
import com.tencent.protocol.cf_data_proxy_extra_protos.GetShaHaiBattleFlushRsp;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_cmd_types;
import com.tencent.protocol.cf_data_proxy_extra_protos.cfm_game_proxy_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qtcf.protocol.accesscomm.ClientTerminalType;
import com.tencent.tgp.network.CacheProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.List;

import okio.ByteString;

public class PCShahaiBattleFlowProtocol extends CacheProtocol<PCShahaiBattleFlowProtocol.Param, PCShahaiBattleFlowProtocol.Result> {

    @Override
    protected String getLogTag() {
        // Puts "battle|" in front of the inherited tag, so every log line from this protocol is
        // grouped under that prefix.
        return String.format("%s|%s", "battle",super.getLogTag());
    }

    @Override
    protected String getCacheKey(Param param) {
        // only the first page (no offset) gets a cache key
        if (param.offset != null) return null;
        // The command is printed as four hex digits and the subcommand as two, followed by uuid
        // and area; for example, command 0x1a, subcommand 3, uuid "u1" and area 2 give the key
        // "001a_03_u1_2".
        return String.format("%04x_%02x_%s_%s", getCommand(), getSubCommand(), param.uuid, param.areaId);
    }

    @Override
    public int getCommand() {
        return cfm_game_proxy_cmd_types.CMD_CF_DATA_PROXY_EXTRA_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return cfm_game_proxy_subcmd_types.SUBCMD_QUERY_BATTLE_FLUSH.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param = %s", param));
        GetShaHaiBattleFlushReq.Builder builder = new GetShaHaiBattleFlushReq.Builder();
        // The uuid goes out as UTF-8 bytes, and startpos carries the offset from the previous
        // Result unchanged, or null on the first page.
        builder.uuid(ByteStringUtils.encodeUtf8(param.uuid));
        builder.area_id(param.areaId);
        builder.startpos(param.offset);
        builder.client_type(ClientTerminalType.AndroidDoubi.getValue());
        return builder.build().toByteArray();
    }

    @Override
    protected Result parseResponse(Param param, Message message) {
        Result result = new Result();
        try {
            final GetShaHaiBattleFlushRsp rsp = WireHelper.wire().parseFrom(message.payload, GetShaHaiBattleFlushRsp.class);
            // A reply that does not parse into a message, or has no result field, is reported as
            // code -4 with a generic error text.
            if (rsp == null || rsp.result == null) {
                result.resultCode = -4;
                result.errorMessage = "服务异常";
                return result;
            }
            result.resultCode = rsp.result;
            // A nonzero server result is passed through as the code with a fixed failure text, and
            // the list and offset stay unset.
            if (rsp.result != 0) {
                result.resultCode = rsp.result;
                result.errorMessage = "拉取数据失败!";
                return result;
            }
            result.offset = rsp.nextpos;
            // An absent or empty nextpos means the last page has been reached; otherwise nextpos
            // is the offset to put in the next Param.
            result.isFinish = rsp.nextpos == null || rsp.nextpos.size() == 0;
            result.battleFlowList = rsp.flushinfo;
            logInfo(String.format("[unpack] %s(%s). param = %s", result.resultCode, result.errorMessage, result));
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        return result;
    }

    /**
     * Holds one page of battle records, the cursor for the next page and the last-page flag.
     */
    public static class Result extends ProtocolResult {
        public String errorMsg;
        public List<BattleFlushInfo> battleFlowList;
        public ByteString offset;
        public boolean isFinish;

        @Override
        public String toString() {
            return "Result{" +
                    "errorMsg='" + errorMsg + '\'' +
                    ", battleFlowList=" + battleFlowList +
                    ", offset=" + offset +
                    ", isFinish=" + isFinish +
                    '}';
        }
    }

    /**
     * A null offset asks for the first page, and only such a request is cached; the two-argument
     * constructor builds this case.
     */
    public static class Param {
        public String uuid;
        public int areaId;
        public ByteString offset;

        public Param(String uuid, int areaId) {
            this(uuid, areaId, null);
        }

        public Param(String uuid, int areaId, ByteString offset) {
            this.uuid = uuid;
            this.areaId = areaId;
            this.offset = offset;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", area_id=" + areaId +
                    ", offset=" + offset +
                    '}';
        }
    }
}
