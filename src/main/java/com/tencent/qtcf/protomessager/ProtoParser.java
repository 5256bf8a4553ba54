/*
 * Base for response decoders. It holds a status that a subclass sets while decoding and callers
 * read afterwards. It also offers helpers that convert between String and okio ByteString through
 * Utils2.
 */
package com.tencent.qtcf.protomessager;

import java.io.IOException;

import com.tencent.qtcf.common2.Utils2;

import okio.ByteString;

public abstract class ProtoParser<PARAM, RESULT, STATUS> {
    public STATUS status;

    protected void setStatus(STATUS status) {
        this.status = status;
    }

    public STATUS getStatus() {
        return status;
    }

    protected ByteString toByteString(String str) {
        return Utils2.toByteString(str);
    }

    protected String fromByteString(ByteString bytes) {
        return Utils2.toUtf8String(bytes);
    }

    /**
     * ProtoMessager treats an IllegalStateException thrown here as a format error.
     */
    public abstract RESULT decode(byte[] response) throws IOException;
}
