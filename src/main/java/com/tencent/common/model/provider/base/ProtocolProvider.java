/*
 * Provider backed by exactly one Protocol, which must be non-null. Its toString uses the
 * protocol's category and code in hex: category 16 and code 255 give ProtocolProvider_10_ff,
 * followed by the protocol's own text.
 */
package com.tencent.common.model.provider.base;

import com.tencent.common.model.protocol.Protocol;

/**
 * Protocol协议
 */
public class ProtocolProvider<Param, Content> extends BaseProvider<Param, Content> {

    private Protocol<Param, Content> protocol;

    public ProtocolProvider(Protocol<Param, Content> protocol) {
        if (protocol == null) {
            throw new IllegalArgumentException("protocol NULL");
        }
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return String.format("ProtocolProvider_%s_%s", Integer.toHexString(protocol.getCategory()), Integer.toHexString(protocol.getCode())) + protocol;
    }
}
