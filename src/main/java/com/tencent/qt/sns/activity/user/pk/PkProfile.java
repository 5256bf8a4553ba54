/*
 * Sends a PK comparison request for two users in one area over the network engine and turns the
 * protobuf reply into a PKDetail. requestUserRecordPK wraps a UserRecordPKReq in a
 * CollectClipProto envelope and sends it under the personplay command and the PK subcommand. It
 * reports back through OnPKResultOnlistener: onSuccess with the converted detail, or onFailure
 * with resultRejected or resultError. parsePKDetail uses the same conversion for a bare
 * UserRecordPKRsp byte array. Both paths go through convertToPKDetail, which stamps the detail
 * with the caller's area id rather than one read from the response.
 */
package com.tencent.qt.sns.activity.user.pk;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.UserRecordPKReq;
import com.tencent.qt.base.protocol.cf.personplay.UserRecordPKRsp;
import com.tencent.qt.base.protocol.cf.personplay._record_pk_rank_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.db.user.PKDetail;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;

public class PkProfile {
    /**
     * These are the codes passed to onFailure. The value 1 is used only when the server answers
     * with result 56. The value 0 covers timeouts, parse failures, result 0 without usable data
     * and any other result code.
     */
    public static int resultRejected = 1;
    public static int resultError = 0;

    /**
     * pk接口
     */
    public void requestUserRecordPK(String uuid, String dstUuid, final int areaId, final OnPKResultOnlistener listener) {
        // The request travels inside a CollectClipProto envelope, and onMessage parses the reply
        // as the same envelope type.
        CollectClipProto.Builder collectClipBuilder = new CollectClipProto.Builder();
        UserRecordPKReq.Builder reqBuilder = new UserRecordPKReq.Builder();

        reqBuilder.op_uuid(uuid);
        reqBuilder.dst_uuid(dstUuid);
        reqBuilder.area_id(areaId);
        // Fixed client type and app id values are sent unchanged with every request.
        reqBuilder.client_type(15);
        reqBuilder.open_appid(10002);

        UserRecordPKReq userRecordPKReq = reqBuilder.build();
        collectClipBuilder.user_record_pk_req(userRecordPKReq);//初始化UserRecordPKReq

        // areaId and listener are final so the anonymous handler can read them when the reply or
        // timeout arrives.
        NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(),
                _record_pk_rank_subcmd_type.SUBCMD_USER_RECORD_PK.getValue(),
                collectClipBuilder.build().toByteArray(), new MessageHandler() {
            @Override
            public boolean match(int msgType, int cmd, int subCmd) {
                return false;
            }

            @Override
            public void onTimeout(Request request) {
                // The listener may be null, so every callback checks it before use.
                if (listener != null) {
                    listener.onFailure(resultError);
                }
            }

            @Override
            public void onMessage(Request request, Message message) {
                try {
                    // An IOException here is logged and then falls through to the resultError
                    // callback at the end.
                    CollectClipProto protoRes = QTWire.getWire().parseFrom(message.payload, CollectClipProto.class);
                    if (protoRes != null) {
                        int res = protoRes.result;
                        UserRecordPKRsp userRecordPKRsp = protoRes.user_record_pk_rsp;
                        // Only result 0 with a response that converts yields onSuccess, and 56
                        // yields resultRejected. Any other code, or 0 with a null
                        // user_record_pk_rsp, reaches the final onFailure. For example, result 0
                        // with no rsp hits break and then onFailure(0).
                        switch (res) {
                            case 0:
                                if (null != userRecordPKRsp) {
                                    PKDetail pkDetail = convertToPKDetail(userRecordPKRsp, areaId);
                                    if (pkDetail != null) {
                                        if (listener != null) {
                                            listener.onSuccess(pkDetail);
                                        }
                                        // This return keeps the trailing onFailure from firing
                                        // after a success.
                                        return;
                                    }
                                }
                                break;//数据错误
                            case 56:
                                if (listener != null) {
                                    listener.onFailure(resultRejected);
                                }
                                return;
                        }
                    }
                } catch (IOException e) {
                    TLog.e("PkProfile", e.getMessage());
                }
                //系统错误
                if (listener != null) {
                    // Reached on a parse exception, a null envelope, an unhandled result code, or
                    // result 0 without a usable response.
                    listener.onFailure(resultError);
                }
            }
        });
    }

    /**
     * Returns null when the bytes fail to parse or yield no response; any Exception, including one
     * from the conversion, is caught and printed.
     */
    public static PKDetail parsePKDetail(byte[] bytes, int area) {
        PKDetail pkDetail = null;
        try {
            UserRecordPKRsp protoRes = QTWire.getWire().parseFrom(bytes, UserRecordPKRsp.class);
            pkDetail = convertToPKDetail(protoRes, area);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkDetail;
    }

    /**
     * A null response gives null. Otherwise pk_result and both players' info are copied, and the
     * area comes from the argument.
     */
    private static PKDetail convertToPKDetail(UserRecordPKRsp protoRes, int area) {
        PKDetail pkDetail = null;

        if (protoRes != null) {
            pkDetail = new PKDetail();

            pkDetail.pkResult = protoRes.pk_result;
            pkDetail.opUserResult = convertPKResult(protoRes.op_user_info);
            pkDetail.dstUserResult = convertPKResult(protoRes.dst_user_info);
            pkDetail.areaId = area;
        }

        return pkDetail;
    }

    /**
     * Wire.get supplies defaults for missing optional fields: an empty uuid, 0 for the headshot
     * level point, and -1 or -1.0 for the raw counts and ratios, so those can be told apart from a
     * reported zero. The other point fields and rank are copied as they are.
     */
    private static PKDetail.PKResult convertPKResult(UserRecordPKRsp.PKResultInfo protoPKINfo) {
        PKDetail.PKResult pkResult = new PKDetail.PKResult();

        pkResult.uuid = Wire.get(protoPKINfo.uuid, "");
        pkResult.headshotLvPoint = Wire.get(protoPKINfo.headshot_lv_point, 0);
        pkResult.kdPoint = protoPKINfo.kd_point;
        pkResult.killCntPoint = protoPKINfo.kill_cnt_point;
        pkResult.luckyPoint = protoPKINfo.lucky_point;
        pkResult.rank = protoPKINfo.rank;
        pkResult.winCntPoint = protoPKINfo.win_cnt_point;
        pkResult.winLvPoint = protoPKINfo.win_lv_point;
        pkResult.winCnt = Wire.get(protoPKINfo.win_cnt, -1);
        pkResult.winLv = Wire.get(protoPKINfo.win_lv, -1.0d);
        pkResult.killCnt = Wire.get(protoPKINfo.kill_cnt, -1);
        pkResult.kd = Wire.get(protoPKINfo.kd, -1.0d);
        pkResult.headshotLv = Wire.get(protoPKINfo.headshot_lv, -1.0d);

        return pkResult;
    }

    /**
     * onFailure receives either resultRejected or resultError from PkProfile.
     */
    public interface OnPKResultOnlistener {
        public void onSuccess(PKDetail detail);

        public void onFailure(int errorCode);
    }

}
