/*
 * Sends praise requests for the signed-in user to the message-board service and reports results
 * through listener callbacks. getPraiseDetail fetches another user's praise figures in an area and
 * turns the reply into a CFPraiseDetail. setUserPraise sends a praise action for that user. Both
 * methods read the uuid from AuthorizeSession and return early when it is null, build and
 * serialize a Wire request, and hand it to the shared NetworkEngine with an anonymous
 * MessageHandler that parses the reply payload. Each handler path makes one listener call, and a
 * null listener is allowed.
 */
package com.tencent.qt.sns.activity.user.pk;

import com.squareup.wire.Wire;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.GetMobileCFPraiseReq;
import com.tencent.qt.base.protocol.messageboard.GetMobileCFPraiseRsp;
import com.tencent.qt.base.protocol.messageboard.MsgType;
import com.tencent.qt.base.protocol.messageboard.SetMobileCFPraiseReq;
import com.tencent.qt.base.protocol.messageboard.SetMobileCFPraiseRsp;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_MOBILE_CF_Praise;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.io.IOException;

public class CFPraiseProfile {
	
    private static int requestCount = 0;
    private static long lastRequestSeq = -1;

    /**
     * Receives the outcome of getPraiseDetail: one of the two methods is called per reply, parse
     * failure or timeout.
     */
    public interface OnCFPraiseDetailListener {
        public void onDetailLoaded(CFPraiseDetail detail);

        public void onDetailError(String errMsg);
    }
    
    /**
     * Returns without touching the listener when no user is signed in, so the caller gets no
     * callback at all in that case.
     */
    public void getPraiseDetail(String dstUuid,int areaId, final OnCFPraiseDetailListener listener) {
        String srcUuid = AuthorizeSession.getInstance().getUuid();
        if (null == srcUuid) {
            return;
        }

        GetMobileCFPraiseReq.Builder builder = new GetMobileCFPraiseReq.Builder();
        builder.get_uuid(srcUuid);
        builder.dst_uuid(dstUuid);
        builder.area_id(areaId);
        // The same fixed client_type and open_appid values are sent with both the get and the set
        // request.
        builder.client_type(15);
        builder.open_appid(10002);

        // Unlike setUserPraise, this method does not inspect the value returned by sendRequest.
        NetworkEngine.shareEngine().sendRequest(SvrCmd.CMD_MESSAGEBOARD.getValue(),
                SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_GET_PRAISE.getValue(), builder.build().toByteArray(),
                new MessageHandler() {

                    @Override
                    public boolean match(int cmd, int subCmd, int seq) {
                        return false;
                    }

                    @Override
                    public void onTimeout(Request request) {
                        if (null != listener) {
                            listener.onDetailError("time out");
                        }
                    }

                    @Override
                    public void onMessage(Request request, Message message) {
                        try {
                            GetMobileCFPraiseRsp rsp = QTWire.getWire().parseFrom(message.payload, GetMobileCFPraiseRsp.class);
                            // Wire.get substitutes DEFAULT_RESULT when the result field is absent,
                            // so a missing result is judged by that default.
                            if (ErrCode.ERR_CODE_OK == Wire.get(rsp.result, GetMobileCFPraiseRsp.DEFAULT_RESULT)) {
                                CFPraiseDetail detail = new CFPraiseDetail();
                                // areaId comes from the method argument, not the reply, so the
                                // detail records the area that was asked for.
                                detail.areaId = areaId;
                                detail.contemptTotalNum = rsp.contempt_total_num;
                                // Any nonzero flag means true; for example, an is_contempt of 2
                                // gives isContempt true.
                                detail.isContempt = rsp.is_contempt == 0 ? false : true;
                                detail.isPraise = rsp.is_praise == 0 ? false : true;
                                detail.pkTotalNum = rsp.pk_total_num;
                                detail.praiseTotalNum = rsp.praise_total_num;
                                detail.visitorNum = rsp.visitor_num;
                                if (null != listener) {
                                    listener.onDetailLoaded(detail);
                                }
                            } else {
                                // A missing err_msg falls back to "" before it is passed to the
                                // listener.
                                String errMsg = Wire.get(rsp.err_msg, "");
                                if (null != listener) {
                                    listener.onDetailError(errMsg);
                                }
                            }
                        } catch (IOException e) {
                            // A payload that fails to parse is reported through onDetailError with
                            // a fixed message.
                            if (null != listener) {
                                listener.onDetailError("unkonw");
                            }
                        }
                    }
                });
    }
    
    /**
     * Receives true only when the server answers with ERR_CODE_OK; a timeout, any other code or a
     * parse error gives false.
     */
    public interface OnSetUserPraiselistener {
        public void onPraiseResult(boolean succ);
    }

    /**
     * Returns whether the request went out: false when no user is signed in or when sendRequest
     * returns -1, true otherwise.
     */
    public boolean setUserPraise(String dstUuid,boolean isPraise,int areaId, final OnSetUserPraiselistener listener) {
        String srcUuid = AuthorizeSession.getInstance().getUuid();
        boolean consumed = false;
        if (null == srcUuid) {
            return consumed;
        }
        // The click event is logged before the request is built, so it counts every signed-in
        // attempt, including ones whose send fails.
        MtaHelper.traceEvent("点赞点击");
        SetMobileCFPraiseReq.Builder builder = new SetMobileCFPraiseReq.Builder();
        builder.op_uuid(srcUuid);
        builder.dst_uuid(dstUuid);
        builder.area_id(areaId);
        builder.client_type(15);
        builder.open_appid(10002);
        builder.type(MsgType.MSG_TYPE_PRAISE);
        builder.is_praise(isPraise?0:1);

        consumed = (-1 != NetworkEngine.shareEngine().sendRequest(SvrCmd.CMD_MESSAGEBOARD.getValue(),
                SvrSubCmd_MOBILE_CF_Praise.MOBILE_CF_SUBCMD_SET_PRAISE.getValue(), builder.build().toByteArray(),
                new MessageHandler() {

                    @Override
                    public boolean match(int cmd, int subCmd, int seq) {
                        return false;
                    }

                    @Override
                    public void onTimeout(Request request) {
                        if (null != listener) {
                            listener.onPraiseResult(false);
                        }
                    }

                    @Override
                    public void onMessage(Request request, Message message) {
                        // Unlike getPraiseDetail, the result is compared without a Wire.get
                        // default, so a missing result field counts as failure.
                        ErrCode result = null;
                        try {
                            SetMobileCFPraiseRsp rsp = QTWire.getWire().parseFrom(message.payload, SetMobileCFPraiseRsp.class);
                            result = rsp.result;
                            if(ErrCode.ERR_CODE_OK == result) {
                                if(null != listener) {
                                    listener.onPraiseResult(true);
                                }
                                // Returning here keeps the shared failure callback below from also
                                // firing.
                                return;
                            }
                        } catch (IOException e) {
                        }

                        // Both a non-OK result and a parse failure reach this single false
                        // callback.
                        if(null != listener) {
                            listener.onPraiseResult(false);
                        }
                    }
                }));

        return consumed;
    }
}
