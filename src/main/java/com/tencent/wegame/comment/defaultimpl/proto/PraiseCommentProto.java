/*
 * Encodes a favour request for one comment on the comment server and decodes its reply, reusing
 * the parameter and result types of CancelPraiseCommentProto. encodeRequest hands its argument to
 * buildRequest, which stores it in the inherited param field before reading the app id back
 * through getAppId. parseResponse turns the reply bytes into a result code and message.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import com.squareup.wire.Wire;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.common.protocol.WireHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.FavourCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.FavourCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GameData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

public class PraiseCommentProto extends BaseCommentProtocol {

    @Override
    public ProtocolResult parseResponse(byte[] data) {
        return parseFavourResponse(data);
    }

    @Override
    public byte[] encodeRequest(Object param) {
        return buildRequest((CancelPraiseCommentProto.Param) param);
    }

    @Override
    protected int getAppId() {
        return ((CancelPraiseCommentProto.Param) param).appId;
    }

    @Override
    public int getCommand() {
        return commentsvr_cmd.CMD_COMMENT_SVR.getValue();
    }

    @Override
    public int getSubCommand() {
        return commentsvr_subcmd.SUBCMD_FAVOUR_COMMENT.getValue();
    }

    /**
     * this.param must be assigned first, because getAppId casts and reads that field; reading the
     * app id earlier would see whatever was stored before. Topic data is attached only when
     * present, while game data always carries the caller's uin and region with game id fixed at 0.
     */
    public byte[] buildRequest(CancelPraiseCommentProto.Param param) {
        this.param = param;
        FavourCommentReq.Builder builder = new FavourCommentReq.Builder();
        builder.app_id(getAppId());
        builder.client_type(getClientType());
        builder.op_uuid(nonEmptyOrSpace(param.uuid));
        builder.op_device_id(param.deviceId);
        builder.topic_id(param.topicId);
        builder.comment_id(param.commentId);
        if (param.topicData != null) {
            builder.topic_data(param.topicData);
        }
        GameData.Builder game_data = new GameData.Builder();
        game_data.uin(param.gameUin);
        game_data.area_id(param.gameRegion);
        game_data.game_id(0);
        builder.game_data(game_data.build());
        return builder.build().toByteArray();
    }

    /**
     * A missing result or error_msg field falls back to the generated default result and an empty
     * message. Any parse exception instead yields result -4 with a fixed error text, so callers
     * always get a non-null result.
     */
    public CancelPraiseCommentProto.Result parseFavourResponse(byte[] bodyData) {
        CancelPraiseCommentProto.Result result = new CancelPraiseCommentProto.Result();
        try {
            FavourCommentRsp rsp = WireHelper.wire().parseFrom(bodyData, FavourCommentRsp.class);
            result.result = Wire.get(rsp.result, FavourCommentRsp.DEFAULT_RESULT);
            result.errMsg = Wire.get(rsp.error_msg, "");
        } catch (Exception e) {
            e.printStackTrace();
            result.result = -4;
            result.errMsg = "FavourCommentRsp error";
        }
        return result;
    }
}
