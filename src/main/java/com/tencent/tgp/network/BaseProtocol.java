/*
 * Routes AbsProtocol sends through the ProtocolSenderManager singleton, whose return value decides
 * the -5 "no network" case.
 */
package com.tencent.tgp.network;

import com.tencent.qt.base.net.MessageHandler;

public abstract class BaseProtocol<Param, Result extends ProtocolResult> extends AbsProtocol<Param, Result> {

    @Override
    protected boolean send(int cmd, int subCmd, byte[] data, MessageHandler handler) {
        return ProtocolSenderManager.getInstance().send(cmd, subCmd, data, handler);
    }
}
