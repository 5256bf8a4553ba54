/*
 * Checks a user's sign-in state with the sign-in server, or signs the user in, and caches the
 * resulting SigninState. The public load(listener) sets signingIn before starting a remote load
 * and clears it when the result arrives. loadRemote reads that flag to send a sign-in request
 * instead of a state check. parseResponse builds a SigninState from either reply type and passes
 * it to setCachedData. loadFromStorage and onDataReceived read and write that object through
 * ACache under a key derived from the uuid.
 */
package com.tencent.qt.sns.datacenter.ex.loader;

import android.content.Context;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.signinsvr.CheckSigninStateReq;
import com.tencent.qt.base.protocol.signinsvr.CheckSigninStateRsp;
import com.tencent.qt.base.protocol.signinsvr.SigninReq;
import com.tencent.qt.base.protocol.signinsvr.SigninRsp;
import com.tencent.qt.base.protocol.signinsvr.biz_types;
import com.tencent.qt.base.protocol.signinsvr.receive_signin_alert_flag;
import com.tencent.qt.base.protocol.signinsvr.show_set_receive_signin_alert_flag_entrance;
import com.tencent.qt.base.protocol.signinsvr.sigin_state;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_cmd_types;
import com.tencent.qt.base.protocol.signinsvr.signinsvr_subcmd_types;
import com.tencent.qt.sns.datacenter.ex.DataLoader;
import com.tencent.qt.sns.datacenter.ex.ProxyDataLoader;
import com.tencent.qt.sns.db.user.SigninState;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qt.sns.utils.ACache;

import java.util.Date;

public class SigninStateDataLoader extends ProxyDataLoader<SigninState> {

    /**
     * True from load(listener) until its result is delivered. Any remote load started in between
     * sends a sign-in instead of a state check.
     */
    private boolean signingIn = false;

    private final String uuid;

    public SigninStateDataLoader(Context context, String uuid) {
        this.uuid = uuid;
    }

    public void load(final DataListner<SigninState> listener) {
        // Must be set before load starts, because loadRemote reads it when it builds the request.
        signingIn = true;
        load(LoadType.REMOTE, new DataListner<SigninState>() {
            @Override
            public void onResult(ResultType result, SigninState data) {
                // Cleared on every result, success or error, before forwarding, so later loads go
                // back to plain state checks. A null listener is allowed.
                signingIn = false;
                if (listener != null) {
                    listener.onResult(result, data);
                }
            }
        });
    }

    @Override
    protected ResultType parseResponse(Message msg, int reqId) {
        try {
            if (signinsvr_subcmd_types.SUBCMD_CHECK_SIGNIN_STATE.getValue() == msg.subcmd) {
                CheckSigninStateRsp rsp = QTWire.getWire().parseFrom(msg.payload, CheckSigninStateRsp.class);
                // A missing result field is read as 1, so only an explicit zero succeeds.
                int result = Wire.get(rsp.result, 1);
                if (result == 0) {
                    SigninState data = new SigninState();
                    // A missing text field becomes an empty string rather than null.
                    data.err_msg = rsp.err_msg == null ? "" : rsp.err_msg.utf8();
                    // The flag is true only when the field equals the OPEN value. A missing field
                    // defaults to NOT_OPEN and so gives false, and show_set_flag_entrace below
                    // works the same way.
                    data.receive_signin_alert_flag = Wire.get(rsp.receive_signin_alert_flag, receive_signin_alert_flag.RECEIVE_SIGNIN_ALERT_FLAG_NOT_OPEN.getValue()) ==
                            receive_signin_alert_flag.RECEIVE_SIGNIN_ALERT_FLAG_OPEN.getValue();
                    data.show_set_flag_entrace = Wire.get(rsp.show_set_flag_entrace, show_set_receive_signin_alert_flag_entrance.NO_SHOW_SET_ENTRANCE.getValue()) ==
                            show_set_receive_signin_alert_flag_entrance.SHOW_SET_ENTRANCE.getValue();
                    // A missing state counts as unsigned, and only SIGIN_STATE_DONE maps to
                    // SIGNED.
                    data.signin_state = Wire.get(rsp.signin_state, sigin_state.SIGIN_STATE_NO_SIGNIN.getValue()) ==
                            sigin_state.SIGIN_STATE_DONE.getValue() ? SigninState.State.SIGNED : SigninState.State.UNSIGN;
                    data.tips = rsp.tips == null ? "" : rsp.tips.utf8();
                    setCachedData(data);
                    return ResultType.LOAD_SUCCESS;
                }
            } else if (signinsvr_subcmd_types.SUBCMD_SIGNIN.getValue() == msg.subcmd) {
                SigninRsp rsp = QTWire.getWire().parseFrom(msg.payload, SigninRsp.class);
                int result = Wire.get(rsp.result, 1);
                TLog.i("SigninStateDataLoader", String.format("sign result = %d", result));
                if (result == 0) {
                    SigninState data = new SigninState();
                    data.err_msg = rsp.err_msg == null ? "" : rsp.err_msg.utf8();
                    data.receive_signin_alert_flag = Wire.get(rsp.receive_signin_alert_flag, receive_signin_alert_flag.RECEIVE_SIGNIN_ALERT_FLAG_NOT_OPEN.getValue()) ==
                            receive_signin_alert_flag.RECEIVE_SIGNIN_ALERT_FLAG_OPEN.getValue();
                    data.show_set_flag_entrace = Wire.get(rsp.show_set_flag_entrace, show_set_receive_signin_alert_flag_entrance.NO_SHOW_SET_ENTRANCE.getValue()) ==
                            show_set_receive_signin_alert_flag_entrance.SHOW_SET_ENTRANCE.getValue();
                    // A successful sign-in reply is recorded as SIGNED without reading any state
                    // field from it.
                    data.signin_state = SigninState.State.SIGNED;
                    // A missing score is read as 0.
                    data.score_got = Wire.get(rsp.score_got, 0);
                    data.tips = rsp.tips == null ? "" : rsp.tips.utf8();
                    // Uses the device's current time, and only on this path; a state check leaves
                    // lastestOccurDate unset.
                    data.lastestOccurDate = new Date();

                    setCachedData(data);
                    return ResultType.LOAD_SUCCESS;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for other subcommands, non-zero results and parse exceptions.
        return ResultType.LOAD_ERROR;
    }

    @Override
    protected String getCacheKey() {
        // The bare uuid; getStateCacheKey adds the class-name prefix used for ACache.
        return uuid;
    }

    private String getStateCacheKey() {
        // For uuid "u1" the key is the class's full name followed by "-u1".
        return SigninStateDataLoader.class.getName() + "-" + getCacheKey();
    }

    @Override
    protected SigninState loadFromStorage() {
        // Reads back whatever onDataReceived stored under the same key.
        return  (SigninState) ACache.getInstance().getAsObject(getStateCacheKey());
    }

    @Override
    protected void onDataReceived(SigninState data) {
        // A null result is not written, so the previously stored state stays in ACache.
        if (data != null) {
            ACache.getInstance().put(getStateCacheKey(), data);
        }
    }

    @Override
    protected SigninState transform(SigninState data) {
        return data;
    }

    @Override
    protected void loadRemote() {
        // Both requests carry the same uuid, biz type and client type. Only the message class and
        // subcommand differ, and parseResponse branches on that subcommand.
        if (!signingIn) {
            CheckSigninStateReq.Builder builder = new CheckSigninStateReq.Builder();
            builder.uuid(uuid);
            builder.biz_type(biz_types.BIZ_TYPE_MCF_SIGNIN.getValue());
            builder.client_type(15);

            sendRequestWithType(0,
                    signinsvr_cmd_types.CMD_SIGNIN_SVR.getValue(),
                    signinsvr_subcmd_types.SUBCMD_CHECK_SIGNIN_STATE.getValue(),
                    builder.build().toByteArray());
        } else {
            SigninReq.Builder builder = new SigninReq.Builder();
            builder.uuid(uuid);
            builder.biz_type(biz_types.BIZ_TYPE_MCF_SIGNIN.getValue());
            builder.client_type(15);

            sendRequestWithType(0,
                    signinsvr_cmd_types.CMD_SIGNIN_SVR.getValue(),
                    signinsvr_subcmd_types.SUBCMD_SIGNIN.getValue(),
                    builder.build().toByteArray());
        }
    }

    @Override
    protected void onLoadMore() {
        //do nothing
    }
}
