/*
 * Database-pool cache adapter tied to one non-null Protocol. Its toString joins the protocol's hex
 * category, hex code and class simple name: category 3, code 26 and class FooProtocol give
 * ProtocolCacheAdapter_3_1a_FooProtocol.
 */
package com.tencent.common.model.provider.cache;

import com.tencent.common.model.protocol.Protocol;

/**
 * 通过协议程控制缓存的读写
 */

public class ProtocolCacheAdapter<Param,Content> extends BaseDbPoolCacheAdapter<Param, Content> {

    private Protocol<Param, Content> protocol;

    public ProtocolCacheAdapter(Protocol<Param, Content> protocol) {
        if (protocol == null) {
            throw new IllegalArgumentException("Null protocol !");
        }
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        return String.format("ProtocolCacheAdapter_%s_%s_%s", Integer.toHexString(protocol.getCategory()), Integer.toHexString(protocol.getCode()), protocol.getClass().getSimpleName());
    }
}
