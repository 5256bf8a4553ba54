/*
 * Sends two kinds of lottery request through the shared network engine and hands each reply back
 * to the caller through a listener. Both requests are wrapped in a CollectClipProto envelope under
 * the same command, with the subcommand telling them apart. queryLotteryInfo and
 * queryLotteryResult each store their listener in a field before sending, so a later call of the
 * same kind replaces the earlier listener. onMessage routes replies by subcommand to a handler
 * that parses the envelope and reads its result code. On zero, the handler copies the embedded
 * response into a small result object. A failed send, a timeout or an exception before the code is
 * read reports -1 with a null result.
 */
package com.tencent.qt.sns.christmas;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.personplay.ChristmasLotteryReq;
import com.tencent.qt.base.protocol.cf.personplay.ChristmasLotteryRsp;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay.GetChristmasLotteryInfoReq;
import com.tencent.qt.base.protocol.cf.personplay.GetChristmasLotteryInfoRsq;
import com.tencent.qt.base.protocol.cf.personplay._christmas_lottery_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

public class ActivityLotteryProfile implements MessageHandler {
    private OnLotteryInfoListener infoListener;
    private OnLotteryResultListener resultListener;

    /**
     * Fields are copied straight from the lottery reply; the tips controller treats flag 1 with a
     * positive eggId as an egg worth showing.
     */
    static class LotteryInfo {
        int type;
        long eggId;
        int flag;
    }

    public static class ActivityLotteryResult {
        public String  lotteryName;
        public String lotteryLive;
    }

    public interface OnLotteryInfoListener {
        void onLotteryInfo(int errCode, LotteryInfo result);
    }

    public interface OnLotteryResultListener {
        public void onLotteryResult(int errCode, ActivityLotteryResult result);
    }

    /**
     * Requests the user's lottery state for the given type, tagged with the session uin. The reply
     * comes back asynchronously through onMessage, because this object is passed as the handler.
     */
    public void queryLotteryInfo(Integer type, OnLotteryInfoListener listener) {
        // Only one info listener is kept, and onTimeout also reads it, so a second query before
        // the reply arrives redirects the first reply to the new listener.
        this.infoListener = listener;
        ChristmasLotteryReq.Builder builder = new ChristmasLotteryReq.Builder();
        builder.type = type;
        builder.uin = AuthorizeSession.getInstance().getUin();

        CollectClipProto.Builder collectBuilder = new CollectClipProto.Builder();
        collectBuilder.christmas_lottery_req(builder.build());

        byte[] requestBody = collectBuilder.build().toByteArray();
        int contextId = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(), _christmas_lottery_subcmd_type.SUBCMD_CHRISTMAS_LOTTERY.getValue(), requestBody, this);
        // A negative context id means the request was not sent, so the listener is told at once
        // with -1, on the caller's thread.
        if (contextId < 0) {
            if (infoListener != null) {
                infoListener.onLotteryInfo(-1, null);
            }
        }
    }

    /**
     * Same send pattern as queryLotteryInfo, but under SUBCMD_GET_LOTTERY_INFO and also carrying
     * the area id and the egg id, to fetch what the lottery produced.
     */
    public void queryLotteryResult(Integer type, Integer areaid, long eggid, OnLotteryResultListener listener) {
        this.resultListener = listener;
        GetChristmasLotteryInfoReq.Builder builder = new GetChristmasLotteryInfoReq.Builder();
        builder.type = type;
        builder.uin = AuthorizeSession.getInstance().getUin();
        builder.areaid = areaid;
        builder.eggid = eggid;

        CollectClipProto.Builder collectBuilder = new CollectClipProto.Builder();
        collectBuilder.get_christmas_lottery_info_req(builder.build());

        byte[] requestBody = collectBuilder.build().toByteArray();
        int contextId = NetworkEngine.shareEngine().sendRequest(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue(), _christmas_lottery_subcmd_type.SUBCMD_GET_LOTTERY_INFO.getValue(), requestBody, this);
        if (contextId < 0) {
            if (resultListener != null) {
                resultListener.onLotteryResult(-1, null);
            }
        }
    }

    @Override
    public boolean match(int i, int i2, int i3) {
        // Returns false for every command triple.
        return false;
    }

    @Override
    public void onMessage(Request request, Message message) {
        TLog.d("ActivityLotteryProfile","onMessage");
        // Replies with any other command or subcommand fall through without calling a listener.
        if(grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue()==message.command) {
            if(_christmas_lottery_subcmd_type.SUBCMD_CHRISTMAS_LOTTERY.getValue()==message.subcmd) {
                handleLotteryInfoReply(message);
            } else if (_christmas_lottery_subcmd_type.SUBCMD_GET_LOTTERY_INFO.getValue()==message.subcmd) {
                handleLotteryResultReply(message);
            }
        }

    }

    /**
     * The timed-out request is not inspected, so every listener currently stored receives -1,
     * including one left over from an earlier query of the other kind.
     */
    @Override
    public void onTimeout(Request request) {
        TLog.d("ActivityLotteryProfile","onTimeout");
        if (infoListener != null) {
            infoListener.onLotteryInfo(-1, null);
        }
        if (resultListener != null) {
            resultListener.onLotteryResult(-1, null);
        }
    }

    /**
     * errCode starts at -1, so an exception during parsing reports -1. A nonzero code, or a zero
     * code with no embedded response, leaves result null.
     */
    private void handleLotteryInfoReply(Message message) {
        LotteryInfo result = null;
        int errCode = -1;
        ChristmasLotteryRsp rsp;
        try {
            CollectClipProto proto = QTWire.getWire().parseFrom(message.payload, CollectClipProto.class);
            // Wire.get substitutes DEFAULT_RESULT when the envelope carries no result field.
            errCode = Wire.get(proto.result, CollectClipProto.DEFAULT_RESULT).intValue();
            TLog.d("ActivityLotteryProfile", "onQueryLotteryInfo:" + errCode);
            if (errCode == 0) {
                rsp = proto.christmas_lottery_rsp;
                if (rsp != null) {
                    TLog.d("ActivityLotteryProfile", "onQueryLotteryInfo eggid:" + rsp.eggid);
                    TLog.d("ActivityLotteryProfile", "onQueryLotteryInfo flag:" + rsp.flag);
                    result = new LotteryInfo();
                    result.type = rsp.type;
                    result.eggId = rsp.eggid;
                    result.flag = rsp.flag;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (infoListener != null) {
            infoListener.onLotteryInfo(errCode, result);
        }
    }
    /**
     * Mirrors handleLotteryInfoReply, but decodes the lottery name and live text from byte strings
     * as UTF-8.
     */
    private void handleLotteryResultReply(Message message) {
        ActivityLotteryResult result = null;
        int errCode = -1;
        GetChristmasLotteryInfoRsq rsp;
        try {
            CollectClipProto proto = QTWire.getWire().parseFrom(message.payload, CollectClipProto.class);
            errCode = Wire.get(proto.result, CollectClipProto.DEFAULT_RESULT).intValue();
            TLog.d("ActivityLotteryProfile", "onQueryLotteryResult:" + errCode);
            if (errCode == 0) {
                rsp = proto.get_christmas_lottery_info_rsq;
                if (rsp != null) {
                    result = new ActivityLotteryResult();
                    result.lotteryName = rsp.lottery_name.utf8();
                    result.lotteryLive = rsp.lottery_live.utf8();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is called after the try block in every case, with whatever code and result
        // were reached.
        if (resultListener != null) {
            resultListener.onLotteryResult(errCode, result);
        }
    }

}
