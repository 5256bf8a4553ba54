/*
 * Fetches the current user's gift list with per-gift status from the gift server, keyed by a
 * timestamp and a game type. buildRequest packs uuid, timestamp and game type into a
 * GetMyGiftListByTimeReq. parseResponse decodes the GetMyGiftListByTimeRsp and, on result 0,
 * copies its gift_list entries into the Param's giftStatusList before returning the same Param. A
 * failed parse or a missing result leaves resultCode at -1.
 */
package com.tencent.qt.sns.activity.user.growth.protocol;

import android.support.annotation.NonNull;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetMyGiftListByTimeReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetMyGiftListByTimeRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GiftListAndStatus;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.tgp.network.BaseProtocol;
import com.tencent.tgp.network.ProtocolResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 按时间获取用户的礼物列表及状态
 */
public class GetUpgradeGiftListProtocol
        extends BaseProtocol<GetUpgradeGiftListProtocol.Param,
        GetUpgradeGiftListProtocol.Param> {

    @Override
    protected String getLogTag() {
        return String.format("%s|%s", "score", super.getLogTag());
    }

    @Override
    public int getCommand() {
        return giftsvr_cmd.CMD_GIFT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return giftsvr_subcmd.SUBCMD_GET_MY_GIFT_LIST_BY_TIME.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        GetMyGiftListByTimeReq.Builder builder =
                new GetMyGiftListByTimeReq.Builder();
        // The timestamp is passed through unchanged as the int held in Param; no unit conversion
        // or range check is applied to it.
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue())
                .uuid(ByteStringUtils.encodeUtf8(param.uuid))
                .client_type(15)
                .timestamp(param.timestamp)
                .game_type_flag(param.gameType);

        return builder.build().toByteArray();
    }

    @Override
    protected Param parseResponse(Param param, Message msg) {

        // This is the failure default. Only a reply whose result is exactly 0 reaches
        // applyGiftListByTimeRsp, so this method leaves giftStatusList alone on any error.
        param.resultCode = -1;
        try {
            GetMyGiftListByTimeRsp rsp = WireHelper.getWire().parseFrom(msg.payload
                    , GetMyGiftListByTimeRsp.class);
            if (rsp != null && rsp.result != null) {
                if (rsp.result == 0) {
                    applyGiftListByTimeRsp(param, rsp);
                    param.resultCode = 0;
                } else {
                    param.resultCode = rsp.result;
                }
                // Set whenever the reply has a result, whether it succeeded or not.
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

    private void applyGiftListByTimeRsp(Param param
            , GetMyGiftListByTimeRsp rsp) {

        // Clearing before adding makes each successful response replace the previous list, and a
        // reply with no gift_list yields an empty list rather than stale entries.
        param.giftStatusList.clear();
        if (rsp.gift_list != null) {
            param.giftStatusList.addAll(rsp.gift_list);
        }
    }

    public static class Param extends ProtocolResult {
        @NonNull public final String uuid;
        public final int timestamp;
        public final int gameType;
        /**
         * The only output field besides those inherited from ProtocolResult; the other fields are
         * request inputs fixed at construction.
         */
        @NonNull public final List<GiftListAndStatus> giftStatusList =
                new ArrayList<GiftListAndStatus>();

        public Param(String uuid, int timestamp, int gameType) {
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.timestamp = timestamp;
            this.gameType = gameType;
        }

        public Param(int timestamp, int gameType) {
            // Takes uuid from the signed-in session.
            this(AuthorizeSession.getInstance().getSessionId(), timestamp, gameType);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", timestamp=" + timestamp +
                    ", gameType=" + gameType +
                    ", giftStatusList=" + giftStatusList +
                    '}';
        }
    }
}
