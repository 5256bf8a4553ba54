/*
 * Sends comment protocol requests by passing the packed bytes and the reply handler to the shared
 * ProtocolSenderManager singleton, leaving subclasses only packing, parsing and the Command
 * annotation.
 */
package com.tencent.qt.sns.activity.comment;

import com.tencent.qt.base.net.MessageHandler;
import com.tencent.tgp.network.ProtocolSenderManager;
import com.tencent.wegame.common.protocol.ProtocolResult;

/**
 * 用于评论功能的协议基类
 */
public abstract class BaseProtocolForComment<Param, Result extends ProtocolResult> extends AbsProtocolForComment<Param, Result> {

    @Override
    protected boolean sendBytes(int command, int subCommand, byte[] body, MessageHandler handler) {
        return ProtocolSenderManager.getInstance().send(command, subCommand, body, handler);
    }
}
