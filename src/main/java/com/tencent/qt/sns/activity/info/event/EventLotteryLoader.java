/*
 * Fetches two paged histories from the gift server: lottery results through requestLotteryRecords
 * and lottery chances through requestLotteryChances. Each request puts the session id, the saved
 * area id and a paging offset into a Wire protobuf message and sends it through the shared network
 * engine. The reply is parsed in a MessageHandler into plain record objects for the caller's
 * listener. The paging offsets are instance state: a refresh resets them to zero, and each
 * successful reply that carries a next offset overwrites them, so the next load-more continues
 * from there. Failures, timeouts and parse errors reach the listener with a null list.
 */
package com.tencent.qt.sns.activity.info.event;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfLotteryChanceInfoReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfLotteryChanceInfoRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfLotteryResultInfoReq;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.GetCfLotteryResultInfoRsp;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryChanceInfo;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryResultInfo;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.LotteryUserInfo;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.MyInviteUserList;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.OffSet;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_cmd;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.giftsvr_subcmd;
import com.tencent.qt.base.protocol.scoresvr.biz_types;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;

public class EventLotteryLoader {
    /**
     * The chance offsets and the result offsets are independent, so paging through one history
     * never moves the other.
     */
    private int chanceOffsetTimestamp; //抽奖机会流水offset时间戳
    private int chanceOffsetStart;   //抽奖机会流水记录偏移量

    private int resultOffsetTimestamp;    //抽奖结果流水offset时间戳
    private int resultOffsetStart;    //抽奖结果流水记录偏移量


    /**
     * 获取cf抽奖结果流水信息
     * @param loadMore   是否上拉加载更多
     * @param listener   结果回调
     */
    public int requestLotteryRecords(boolean loadMore, final OnLotteryRecordListener listener) {
        // A null listener is rejected with -1 before any offset is changed or any request is sent.
        if (listener == null) {
            return -1;
        }
        // A refresh restarts from timestamp 0 and start 0; load-more reuses whatever the last
        // successful reply stored.
        if (!loadMore) {  //是否下拉刷新
            resultOffsetStart = 0;
            resultOffsetTimestamp = 0;
        }
        final GetCfLotteryResultInfoReq.Builder builder = new GetCfLotteryResultInfoReq.Builder();
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        // The session id is used as the uuid, and the area id saved for that session is looked up
        // with -1 as the fallback.
        builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
        builder.client_type(15);
        builder.area_id(CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1));
        builder.lottery_result_offset(new OffSet(resultOffsetTimestamp, resultOffsetStart, 15));

        // The caller receives sendRequest's return value unchanged; the reply or the timeout
        // arrives later through the handler.
        return NetworkEngine.shareEngine().sendRequest(giftsvr_cmd.CMD_GIFT_SVR.getValue(),
                giftsvr_subcmd.SUBCMD_GET_CF_LOTTERY_RESULT_INFO.getValue(), builder.build().toByteArray(), new MessageHandler() {

                    @Override
                    public boolean match(int cmd, int subcmd, int seq) {
                        return (cmd == giftsvr_cmd.CMD_GIFT_SVR.getValue()
                                && subcmd == giftsvr_subcmd.SUBCMD_GET_CF_LOTTERY_RESULT_INFO.getValue());
                    }

                    @Override
                    public void onMessage(Request request, Message data) {
                        if (match(data.command, data.subcmd, data.sequenceNumber)) {
                            try {
                                GetCfLotteryResultInfoRsp rsp = QTWire.getWire().parseFrom(
                                        data.payload, GetCfLotteryResultInfoRsp.class);
                                // Wire.get substitutes the declared default when the optional
                                // field is absent from the reply.
                                int result = Wire.get(rsp.result, GetCfLotteryResultInfoRsp.DEFAULT_RESULT);
                                ArrayList<LotteryRecords> recordsList = new ArrayList<LotteryRecords>();
                                if (result == 0) {
                                    // Offsets advance only on success and only when the server
                                    // sends a next offset. Otherwise the next load-more sends the
                                    // same offset again.
                                    if (rsp.result_next_offset != null) {
                                        resultOffsetTimestamp = rsp.result_next_offset.timestamp;
                                        resultOffsetStart = rsp.result_next_offset.start;
                                    }
                                    // The listener's last argument is isOver == 0, so is_over 0
                                    // gives true (more pages remain) and any other value gives
                                    // false.
                                    int isOver = Wire.get(rsp.is_over, GetCfLotteryResultInfoRsp.DEFAULT_IS_OVER);

                                    // Each result entry is mapped field by field: result text to
                                    // title, timestamp to time, role name to category and area
                                    // name to detail. Missing fields fall back to their protocol
                                    // defaults.
                                    if (rsp.result_info != null && rsp.result_info.size() != 0) {
                                        for (LotteryResultInfo lotteryResultInfo : rsp.result_info) {
                                            LotteryRecords records = new LotteryRecords();
                                            records.title = Wire.get(lotteryResultInfo.result_info,
                                                    LotteryResultInfo.DEFAULT_RESULT_INFO).utf8();
                                            records.time = Wire.get(lotteryResultInfo.timestamp,
                                                    LotteryResultInfo.DEFAULT_TIMESTAMP);
                                            records.category = Wire.get(lotteryResultInfo.role_name,
                                                    LotteryResultInfo.DEFAULT_ROLE_NAME).utf8();
                                            records.detail = Wire.get(lotteryResultInfo.area_name,
                                                    LotteryResultInfo.DEFAULT_AREA_NAME).utf8();

                                            recordsList.add(records);
                                        }
                                    }
                                    TLog.info("EventLotteryLoader", "lottery rewards size:" + recordsList.size());

                                    // A successful reply with no entries still gives the listener
                                    // an empty, non-null list.
                                    listener.onRecordsLoaded(result, recordsList, isOver == 0);

                                } else {
                                    TLog.e("EventLotteryLoader", "query event lottery records fail:" + rsp.result);
                                    // A non-zero result code is passed through together with a
                                    // null list and no more pages.
                                    listener.onRecordsLoaded(result, null, false);
                                }

                            } catch (Exception e) {
                                // Any parse or mapping exception is reported as -1 with a null
                                // list.
                                TLog.printStackTrace(e);
                                listener.onRecordsLoaded(-1, null, false);
                            }
                        }
                    }

                    @Override
                    public void onTimeout(Request request) {
                        // A timeout is also reported as -1, so callers cannot tell it apart from a
                        // parse failure by the code alone.
                        listener.onRecordsLoaded(-1, null, false);
                        TLog.e("EventLotteryLoader", "query event lottery records timeout");
                    }

                });

    }

    /**
     * 获取cf抽奖机会流水信息
     * @param loadMore   是否上拉加载更多
     * @param listener   结果回调
     */
    public int requestLotteryChances(boolean loadMore, final OnLotteryChancesListener listener) {
        // Same contract as requestLotteryRecords, but it uses the chance offsets and produces
        // QualificationRecords.
        if (listener == null) {
            return -1;
        }
        if (!loadMore) {  //是否下拉刷新
            chanceOffsetTimestamp = 0;
            chanceOffsetStart = 0;
        }
        final GetCfLotteryChanceInfoReq.Builder builder = new GetCfLotteryChanceInfoReq.Builder();
        builder.biz_type(biz_types.BIZ_TYPE_MCF.getValue());
        builder.uuid(ByteStringUtils.encodeUtf8(AuthorizeSession.getInstance().getSessionId()));
        builder.client_type(15);
        builder.area_id(CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1));
        builder.lottery_chance_offset(new OffSet(chanceOffsetTimestamp, chanceOffsetStart, 15));

        return NetworkEngine.shareEngine().sendRequest(giftsvr_cmd.CMD_GIFT_SVR.getValue(),
                giftsvr_subcmd.SUBCMD_GET_CF_LOTTERY_CHANCE_INFO.getValue(), builder.build().toByteArray(), new MessageHandler() {

                    @Override
                    public boolean match(int cmd, int subcmd, int seq) {
                        return (cmd == giftsvr_cmd.CMD_GIFT_SVR.getValue()
                                && subcmd == giftsvr_subcmd.SUBCMD_GET_CF_LOTTERY_CHANCE_INFO.getValue());
                    }

                    @Override
                    public void onMessage(Request request, Message data) {
                        if (match(data.command, data.subcmd, data.sequenceNumber)) {
                            try {
                                GetCfLotteryChanceInfoRsp rsp = QTWire.getWire().parseFrom(
                                        data.payload, GetCfLotteryChanceInfoRsp.class);
                                int result = Wire.get(rsp.result, GetCfLotteryChanceInfoRsp.DEFAULT_RESULT);
                                ArrayList<QualificationRecords> recordsList = new ArrayList<QualificationRecords>();
                                if (result == 0) {
                                    // Like the result offsets, these change only after a
                                    // successful reply that carries a next offset.
                                    if (rsp.chance_next_offset != null) {
                                        chanceOffsetTimestamp = rsp.chance_next_offset.timestamp;
                                        chanceOffsetStart = rsp.chance_next_offset.start;
                                    }
                                    int isOver = Wire.get(rsp.is_over, GetCfLotteryChanceInfoRsp.DEFAULT_IS_OVER);

                                    if (rsp.chance_info != null && rsp.chance_info.size() != 0) {
                                        for (LotteryChanceInfo chanceInfo : rsp.chance_info) {
                                            QualificationRecords records = new QualificationRecords();
                                            // title comes from the chance text, timestamp from the
                                            // entry's timestamp, and count from add_or_reduce,
                                            // which the fragment shows as a signed number.
                                            records.title = Wire.get(chanceInfo.chance_info, LotteryChanceInfo.DEFAULT_CHANCE_INFO).utf8();
                                            records.timestamp = Wire.get(chanceInfo.timestamp,
                                                    LotteryChanceInfo.DEFAULT_TIMESTAMP);
                                            records.count = Wire.get(chanceInfo.add_or_reduce,
                                                    LotteryChanceInfo.DEFAULT_ADD_OR_REDUCE);

                                            // A record is marked qualified only when it has at
                                            // least one invitation list. One InvitationRecords is
                                            // then built per list, with the activity name stored
                                            // in inviterId.
                                            if (chanceInfo.invite_user_list != null && chanceInfo.invite_user_list.size() != 0) {
                                                records.invitations = new ArrayList<QualificationRecords.InvitationRecords>();
                                                records.qualified = true;
                                                for (MyInviteUserList inviteUserList : chanceInfo.invite_user_list) {
                                                    QualificationRecords.InvitationRecords invitationRecords = new QualificationRecords.InvitationRecords();
                                                    invitationRecords.inviterId = Wire.get(inviteUserList.activity_name,
                                                            MyInviteUserList.DEFAULT_ACTIVITY_NAME).utf8();
                                                    // Each invited user's uin is placed into an avatar
                                                    // URL template three times. status is the number of
                                                    // URLs, so 4 invitees give status 4. Lists without
                                                    // invited users leave inviteeIds and status
                                                    // untouched.
                                                    if (inviteUserList.invite_user_info != null && inviteUserList.invite_user_info.size() != 0) {
                                                        invitationRecords.inviteeIds = new ArrayList<String>();
                                                        for (LotteryUserInfo userInfo : inviteUserList.invite_user_info) {
                                                            long uin = Wire.get(userInfo.uin,LotteryUserInfo.DEFAULT_UIN).longValue();
                                                            String icon = String.format("http://q3.qlogo.cn/headimg_dl?bs=uin&dst_uin=%d&src_uin=%d&fid=%d&spec=100&url_enc=0&referer=bu_interface&term_type=PC",
                                                                    uin, uin, uin);
                                                            invitationRecords.inviteeIds.add(icon);
                                                        }
                                                        invitationRecords.status = invitationRecords.inviteeIds.size();
                                                    }

                                                    records.invitations.add(invitationRecords);
                                                }
                                            }

                                            recordsList.add(records);
                                        }
                                    }
                                    TLog.info("EventLotteryLoader", "lottery chances size:" + recordsList.size());

                                    // hasMore follows the same rule as for result records: true
                                    // only when is_over is 0.
                                    listener.onChancesLoaded(result, recordsList, isOver == 0);

                                } else {
                                    TLog.e("EventLotteryLoader", "query event lottery chances fail:" + rsp.result);
                                    // A non-zero result code is passed through with a null list,
                                    // and the fragment shows its failure hint.
                                    listener.onChancesLoaded(result, null, false);
                                }


                            } catch (Exception e) {
                                // Exceptions are printed and reported as -1 with a null list.
                                e.printStackTrace();
                                listener.onChancesLoaded(-1, null, false);
                            }

                        }
                    }

                    @Override
                    public void onTimeout(Request request) {
                        // A timeout is reported the same way as a parse failure: -1 with a null
                        // list.
                        listener.onChancesLoaded(-1, null, false);
                        TLog.e("EventLotteryLoader", "query event lottery chances timeout");
                    }

                });

    }



    public interface OnGetLotteryChancesListener {

    }

    public interface OnLotteryRecordListener {
        /**
         * ret is 0 on success. The third argument is true when the server reported is_over 0,
         * meaning more pages remain.
         */
        public void onRecordsLoaded(int ret, ArrayList<LotteryRecords> records, boolean isOver);
    }

    public interface OnLotteryChancesListener {
        /**
         * On failure records is null and the third argument is false; on success it is true while
         * the server reports is_over 0.
         */
        public void onChancesLoaded(int ret, ArrayList<QualificationRecords> records, boolean isOver);
    }
}
