package com.tencent.wegame.comment.defaultimpl.proto;

import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.protocol.ProtocolResult;

/**
 * In this package, getCommand and getSubCommand together identify each call.
 */
public interface CommentProtocolInterface<Param, Result extends ProtocolResult> {
    Result parseResponse(byte[] buffer);

    int getCommand();

    void send(Param param, ProtocolCallback<Result> callback);

    byte[] encodeRequest(Param param);

    int getSubCommand();

}
