/*
 * Asks the gift server for the current user's gift bookkeeping for one game type and returns it on
 * the same Param used for the request. buildRequest sends only the biz type, uuid, fixed client
 * type and game type. parseResponse decodes a GetMyGiftListRsp and, only when its result is 0,
 * uses applyGiftListRsp to copy the two highest ids and the list of not-yet-taken gift ids into
 * Param. The result code and error message follow the same rules as the batch gift protocol.
 */
package com.tencent.qt.sns.activity.user.growth.protocol;

import android.support.annotation.NonNull;

import com.squareup.wire.Wire;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetMyGiftListReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetMyGiftListRsp;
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
 * 获取用户未领取的奖励
 */
public class GetGiftListProtocol extends BaseProtocol<GetGiftListProtocol.Param,
        GetGiftListProtocol.Param> {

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
        return giftsvr_subcmd.SUBCMD_GET_MY_GIFT_LIST.getValue();
    }

    @Override
    protected byte[] buildRequest(Param param) {
        logInfo(String.format("[pack] param=%s", param));

        GetMyGiftListReq.Builder builder =
                new GetMyGiftListReq.Builder();
        // Unlike the batch request, the biz type here comes from the scoresvr biz_types enum.
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue())
                .uuid(ByteStringUtils.encodeUtf8(param.uuid))
                .client_type(15)
                .game_type_flag(param.gameType);

        return builder.build().toByteArray();
    }

    @Override
    protected Param parseResponse(Param param, Message msg) {

        // Stays -1 if the payload fails to parse or carries no result. A nonzero server result
        // replaces it, and in both cases the output fields keep their previous values.
        param.resultCode = -1;
        try {
            GetMyGiftListRsp rsp = WireHelper.getWire().parseFrom(msg.payload, GetMyGiftListRsp.class);
            if (rsp != null && rsp.result != null) {
                if (rsp.result == 0) {
                    applyGiftListRsp(param, rsp);
                    param.resultCode = 0;
                } else {
                    param.resultCode = rsp.result;
                }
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

    private void applyGiftListRsp(Param param
            , GetMyGiftListRsp rsp) {

        // Wire.get falls back to the message's declared default when the field is absent, so a
        // reply without these ids still yields plain numbers for the int fields.
        param.maxConfiguredId =
                Wire.get(rsp.max_configured_id, GetMyGiftListRsp.DEFAULT_MAX_CONFIGURED_ID);
        param.maxDispatchedId =
                Wire.get(rsp.max_dispatched_id, GetMyGiftListRsp.DEFAULT_MAX_DISPATCHED_ID);
        // Cleared first so that reusing a Param for a second call replaces the list instead of
        // appending to it; a reply with no list leaves it empty.
        param.ungotedIdList.clear();
        if (rsp.ungoted_id_list != null) {
            param.ungotedIdList.addAll(rsp.ungoted_id_list);
        }
    }

    public static class Param extends ProtocolResult {
        /**
         * maxConfiguredId, maxDispatchedId and ungotedIdList are outputs, written only on a
         * successful response; uuid and gameType are the request inputs.
         */
        public int maxConfiguredId;
        public int maxDispatchedId;
        @NonNull public final List<Integer> ungotedIdList = new ArrayList<Integer>();
        @NonNull public final String uuid;
        public final int gameType;


        public Param(String uuid, int gameType) {
            this.uuid = StringUtil.nullToEmpty(uuid);
            this.gameType = gameType;
        }

        public Param(int gameType) {
            // Uses the signed-in session id as uuid.
            this(AuthorizeSession.getInstance().getSessionId(), gameType);
        }

        @Override
        public String toString() {
            return "Param{" +
                    "uuid='" + uuid + '\'' +
                    ", gameType=" + gameType +
                    ", maxConfiguredId=" + maxConfiguredId +
                    ", maxDispatchedId=" + maxDispatchedId +
                    ", ungotedIdList=" + ungotedIdList +
                    '}';
        }
    }
}
