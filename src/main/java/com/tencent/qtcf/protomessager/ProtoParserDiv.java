/*
 * Builds an encrypted network Request from the subclass's command, subcommand and encoded params.
 * Reserved and extra byte arrays are added unless overridden, in which case they default to null.
 */
package com.tencent.qtcf.protomessager;

import com.tencent.qt.base.net.Request;

public abstract class ProtoParserDiv<PARAM, RESULT, STATUS> extends ProtoParser<PARAM, RESULT, STATUS> {

    /**
     * ProtoMessager.transmit calls this on every send. encodeParams therefore runs at send time
     * and sees current state, such as a paging index.
     */
    public Request buildRequest(PARAM... params) {
        int cmd = getCommand();
        int subcmd = getSubCommand();
        byte[] buff = encodeParams(params);
        byte[] reserved = getReserved();
        byte[] extra = getExtra();
        return Request.createEncryptRequest(cmd, subcmd, buff, reserved, extra, null);
    }

    protected byte[] getExtra() {
        return null;
    }

    protected byte[] getReserved() {
        return null;
    }

    protected abstract int getCommand();

    protected abstract byte[] encodeParams(PARAM... params);

    protected abstract int getSubCommand();

}
