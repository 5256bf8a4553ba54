/*
 * Sends the requests of the CMD_FIRST_HERE command group through the shared NetworkEngine and
 * turns the protobuf replies into app-side objects. Each public request method builds a Wire
 * request message, serializes it and sends it with a subcommand id. Each request gets a fresh
 * ResponseHandler that wraps the caller's callback. When a reply arrives, the handler picks a
 * branch by subcommand, parses the payload, and maps the server's integer result code to a Result
 * and an optional Reason. Footprints and player messages are converted by the static helpers.
 * checkNotVisited is built on getHasBeenTo and turns its footprint into a boolean.
 */
package com.tencent.qt.base.profile.grabzone;

import android.text.TextUtils;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.db.firsthere.FootPrintInfo;
import com.tencent.qt.base.db.firsthere.PlayerMessage;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.cf.first_here.ComeHereReq;
import com.tencent.qt.base.protocol.cf.first_here.ComeHereRsp;
import com.tencent.qt.base.protocol.cf.first_here.Footprint;
import com.tencent.qt.base.protocol.cf.first_here.GetFootprintReq;
import com.tencent.qt.base.protocol.cf.first_here.GetFootprintRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetHasBeenToReq;
import com.tencent.qt.base.protocol.cf.first_here.GetHasBeenToRsp;
import com.tencent.qt.base.protocol.cf.first_here.GetMsgsReq;
import com.tencent.qt.base.protocol.cf.first_here.GetMsgsRsp;
import com.tencent.qt.base.protocol.cf.first_here.PlayerID;
import com.tencent.qt.base.protocol.cf.first_here.PlayerMsg;
import com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types;
import com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types;
import com.tencent.qt.location.PointD;
import com.tencent.qt.sns.profile.QTWire;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class FirstHereProfile {
    private static final String TAG = "FirstHereProfile";

    /**
     * Holds one page of footprints plus totalNum. totalNum is copied from the response's
     * total_num, not counted from the list, so it need not equal footPrintInfos.size().
     */
    public static class FootprintResult {
        public List<FootPrintInfo> footPrintInfos;
        public int totalNum;
    }

    /**
     * SUCCESS comes from server code 0, and also from code 3 for come-here replies. TIMEOUT comes
     * from code 2 or from onTimeout. ERROR comes only from an exception while parsing. FAIL is the
     * default for every other code and for an unrecognised subcommand.
     */
    public enum Result {
        SUCCESS,
        FAIL,
        ERROR,
        TIMEOUT,
    }

    /**
     * The handler never passes a null reason: a missing reason becomes UNKONW before the callback
     * runs. MESSAGE_EXIST is set only for come-here code 5, and the result stays FAIL.
     */
    public enum Reason {
        UNKONW,
        MESSAGE_EXIST, // 消息已经存在
        PROHIBITED_WORD, // 消息包含屏蔽词
    }

    /**
     * value is null whenever the result is not SUCCESS, except for come-here replies, where the
     * server text is also passed with FAIL and TIMEOUT. A SUCCESS from getHasBeenTo may also carry
     * null.
     */
    public interface ResultCallback<T> {
        void onResult(Result result, Reason reason, T value);
    }

    /**
     * Inverts getHasBeenTo and forwards result and reason unchanged. A SUCCESS without a footprint
     * yields true, a SUCCESS with a footprint yields false, and any other result yields null. For
     * example, a code-0 reply with no footprint field leaves the handler's object null, so this
     * callback gets true.
     */
    public void checkNotVisited(String playerUuid, int playerAreaid, int territory, final ResultCallback<Boolean> callback) {
        getHasBeenTo(playerUuid, playerAreaid, territory, new ResultCallback<FootPrintInfo>() {
            @Override
            public void onResult(Result result, Reason reason, FootPrintInfo footPrintInfo) {
                if (result == Result.SUCCESS) {
                    if (footPrintInfo == null) {
                        callback.onResult(result, reason, true);
                    } else {
                        callback.onResult(result, reason, false);
                    }
                } else {
                    callback.onResult(result, reason, null);
                }

            }
        });
    }

    /**
     * Asks whether the player has a footprint in the territory. The reply reaches the callback as
     * a FootPrintInfo, or as null when the server sends none.
     */
    public void getHasBeenTo(String playerUuid, int playerAreaid, int territory, ResultCallback<FootPrintInfo> callback) {
        PlayerID playerID = buildPlayerId(playerUuid, playerAreaid);

        GetHasBeenToReq.Builder builder = new GetHasBeenToReq.Builder();
        builder.playerid(playerID);
        builder.territory(territory);

        byte[] data = builder.build().toByteArray();

        NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(),
                first_here_subcmd_types.SUBCMD_GET_HAS_BEEN_TO.getValue(), data, new ResponseHandler(callback));
    }

    /**
     * Posts the player's message for the territory. An empty message or uuid throws
     * IllegalArgumentException before anything is sent. The return value is true unless
     * sendRequest returns -1. The server's verdict arrives later through the callback as a String.
     */
    public boolean sendComeHere(int territory, String playerUuid, int playerAreaid, String inputMeassage, String playerName,
                                ResultCallback<String> callback) {
        if (TextUtils.isEmpty(inputMeassage) || TextUtils.isEmpty(playerUuid)) {
            throw new IllegalArgumentException("invalid.");
        }

        PlayerID playerID = buildPlayerId(playerUuid, playerAreaid);

        ComeHereReq.Builder builder = new ComeHereReq.Builder();
        // Text fields are sent as UTF-8 bytes, matching the utf8() decoding used on replies.
        builder.message(ByteString.encodeUtf8(inputMeassage));
        builder.playerid(playerID);
        builder.playername(ByteString.encodeUtf8(playerName));
        builder.territory(territory);

        byte[] data = builder.build().toByteArray();

        return NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(),
                first_here_subcmd_types.SUBCMD_FIRST_HERE.getValue(), data, new ResponseHandler(callback)) != -1;
    }

    /**
     * Requests a page of messages for a territory, passing start and num to the server unchanged
     * and attaching no player id. On success the callback gets a list, which is empty when the
     * reply carries no messages.
     */
    public void getMsgs(int territory, int start, int num, ResultCallback<List<PlayerMessage>> callback) {
        GetMsgsReq.Builder builder = new GetMsgsReq.Builder();
        builder.territory(territory);
        builder.start(start);
        builder.num(num);

        byte[] req = builder.build().toByteArray();
        NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(),
                first_here_subcmd_types.SUBCMD_GET_MSGS.getValue(), req, new ResponseHandler(callback));
    }

    /**
     * Same paging as getMsgs, but keyed by player. An empty uuid throws IllegalArgumentException.
     */
    public void getFootprint(String playerUuid, int playerAreaid, int start, int num, ResultCallback<FootprintResult> callback) {
        if (TextUtils.isEmpty(playerUuid)) {
            throw new IllegalArgumentException("invalid uuid.");
        }

        PlayerID playerID = buildPlayerId(playerUuid, playerAreaid);

        GetFootprintReq.Builder builder = new GetFootprintReq.Builder();
        builder.playerid(playerID);
        builder.start(start);
        builder.num(num);

        byte[] data = builder.build().toByteArray();
        NetworkEngine.shareEngine().sendRequest(first_here_cmd_types.CMD_FIRST_HERE.getValue(),
                first_here_subcmd_types.SUBCMD_GET_FOOTPRINT.getValue(), data, new ResponseHandler(callback));
    }

    // Parses the response of each first-here subcommand and reports it to the callback.
    private static class ResponseHandler implements MessageHandler {
        /**
         * This is a raw type, so the value passed on is whatever the branch for the reply's
         * subcommand builds. Each request method must therefore pair its subcommand with a
         * callback of the matching type, for example SUBCMD_GET_MSGS with
         * ResultCallback<List<PlayerMessage>>. A mismatch would surface as a ClassCastException
         * inside the caller's callback.
         */
        final ResultCallback callback;

        private ResponseHandler(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public boolean match(int pid, int seq, int cmd) {
            return false;
        }

        @Override
        public void onMessage(Request request, Message msg) {
            // Replies for other commands are dropped without calling the callback.
            if (first_here_cmd_types.CMD_FIRST_HERE.getValue() != msg.command) return;

            if (callback == null) return;

            // A subcommand that matches none of the branches falls through, so the callback gets
            // FAIL, UNKONW and null.
            Result result = Result.FAIL;
            Reason reason = null;
            Object object = null;

            try {
                if (first_here_subcmd_types.SUBCMD_FIRST_HERE.getValue() == msg.subcmd) {
                    ComeHereRsp rsp = QTWire.getWire().parseFrom(msg.payload, ComeHereRsp.class);
                    int iResult = Wire.get(rsp.result, ComeHereRsp.DEFAULT_RESULT);
                    String message = Wire.get(rsp.message, ComeHereRsp.DEFAULT_MESSAGE).utf8();

                    // The server message is handed on whatever the result
                    object = message;
                    TLog.debug(TAG, "result = %d,message = %s", iResult, message);
                    // Codes 0 and 3 count as success, 2 as a timeout and 5 as a duplicate message.
                    // Any other code, for example 1, leaves FAIL with no reason, so the callback
                    // gets FAIL, UNKONW and the server text.
                    switch (iResult) {
                        case 0:
                        case 3:
                            result = Result.SUCCESS;
                            object = Wire.get(rsp.message, ComeHereRsp.DEFAULT_MESSAGE).utf8();
                            break;
                        case 2:
                            result = Result.TIMEOUT;
                            break;
                        // Code 5 keeps the initial FAIL and only adds the reason.
                        case 5:
                            reason = Reason.MESSAGE_EXIST;
                            break;
                        default:
                            result = Result.FAIL;
                            break;
                    }
                } else if (first_here_subcmd_types.SUBCMD_GET_MSGS.getValue() == msg.subcmd) {
                    GetMsgsRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetMsgsRsp.class);
                    int iResult = Wire.get(rsp.result, GetMsgsRsp.DEFAULT_RESULT);

                    switch (iResult) {
                        case 0: {
                            result = Result.SUCCESS;
                            ArrayList<PlayerMessage> playerMessages = new ArrayList<PlayerMessage>();
                            object = playerMessages;
                            // An absent msgs field falls back to GetMsgsRsp.DEFAULT_MSGS, and the
                            // null check guards the loop either way.
                            List<PlayerMsg> playerMsgs = Wire.get(rsp.msgs, GetMsgsRsp.DEFAULT_MSGS);
                            if (playerMsgs != null) {
                                playerMessages.ensureCapacity(playerMsgs.size());

                                for (PlayerMsg playerMsg : playerMsgs) {
                                    // Each element is converted one to one, in the server's order.
                                    playerMessages.add(toPlayerMessage(playerMsg));
                                }
                            }
                            break;
                        }
                        case 2:
                            result = Result.TIMEOUT;
                            break;
                        default:
                            result = Result.FAIL;
                            break;
                    }
                } else if (first_here_subcmd_types.SUBCMD_GET_FOOTPRINT.getValue() == msg.subcmd) {
                    GetFootprintRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetFootprintRsp.class);
                    int iResult = Wire.get(rsp.result, GetFootprintRsp.DEFAULT_RESULT);

                    TLog.debug(TAG, "parse foot print: result=" + iResult);
                    switch (iResult) {
                        case 0: {
                            result = Result.SUCCESS;
                            ArrayList<FootPrintInfo> footPrintInfos = new ArrayList<FootPrintInfo>();
                            FootprintResult res = new FootprintResult();
                            res.footPrintInfos = footPrintInfos;
                            // An absent total_num leaves totalNum at 0.
                            if (rsp.total_num != null) res.totalNum = rsp.total_num;
                            object = res;
                            List<Footprint> footprints = Wire.get(rsp.footprints, GetFootprintRsp.DEFAULT_FOOTPRINTS);
                            if (footprints != null) {
                                TLog.debug(TAG, "parse foot print: size=" + footprints.size());
                                footPrintInfos.ensureCapacity(footprints.size());
                                for (Footprint footprint : footprints) {
                                    footPrintInfos.add(toFootPrintInfo(footprint));
                                }
                            }
                            break;
                        }
                        case 2:
                            result = Result.TIMEOUT;
                            break;
                        default:
                            result = Result.FAIL;
                            break;
                    }
                } else if (first_here_subcmd_types.SUBCMD_GET_HAS_BEEN_TO.getValue() == msg.subcmd) {
                    GetHasBeenToRsp rsp = QTWire.getWire().parseFrom(msg.payload, GetHasBeenToRsp.class);
                    int iResult = Wire.get(rsp.result, GetFootprintRsp.DEFAULT_RESULT);

                    TLog.debug(TAG, "parse foot print: result=" + iResult);
                    switch (iResult) {
                        case 0: {
                            result = Result.SUCCESS;
                            // A code-0 reply without a footprint leaves object null, and
                            // checkNotVisited reads that as not visited.
                            Footprint footprint = rsp.footprint;
                            if (footprint != null) {
                                object = toFootPrintInfo(footprint);
                            }
                            break;
                        }
                        case 2:
                            result = Result.TIMEOUT;
                            break;
                        default:
                            result = Result.FAIL;
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing, including one from the converters, discards the
                // partial result. The callback then gets ERROR with reason UNKONW.
                result = Result.ERROR;
                object = null;
                TLog.e(TAG, e.getMessage());
                reason = null;
            }

            // This runs last, so every path, the exception path included, hands the callback a
            // non-null reason.
            if (reason == null) reason = Reason.UNKONW;
            callback.onResult(result, reason, object);
        }

        @Override
        public void onTimeout(Request request) {
            // A request with no reply reports TIMEOUT and no value, the same Result that server
            // code 2 produces.
            if (callback != null) {
                callback.onResult(Result.TIMEOUT, Reason.UNKONW, null);
            }
        }
    }

    /**
     * Returns null for null input. Absent fields take the Footprint defaults, and land_name falls
     * back to an empty string.
     */
    private static FootPrintInfo toFootPrintInfo(Footprint footprint) {
        if (footprint == null) return null;

        FootPrintInfo footPrintInfo = new FootPrintInfo();
        footPrintInfo.zoneId = Wire.get(footprint.territory, Footprint.DEFAULT_TERRITORY);
        // The long literal keeps the product in long arithmetic. For example, 1,500,000,000
        // becomes 1,500,000,000,000, which is beyond the int range.
        footPrintInfo.visitTime = Wire.get(footprint.visittime, Footprint.DEFAULT_VISITTIME) * 1000l;
        double latitude = Wire.get(footprint.latitude, Footprint.DEFAULT_LATITUDE);
        double longitude = Wire.get(footprint.longitude, Footprint.DEFAULT_LONGITUDE);
        // PointD takes latitude first, then longitude.
        footPrintInfo.location = new PointD(latitude, longitude);
        footPrintInfo.zoneName = Wire.get(footprint.land_name, "");
        return footPrintInfo;
    }

    private static PlayerMessage toPlayerMessage(PlayerMsg playerMsg) {
        if (playerMsg == null) return null;

        PlayerMessage msg = new PlayerMessage();
        // Absent fields keep their defaults. visitTime is copied unscaled, unlike the
        // millisecond value built in toFootPrintInfo.
        if (playerMsg.areaid != null) msg.areaId = playerMsg.areaid;
        if (playerMsg.uin != null) msg.uin = playerMsg.uin;
        // uuid is copied as is, so a message without one leaves msg.uuid null.
        msg.uuid = playerMsg.uuid;
        if (playerMsg.message != null) msg.text = playerMsg.message.utf8();
        // intValue() narrows the number, so a value outside the int range wraps.
        if (playerMsg.visittime != null) msg.visitTime = playerMsg.visittime.intValue();
        return msg;
    }

    /**
     * Shared by getHasBeenTo, sendComeHere and getFootprint, so all three identify the player the
     * same way. Only sendComeHere and getFootprint reject an empty uuid before calling it.
     */
    private static PlayerID buildPlayerId(String playerUuid, int playerAreaid) {
        PlayerID.Builder default_begin = new PlayerID.Builder();
        default_begin.areaid(playerAreaid);
        default_begin.uuid(playerUuid);
        PlayerID playerID = default_begin.build();
        return playerID;
    }
}
