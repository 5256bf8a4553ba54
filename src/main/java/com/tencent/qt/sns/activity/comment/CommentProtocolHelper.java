/*
 * Adapts a BaseCommentProtocol to the BaseProtocolForComment transport: command ids, request
 * encoding and response decoding come from the wrapped protocol, while send goes through the
 * inherited request path with logging before packing and after unpacking.
 */
package com.tencent.qt.sns.activity.comment;

import com.tencent.qt.base.net.Message;
import com.tencent.wegame.comment.defaultimpl.proto.BaseCommentProtocol;
import com.tencent.wegame.comment.defaultimpl.proto.CommentProtocolInterface;
import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.protocol.ProtocolResult;

public class CommentProtocolHelper<Param, Result extends ProtocolResult> extends BaseProtocolForComment<Param, Result> implements CommentProtocolInterface<Param, Result> {

    private BaseCommentProtocol<Param, Result> protocol;

    /**
     * Takes a raw BaseCommentProtocol and stores it unchecked in the typed field, so its param and
     * result types must match this helper's.
     */
    public CommentProtocolHelper(BaseCommentProtocol createProtocol) {
        protocol = createProtocol;
    }

    @Override
    public int getCommand() {
        return protocol.getCommand();
    }

    @Override
    public int getSubCommand() {
        return protocol.getSubCommand();
    }

    @Override
    public byte[] encodeRequest(Param param) {
        return protocol.encodeRequest(param);
    }

    @Override
    public Result parseResponse(byte[] payload) {
        return protocol.parseResponse(payload);
    }

    @Override
    public void send(Param param, ProtocolCallback<Result> callback) {
        logInfo(String.format("[pack] param = %s", param));
        // Sending uses the inherited request method, not the wrapped protocol.
        request(param, callback);
    }

    @Override
    protected byte[] packRequest(Param param) {
        // Request bytes are the wrapped protocol's encodeRequest output.
        return encodeRequest(param);
    }

    @Override
    protected Result parseResult(Param param, Message rsp) {
        // Only the response payload is decoded; the param is not used.
        Result result = parseResponse(rsp.payload);
        logInfo(String.format("[unpack] %s(%s). result = %s", result.result, result.errMsg, result));
        return result;
    }
}
