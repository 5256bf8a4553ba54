/*
 * Sends an encoded request through the shared NetworkEngine, showing a toast when the engine
 * reports failure.
 */
package com.tencent.tgp.network;

import com.tencent.common.base.BaseApp;
import com.tencent.qt.base.net.MessageHandler;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.tgp.util.TToast;

public abstract class SimpleProto<Param, Result extends ProtocolResult> extends AbsProtocol<Param, Result> {

    @Override
    protected boolean send(int serviceType, int cmdId, byte[] buff, MessageHandler handler) {
    	int flag = NetworkEngine.shareEngine().sendRequest(4, serviceType, cmdId, buff, handler);
    	// A flag of zero or below counts as a failed send. The toast names the command, the
    	// subcommand and the payload length, showing 0 for a null buffer.
    	if (flag <= 0) {
    		TToast.showToast(BaseApp.getInstance(), "协议发送失败[cmd=" + serviceType +" subcmd=" + cmdId + " payloadsize=" + (null == buff ? 0 : buff.length), true);
    	}
        return flag > 0;
    }
}
