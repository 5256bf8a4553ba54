/*
 * Loads two kinds of friend lists page by page from a friend-recommendation service and sends an
 * invite tip to a single user, reporting each outcome through ResultCallback. Each public method
 * builds a protobuf request and sends it through NetworkEngine with a fresh InviteMessageHandler,
 * which decodes the reply by its command and subcommand. For the lists, the handler keeps the uin,
 * skey and areaId and a list that grows across replies. While the list is short of the server's
 * total, the handler requests the next page itself and reports TEMPORARY, so one call can invoke
 * the callback several times before the final SUCCESS. Invite replies map the numeric result code
 * to a Result and a Reason.
 */
package com.tencent.qt.sns.profile;

import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.member.friend_recommend.GetCFGameFriendListReqV2;
import com.tencent.qt.base.protocol.member.friend_recommend.GetCFGameFriendListRspV2;
import com.tencent.qt.base.protocol.member.friend_recommend.GetQQFriendListReqV2;
import com.tencent.qt.base.protocol.member.friend_recommend.GetQQFriendListRspV2;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_cmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.friend_recommend_subcmd_types;
import com.tencent.qt.base.protocol.member.friend_recommend.invite_user_game_info;
import com.tencent.qt.base.protocol.member.friend_recommend.invite_user_qq_info;
import com.tencent.qt.base.protocol.member.qqtips.QQFuncTipsPkgHead;
import com.tencent.qt.base.protocol.member.qqtips.QQTipsIDType;
import com.tencent.qt.base.protocol.member.qqtips.QQTipsParm;
import com.tencent.qt.base.protocol.member.qqtips.QQTipsProxyCMD;
import com.tencent.qt.base.protocol.member.qqtips.QQTipsProxySubCMD;
import com.tencent.qt.base.protocol.member.qqtips.SendQQTipsReq;
import com.tencent.qt.base.protocol.member.qqtips.SendQQTipsRes;
import com.tencent.qt.sns.db.user.InviteCFFriend;
import com.tencent.qt.sns.db.user.InviteQQFriend;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class InviteFriendProfile {
    /**
     * TEMPORARY marks a partial list delivered while further pages are still being requested.
     * Every other value ends the exchange.
     */
    public enum Result {
        SUCCESS, FAIL, ERROR, TIMEOUT, TEMPORARY
    }

    /**
     * Filled only from an invite reply's result code (10001, 10002, 10003). Every other outcome
     * carries UNKONW.
     */
    public enum Reason {
        UNKONW,
        INVITED,
        INVITE_OVERLOAD,
        RECEIVE_OVERLOAD,
    }

    /**
     * For list requests this may be called several times, with the same growing list each time.
     * Only a non-TEMPORARY result is the last call.
     */
    public interface ResultCallback<T> {
        void onResult(Result result, Reason reason, T data);
    }

    /**
     * One instance serves a whole paged exchange: it passes itself as the handler of each
     * follow-up request, so its list and its fields persist across replies.
     */
    private static class InviteMessageHandler implements MessageHandler {
        /**
         * Raw accumulator shared with every callback delivery. For invite requests it is null,
         * because only the tips branch runs for those replies.
         */
        final ArrayList friends;
        final ResultCallback callback;

        /**
         * skey, uin and areaId are kept only to rebuild the follow-up page requests.
         */
        byte[] skey = null;
        long uin;
        int areaId;

        private InviteMessageHandler(ArrayList friends, ResultCallback callback) {
            this.callback = callback;
            this.friends = friends;
        }

        @Override
        public boolean match(int protocol, int cmd, int subcmd) {
            return false;
        }

        @Override
        public void onMessage(Request request, Message message) {
            // Without a callback the reply is ignored entirely, including any further paging.
            if (null != callback) {
                // The defaults hold for any reply that matches none of the branches below, or that
                // carries a non-zero list result (the switches have no default case). In that case
                // the caller gets FAIL, UNKONW and null.
                Reason reason = null;
                Result result = Result.FAIL;
                Object data = null;

                try {
                    if (friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue() == message.command) {
                        if (friend_recommend_subcmd_types.SUBCMD_GET_QQ_FRIEND_LIST_V2.getValue() == message.subcmd) {
                            GetQQFriendListRspV2 rsp = QTWire.getWire().parseFrom(message.payload, GetQQFriendListRspV2.class);
                            switch (rsp.result.getValue()) {
                                case 0:
                                    // Set only if this page held at least one friend. An empty
                                    // page therefore stops paging even when the total says more
                                    // remain, which avoids requesting the same start index
                                    // forever.
                                    boolean shouldContinue = false;
                                    int total = rsp.total;
                                    if (total > 0) {
                                        friends.ensureCapacity(total);
                                        for (invite_user_qq_info info : rsp.friend_list) {
                                            InviteQQFriend friend = new InviteQQFriend();
                                            // Fields without a value fall back to -1, or to an
                                            // empty string for the remark and head URL. A null
                                            // uuid stays null.
                                            friend.uin = QTWire.getWire().get(info.uin, -1l);
                                            friend.groupId = QTWire.getWire().get(info.group_id, -1);
                                            friend.groupName = info.group_name.utf8();
                                            friend.qqName = info.qq_name.utf8();
                                            friend.qqRemarkName = info.remark_name == null ? "" : info.remark_name.utf8();
                                            friend.qqHeadUrl = info.qq_logo == null ? "" : info.qq_logo.utf8();
                                            friend.status = QTWire.getWire().get(info.status, -1);
                                            friend.uuid = info.uuid == null ? null : info.uuid.utf8();
                                            friends.add(friend);

                                            shouldContinue = true;
                                        }
                                    }

                                    // More pages remain: request the next one and report the partial list
                                    if (friends.size() < total && shouldContinue) {
                                        // If the follow-up send fails, control falls through to
                                        // break with result still FAIL and data null, so the
                                        // caller receives FAIL instead of the partial list.
                                        if (requestQQFriendList(uin, skey, friends.size(), this)) {
                                            callback.onResult(Result.TEMPORARY, null, friends);
                                            return;
                                        }
                                    } else {
                                        result = Result.SUCCESS;
                                        data = friends;
                                    }
                                    break;
                            }
                        } else if (friend_recommend_subcmd_types.SUBCMD_GET_CF_GAME_FRIEND_LIST_V2.getValue() == message.subcmd) {
                            GetCFGameFriendListRspV2 rsp = QTWire.getWire().parseFrom(message.payload, GetCFGameFriendListRspV2.class);
                            switch (rsp.result.getValue()) {
                                case 0:
                                    int total = rsp.total;
                                    // The size before this page is appended. It is compared after
                                    // the loop to detect a page that added nothing.
                                    int startSize = friends.size();
                                    if (total > 0) {
                                        friends.ensureCapacity(total);
                                        for (invite_user_game_info info : rsp.friend_list) {
                                            InviteCFFriend friend = new InviteCFFriend();
                                            friend.gameName = info.game_name.utf8();
                                            friend.status = QTWire.getWire().get(info.status, -1);
                                            friend.uuid = info.uuid == null ? null : info.uuid.utf8();
                                            friends.add(friend);
                                        }
                                    }
                                    // Pages until the list reaches total or a page adds no friend;
                                    // the follow-up request sends the handler's areaId and the
                                    // current size as the start index.
                                    if (friends.size() < total && friends.size() > startSize) {
                                        // As in the list branch above, a failed follow-up send
                                        // leaves FAIL with null data.
                                        if (requestCFGameFriendList(uin, areaId, friends.size(), this)) {
                                            callback.onResult(Result.TEMPORARY, null, friends);
                                            return;
                                        }
                                    } else {
                                        result = Result.SUCCESS;
                                        data = friends;
                                    }
                                    break;
                            }
                        }
                    }
                    // This is checked independently of the block above, so a reply that matches no
                    // known subcommand leaves the FAIL defaults.
                    if (QQTipsProxyCMD.CMD_QQTips.getValue() == message.command) {
                        if (QQTipsProxySubCMD.CMD_InviteQQFriendUseCFApp.getValue() == message.subcmd) {
                            SendQQTipsRes rsp = QTWire.getWire().parseFrom(message.payload, SendQQTipsRes.class);
                            switch (rsp.result) {
                                case 0:
                                    result = Result.SUCCESS;
                                    data = true;
                                    break;
                                default:
                                    result = Result.FAIL;
                                    data = false;
                                    // A non-zero code outside 10001 to 10003 still fails, with
                                    // reason UNKONW filled in below.
                                    if (rsp.result == 10001) {
                                        reason = Reason.INVITE_OVERLOAD;
                                    } else if (rsp.result == 10002) {
                                        reason = Reason.INVITED;
                                    } else if (rsp.result == 10003) {
                                        reason = Reason.RECEIVE_OVERLOAD;
                                    }
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or field-access failure becomes ERROR. Paging stops, because no
                    // follow-up request is sent.
                    result = Result.ERROR;
                    TLog.e("InviteFriendProfile", e.getMessage());
                }
                // Guarantees callers never receive a null reason.
                if (null == reason) {
                    reason = Reason.UNKONW;
                }
                callback.onResult(result, reason, data);
            }
        }

        @Override
        public void onTimeout(Request request) {
            // A timeout during paging ends the exchange. The partial list delivered by an earlier
            // TEMPORARY call is then the last data the caller saw.
            if (null != callback) {
                callback.onResult(Result.TIMEOUT, Reason.UNKONW, null);
            }
        }
    }

    /**
     * Returns only whether the first page request was sent. The list itself arrives through the
     * callback, starting from index 0.
     */
    public boolean getQQFriendList(long uin, byte[] skey, final ResultCallback<List<InviteQQFriend>> callback) {

        ArrayList friends = new ArrayList();
        InviteMessageHandler handler = new InviteMessageHandler(friends, callback);
        handler.skey = skey;
        handler.uin = uin;
        return requestQQFriendList(uin, skey, 0, handler);
    }

    /**
     * skey is dereferenced for its length, so it must not be null. Each page asks for at most 20
     * entries starting at startIndex. Returns false when sendRequest reports -1.
     */
    private static boolean requestQQFriendList(long uin, byte[] skey, int startIndex, InviteMessageHandler handler) {
        GetQQFriendListReqV2.Builder builder = new GetQQFriendListReqV2.Builder();
        builder.uin(uin).p_skey(ByteString.of(skey, 0, skey.length)).start_index(startIndex).max_req(20);
        return -1 != NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(), friend_recommend_subcmd_types.SUBCMD_GET_QQ_FRIEND_LIST_V2.getValue(), builder.build().toByteArray(), handler);
    }

    /**
     * Builds the paged request for the game-friend list, with the same page size of 20 and the
     * same -1 send check as the list request above.
     */
    private static boolean requestCFGameFriendList(long uin, int areaId, int startIndex, InviteMessageHandler handler) {
        GetCFGameFriendListReqV2.Builder builder = new GetCFGameFriendListReqV2.Builder();
        builder.uin(uin);
        builder.area_id(areaId);
        builder.start_index(startIndex);
        builder.max_req(20);
        return -1 != NetworkEngine.shareEngine().sendRequest(friend_recommend_cmd_types.CMD_FRIEND_RECOMMEND.getValue(), friend_recommend_subcmd_types.SUBCMD_GET_CF_GAME_FRIEND_LIST_V2.getValue(), builder.build().toByteArray(), handler);
    }

    /**
     * Returns whether the request was sent. The outcome arrives once through the callback as
     * SUCCESS with true, or FAIL with false and possibly a specific Reason.
     */
    public boolean inviteQQFriendUseCFApp(long dstID, long fromID, int gameAreaID, String zoneName, byte[] frameID, final ResultCallback<Boolean> callback) {
        final SendQQTipsReq.Builder builder = new SendQQTipsReq.Builder();

        int subcmd = QQTipsProxySubCMD.CMD_InviteQQFriendUseCFApp.getValue();
        builder.subcmd = subcmd;

        QQFuncTipsPkgHead.Builder pkgBuidler = new QQFuncTipsPkgHead.Builder();
        pkgBuidler.boss_for_cookie_key(ByteString.of(frameID));
        // Both ids are sent as their decimal text, so for example 12345 becomes the UTF-8 bytes of
        // "12345".
        pkgBuidler.dst_id(ByteString.encodeUtf8(dstID + ""));
        pkgBuidler.from_id(ByteString.encodeUtf8(fromID + ""));
        pkgBuidler.id_type = QQTipsIDType.UIN;
        // The parameters are positional: the zone name first, then the area id as decimal text.
        List<QQTipsParm> parms = new ArrayList<>(1);
        QQTipsParm.Builder parmBuilder1 = new QQTipsParm.Builder();
        parmBuilder1.parm(ByteString.encodeUtf8(zoneName));
        parms.add(parmBuilder1.build());
        QQTipsParm.Builder parmBuilder2 = new QQTipsParm.Builder();
        parmBuilder2.parm(ByteString.encodeUtf8(gameAreaID + ""));
        parms.add(parmBuilder2.build());
        pkgBuidler.parms(parms);
        builder.pkg_head(pkgBuidler.build());

        // Uses a null list, because this reply is handled only by the tips branch of onMessage,
        // which never touches the list.
        InviteMessageHandler handler = new InviteMessageHandler(null, callback);

        return -1 != NetworkEngine.shareEngine().sendRequest(QQTipsProxyCMD.CMD_QQTips.getValue(), subcmd, builder.build().toByteArray(), handler);
    }
}
