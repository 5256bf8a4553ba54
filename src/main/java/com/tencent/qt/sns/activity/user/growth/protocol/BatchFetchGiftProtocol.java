/*
 * Sends a batch gift request to the gift server and reports only whether it succeeded. A Param
 * carries the gift ids and account fields. buildRequest logs it and packs it into a
 * BatchGetGiftReq under the gift-server command and the batch-get subcommand. parseResponse
 * decodes the reply, writes the result code and error message back onto that same Param and
 * returns it, so one instance is both the input and the result of the round trip.
 */
package com.tencent.qt.sns.activity.user.growth.protocol;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.BatchGetGiftReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.BatchGetGiftRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.batch_getgift_source;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.signinsvr.biz_types;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量获取礼物协议
 */
public class BatchFetchGiftProtocol extends BaseProtocol<BatchFetchGiftProtocol.Param,
        BatchFetchGiftProtocol.Param> {

    @Override
    protected String getLogTag() {
        // Log lines from this protocol carry a "score|" prefix ahead of whatever tag the base
        // class gives.
        return String.format("%s|%s", "score", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return giftsvr_cmd.CMD_GIFT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return giftsvr_subcmd.SUBCMD_BATCH_GET_GIFT.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        BatchGetGiftReq.Builder builder = new BatchGetGiftReq.Builder();
        // The biz type comes from the sign-in service enum. The gift id list, game type, area,
        // platform and source are copied straight from Param, the two string ids are sent as UTF-8
        // byte strings, and the client type is a fixed 15.
        builder.biz_type(biz_types.BIZ_TYPE_MCF_SIGNIN.getValue())
                .client_type(15)
                .gift_id_list(param.giftIdList)
                .game_type_flag(param.gameType)
                .area_id(param.areaId)
                .plat_id(param.platId)
                .cfm_openid(ByteStringUtils.encodeUtf8(param.cfmOpenId))
                .uuid(ByteStringUtils.encodeUtf8(param.uuid))
                .batch_getgift_source(param.source.getValue());

        return builder.build().toByteArray();
    }

    @Override
    protected Param parseResponse(Param param, Message msg) {

        // Preset to -1 so that a parse exception, a null response or a response without a result
        // field all leave the call marked as failed; only an explicit result of 0 turns it into
        // success, and any other server code is copied through as is.
        param.resultCode = -1;
        try {
            BatchGetGiftRsp rsp = WireHelper.getWire().parseFrom(msg.payload, BatchGetGiftRsp.class);
            if (rsp != null && rsp.result != null) {
                if (rsp.result == 0) {
                    applyBatchGiftRsp(param, rsp);
                    param.resultCode = 0;
                } else {
                    param.resultCode = rsp.result;
                }
                // The error message is set for both success and server failure, but is left
                // untouched when the reply could not be read.
                param.errorMessage = ByteStringUtils.utf8OrEmpty(rsp.err_msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 日志输出
        logInfo(String.format("[unpack] %s(%s). param=%s"
                , param.resultCode
                , param.errorMessage
                , param));

        return param;
    }

    private void applyBatchGiftRsp(Param param, BatchGetGiftRsp rsp) {

    }

    public static class Param extends ProtocolResult {
        @NonNull public final String uuid;
        @NonNull public final List<Integer> giftIdList = new ArrayList<Integer>();
        public final int gameType;
        public final int areaId;
        public final int platId;
        @NonNull public final String cfmOpenId;
        @NonNull public final batch_getgift_source source;

        public Param(String uuid, List<Integer> giftIdList, int gameType, int areaId, int platId, String cfmOpenId, batch_getgift_source _source) {
            this.uuid = StringUtil.nullToEmpty(uuid);
            if(giftIdList != null) {
                this.giftIdList.addAll(giftIdList);
            }
            this.gameType = gameType;
            this.areaId = areaId;
            this.platId = platId;
            this.cfmOpenId = StringUtil.nullToEmpty(cfmOpenId);
            this.source = _source == null ? batch_getgift_source.INVALID : _source;
        }

        public Param(List<Integer> giftIdList, int gameType, int areaId, int platId, String cfmOpenId, batch_getgift_source _source) {
            // Fills uuid from the current AuthorizeSession session id, for requests made on behalf
            // of the signed-in user.
            this(AuthorizeSession.getInstance().getSessionId(),
                    giftIdList,
                    gameType,
                    areaId,
                    platId,
                    cfmOpenId,
                    _source);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", giftIdList=" + giftIdList +
                    ", gameType=" + gameType +
                    ", areaId=" + areaId +
                    ", platId=" + platId +
                    ", cfmOpenId='" + cfmOpenId + '\'' +
                    ", source=" + source +
                    '}';
        }
    }
}
