/*
 * Asks the server whether the signed-in account has QQ VIP status and reports the answer to a
 * listener. sendVerifyRequest stores the listener, packs the session's skey ticket and uin into a
 * VerifyQQVIPReq, and sends it with this object as the handler. onMessage passes replies with the
 * matching command and subcommand to handleVerifyResponse, which decodes the reply and calls one
 * listener method. The send and the reply share the listener field, so a second send before a
 * reply arrives changes who gets notified.
 */
package com.tencent.qt.sns.activity.info.competitions.topic.guess;

import com.squareup.wire.Wire;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.Request;
import com.tencent.qt.base.protocol.lolfriendintro.VIPFLAG;
import com.tencent.qt.base.protocol.lolfriendintro.VerifyQQVIPReq;
import com.tencent.qt.base.protocol.lolfriendintro.VerifyQQVIPRsp;
import com.tencent.qt.base.protocol.lolfriendintro._cmd_type;
import com.tencent.qt.base.protocol.lolfriendintro._retcode_type;
import com.tencent.qt.base.protocol.lolfriendintro._subcmd_type;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.profile.QTWire;
import com.tencent.qtcf.step.CFContext;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class QQVipProfile implements MessageHandler
{
    public interface onQQVipListener
    {
        public void onVipChecked(boolean mIsVip);

        public void onVerifyFailed(int errorCode, Exception error);
    }

    private onQQVipListener listener;

    /**
     * Returns -1 without sending when there is no session or no skey ticket; otherwise returns
     * whatever the network engine returns for the send. The listener is stored first, even on the
     * -1 path.
     */
    public int sendVerifyRequest(onQQVipListener listener)
    {
        this.listener = listener;
        int errorCode = -1;
        if ((AuthorizeSession.getInstance() == null) || (AuthorizeSession.getInstance().getSkeyTicket() == null))
        {
            return errorCode;
        }

        VerifyQQVIPReq.Builder builder = new VerifyQQVIPReq.Builder();
        if (              AuthorizeSession.getInstance()
                        .getSkeyTicket() != null)
        {
            try
            {
                // The ticket bytes are decoded as UTF-8 text. If that charset is refused, the key
                // is left unset and the request is still sent.
                String skey = new String(AuthorizeSession.getInstance()
                                .getSkeyTicket()
                                .b, "utf8");
                builder.key(skey);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        builder.uin(AuthorizeSession.getInstance().getUin());

        byte[] data = builder.build().toByteArray();

        errorCode = NetworkEngine.shareEngine().sendRequest(_cmd_type.CMD_LOL_FRIEND_INTRO.getValue(), _subcmd_type.SUBCMD_VERIFY_QQ_VIP.getValue(), data, this);
        return errorCode;
    }

    @Override
    public boolean match(int command, int subcmd, int rspSeq)
    {
        return false;
    }

    @Override
    public void onMessage(Request request, Message response)
    {
        if ((_cmd_type.CMD_LOL_FRIEND_INTRO.getValue() == response.command) && (_subcmd_type.SUBCMD_VERIFY_QQ_VIP.getValue() == response.subcmd))
            handleVerifyResponse(response);
    }

    /**
     * Returns false only when no listener is set; otherwise it returns true, even after a failure
     * callback. A result other than RET_OK becomes onVerifyFailed with that result code, and a
     * payload that fails to decode becomes onVerifyFailed with -1.
     */
    public boolean handleVerifyResponse(Message response)
    {
        if (this.listener == null) return false;

        try
        {
            VerifyQQVIPRsp rsp = 
                    QTWire.getWire()
                    .parseFrom(
                    response.payload, VerifyQQVIPRsp.class);

            if (Wire.get(rsp.result, VerifyQQVIPRsp.DEFAULT_RESULT).intValue() == _retcode_type.RET_OK.getValue())
            {
                // A missing is_vip falls back to DEFAULT_IS_VIP. Every value other than NOT_VIP is
                // reported as VIP.
                if (Wire.get(rsp.is_vip, VerifyQQVIPRsp.DEFAULT_IS_VIP).intValue() != VIPFLAG.NOT_VIP.getValue()){
                    this.listener.onVipChecked(true);
                }else{
                    this.listener.onVipChecked(false);
                }

            }
            else
            {
                this.listener.onVerifyFailed(Wire.get(rsp.result, VerifyQQVIPRsp.DEFAULT_RESULT).intValue(), new Exception("result=" + Wire.get(rsp.result, VerifyQQVIPRsp.DEFAULT_RESULT)));
            }
        }
        catch (IOException e)
        {
            TLog.printStackTrace(e);
            this.listener.onVerifyFailed(-1, e);
        }
        return true;
    }

    @Override
    public void onTimeout(Request request)
    {
    }
}
