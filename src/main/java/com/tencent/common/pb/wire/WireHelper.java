package com.tencent.common.pb.wire;

import com.squareup.wire.Wire;

/**
 * The app's shared {@link Wire} for parsing protocol messages: the one of
 * {@link com.tencent.wegame.common.protocol.WireHelper}, under the names the app uses.
 */
public class WireHelper extends com.tencent.wegame.common.protocol.WireHelper {

    public static Wire getDefaultWire() {
        return wire();
    }

    public static Wire getWire() {
        return wire();
    }
}
