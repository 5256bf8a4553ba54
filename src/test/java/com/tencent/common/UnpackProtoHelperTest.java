/*
 * Feeds UnpackProtoHelper.parseProto encoded replies and checks the ProtocolResult it returns and
 * whether the callback runs. A reply with result 0 reaches the callback decoded and gives
 * resultCode 0. A non-zero result keeps the server's code and error_msg and skips the callback. An
 * empty or undecodable payload gives -1.
 */
package com.tencent.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.tgp.network.ProtocolResult;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentRsp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reply reader of the chat-room and IM protocols: field 1 of a reply is its result code,
 * field 2 its error text, and only a result of 0 reaches the protocol's own parsing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnpackProtoHelperTest {

    @Test
    public void onlyASuccessfulReplyIsHandedOnAndFailuresKeepTheServersCodeAndText() {
        final List<AddCommentRsp> parsed = new ArrayList<>();
        // Collects each message that is handed on, so the list's size shows whether a failed reply
        // got through.
        UnpackProtoHelper.ParserCallback<AddCommentRsp, ProtocolResult> callback = (msg, result) -> parsed.add(msg);

        ProtocolResult ok = UnpackProtoHelper.parseProto(new AddCommentRsp.Builder().result(0).comment_id("c1")
                .build().toByteArray(), AddCommentRsp.class, ProtocolResult.class, callback);
        assertEquals(0, ok.resultCode);
        // The callback got the decoded reply, with its comment id.
        assertEquals("c1", parsed.get(0).comment_id);

        ProtocolResult refused = UnpackProtoHelper.parseProto(new AddCommentRsp.Builder().result(7).error_msg("busy")
                .build().toByteArray(), AddCommentRsp.class, ProtocolResult.class, callback);
        assertEquals(7, refused.resultCode);
        assertEquals("busy", refused.errorMessage);
        // The size is still one: the reply with result 7 never reached the callback.
        assertEquals(1, parsed.size());
    }

    @Test
    public void replyWithoutResultCodeCountsAsFailed() {
        // No bytes decode to a reply without field 1. The callback throws, so handing this reply
        // on would fail the test.
        ProtocolResult noCode = UnpackProtoHelper.parseProto(new byte[0], HelloRsp.class, ProtocolResult.class,
                (msg, result) -> { throw new AssertionError("handed on a reply without result"); });
        assertEquals(-1, noCode.resultCode);
        // No error text is set either.
        assertNull(noCode.errorMessage);

        // Bytes that do not decode, with a null callback, still give -1 and isSuccess false
        // instead of an exception.
        ProtocolResult broken = UnpackProtoHelper.parseProto(new byte[]{0x0F}, HelloRsp.class, ProtocolResult.class, null);
        assertEquals(-1, broken.resultCode);
        assertFalse(broken.isSuccess);
    }
}
