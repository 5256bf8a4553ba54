/*
 * Wraps three asynchronous score-system requests, each reporting back through a CommonCallback
 * with a (success, value) pair. fetchGifts sends a batch gift claim through
 * BatchFetchGiftProtocol. updatePendant writes the new pendant into the given User before sending
 * it, and puts the old id back if the server refuses. setReceiveSigninAlert sends a raw sign-in
 * server request through NetworkEngine and caches the accepted flag in ACache, under the per-user
 * key from getSettingKey.
 */
package com.tencent.qt.sns.activity.user.growth;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.cf.giftsvr_protos.batch_getgift_source;
import com.tencent.qt.base.protocol.signinsvr.SetReceiveSigninAlertFlagReq;
import com.tencent.qt.base.protocol.signinsvr.SetReceiveSigninAlertFlagRsp;
import com.tencent.qt.base.protocol.signinsvr.biz_types;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_cmd_types;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_subcmd_types;
import com.tencent.qt.sns.activity.user.growth.protocol.BatchFetchGiftProtocol;
import com.tencent.qt.sns.db.user.User;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.AccountProfile;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.utils.ACache;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.List;

/**
 * 积分系统接口
 */
public class ScoreProfile {

    /**
     * 领取礼物
     *
     * @param callback (false, false) 请求失败, (true, true) 领取成功
     */
    public boolean fetchGifts(List<Integer> giftIds, int cfmAreaId, String cfmOpenId, int cfmPlatId, int gameId,
                              batch_getgift_source giftSource, final CommonCallback<Boolean> callback) {

        // Param takes area, platform, game, then open id, which is not the order of this method's
        // parameters, so keep the positions matched when editing.
        final BatchFetchGiftProtocol.Param param = new BatchFetchGiftProtocol.Param(giftIds, cfmAreaId, cfmPlatId, gameId, cfmOpenId, giftSource);
        // Returns the boolean from request unchanged; the callback always receives two equal
        // values, so either argument tells success.
        return new BatchFetchGiftProtocol().request(param, new ProtocolCallback<BatchFetchGiftProtocol.Param>() {
            @Override
            public void onSuccess(com.tencent.qt.sns.activity.user.growth.protocol.BatchFetchGiftProtocol.Param param) {
                if (callback != null) {
                    callback.onResult(true, true);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onResult(false, false);
                }
            }
        });
    }

    /**
     * Sets the user's logo pendant on the server for the session's uin, reporting (true, true)
     * when it is applied and (true, false) when it is refused.
     */
    public void updatePendant(final User user, int pendantId, final CommonCallback<Boolean> callback) {
        final AccountProfile accountProfile = new AccountProfile();
        // The old id is kept before the User is changed so a refused request can restore it; the
        // server is sent the whole User with the new pendant.
        final int oldPendantId = user.getLogoPendant();
        user.setLogoPendant(pendantId);
        accountProfile.requestSetUserProfile(AuthorizeSession.getInstance().getUin(), user, new AccountProfile.OnAccountProfileListener() {
            @Override
            public void onSetProfileResult(int resultCode, String msg) {
                // Only result code 0 counts as applied; the callback runs before
                // PandentChanedEvent is posted to listeners.
                if (resultCode == 0) {
                    callback.onResult(true, true);
                    PandentChanedEvent event = new PandentChanedEvent();
                    NotificationCenter.getInstance().post(event);
                } else {
                    // Undoes the early change so the caller's User matches the server again.
                    user.setLogoPendant(oldPendantId);
                    callback.onResult(true, false);
                }
            }

            @Override
            public void onUserListResult(int i, String s, List<User> list) {
            }
        });
    }

    /**
     * Builds the per-user cache key, for example uuid "abc" gives "sign-notify-setting-abc".
     */
    private static String getSettingKey(String uuid) {
        return "sign-notify-setting-" + uuid;
    }

    /**
     * Asks the sign-in server to turn its sign-in alert on or off for uid, and on success caches
     * the chosen flag locally.
     */
    public void setReceiveSigninAlert(final boolean receive, String uid, final CommonCallback<Boolean> callback) {
        SetReceiveSigninAlertFlagReq.Builder builder = new SetReceiveSigninAlertFlagReq.Builder();
        builder.uuid(uid);
        builder.biz_type(biz_types.BIZ_TYPE_MCF_SIGNIN.getValue());
        builder.client_type(0x000f);
        // The wire flag is 2 to receive alerts and 1 to stop them.
        builder.flag(receive ? 2 : 1);

        NetworkEngine.shareEngine().sendRequest(
                signinsvr_cmd_types.CMD_SIGNIN_SVR.getValue(),
                signinsvr_subcmd_types.SUBCMD_SET_RECEIVE_SIGNIN_ALERT_FLAG.getValue(),
                builder.build().toByteArray(),
                new MessageHandler() {
                    @Override
                    public boolean match(int cmd, int subCmd, int type) {
                        return false;
                    }

                    @Override
                    public void onMessage(Request request, Message msg) {
                        boolean success = false;
                        Boolean result = false;
                        try {
                            // A reply under any other subcommand is not parsed, so success stays
                            // false and the callback gets (false, false).
                            if (signinsvr_subcmd_types.SUBCMD_SET_RECEIVE_SIGNIN_ALERT_FLAG.getValue() == msg.subcmd) {
                                SetReceiveSigninAlertFlagRsp rsp = QTWire.getWire().parseFrom(msg.payload, SetReceiveSigninAlertFlagRsp.class);
                                // A reply with no result field defaults to 1 and is treated as
                                // failure; only 0 succeeds.
                                switch (Wire.get(rsp.result, 1)) {
                                    case 0:
                                        success = true;
                                        // On success the callback's value echoes the requested
                                        // flag, not a value read from the reply.
                                        result = new Boolean(receive);
                                        success = true;
                                        break;
                                    default:
                                        success = false;
                                }
                                // Only a zero result code caches the flag under this uid's key.
                                if (success) {
                                    ACache.getInstance().put(ScoreProfile.getSettingKey(uid), result);
                                }
                            }
                        } catch (Exception e) {
                            // A parse error is only logged; the callback below still runs with
                            // success false.
                            TLog.error("ScoreProfile", e.getMessage());
                        }

                        // The callback is optional; when given it runs once for each reply handled
                        // here.
                        if (callback != null) {
                            callback.onResult(success, result);
                        }
                    }

                    @Override
                    public void onTimeout(Request request) {
                    }
                });
    }


}
