/*
 * Tests of the comment protocols' encoding and decoding, with no network. setUp installs a
 * transport class whose every method throws, so any test that reaches the transport fails at once.
 * Requests are encoded by the protocol and parsed back with Wire into the generated request
 * message, so their fields can be checked one by one. Replies are built with the message builders
 * and passed to parseResponse. The paging test uses two protocol instances to show that the cursor
 * from one reply feeds the next request.
 */
package com.tencent.wegame.comment.defaultimpl.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.squareup.wire.Wire;
import com.tencent.wegame.comment.model.CommentPageEntity;
import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.common.protocol.ProtocolCallback;
import com.tencent.wegame.common.protocol.ProtocolResult;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeRsp;

import java.util.Collections;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The comment server's protocols: what posting and paging send, and how the replies are read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommentProtocolsTest {

    /** The app's transport is set this way at start; this one is never asked to send. */
    public static class UnusedTransport implements CommentProtocolInterface<Object, ProtocolResult> {
        /**
         * Takes the protocol and keeps nothing of it.
         */
        public UnusedTransport(BaseCommentProtocol protocol) {
        }

        @Override
        public ProtocolResult parseResponse(byte[] buffer) {
            // Every method here throws UnsupportedOperationException, so any send or parse routed
            // through this transport fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public int getCommand() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void send(Object param, ProtocolCallback<ProtocolResult> callback) {
            throw new UnsupportedOperationException();
        }

        @Override
        public byte[] encodeRequest(Object param) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getSubCommand() {
            throw new UnsupportedOperationException();
        }
    }

    @Before
    public void setUp() {
        // The context holder is set before any protocol is built.
        ContextHolder.init(RuntimeEnvironment.getApplication());
        BaseCommentProtocol.setProtocolClass(UnusedTransport.class);
    }

    @Test
    public void requestCarriesTheCommentGameDataAndASpaceForAMissingUser() throws Exception {
        // The null second argument is the missing user that turns into the single-space op_uuid
        // checked below. The last argument is null as well.
        PostCommentProto.Param param = new PostCommentProto.Param(12, null, "dev", "topic-1", "好评 'ok'", null);
        // gameRegion is set after construction and comes out as game_data.area_id.
        param.gameRegion = 31;

        // The encoded bytes are decoded by a fresh Wire into AddCommentReq, so what is checked is
        // what would be sent.
        AddCommentReq req = new Wire().parseFrom(new PostCommentProto().encodeRequest(param), AddCommentReq.class);
        assertEquals(12, req.app_id.intValue());
        assertEquals(BaseCommentProtocol.clientTerminalType, req.client_type.intValue());
        // A single space, not null and not empty.
        assertEquals(" ", req.op_uuid);
        assertEquals("topic-1", req.topic_id);
        assertEquals("好评 'ok'", req.content.utf8());
        // Unset parts stay absent or zero: topic_data and user_ext_data are null, and uin is 0.
        assertNull(req.topic_data);
        assertEquals(31, req.game_data.area_id.intValue());
        assertEquals(0L, req.game_data.uin.longValue());
        assertNull(req.game_data.user_ext_data);
    }

    @Test
    public void replyGivesTheCommentIdAndServerTimeOnlyOnSuccess() {
        PostCommentProto proto = new PostCommentProto();
        PostCommentProto.Result ok = (PostCommentProto.Result) proto.parseResponse(new AddCommentRsp.Builder()
                .result(0).comment_id("c9").timestamp(1_600_000_000).build().toByteArray());
        assertEquals(0, ok.result);
        assertEquals("c9", ok.commentId);
        // The reply's seconds are scaled to milliseconds: 1_600_000_000 × 1000 =
        // 1_600_000_000_000.
        assertEquals(1_600_000_000_000L, ok.postTime);

        // Taking the clock first shows that a refused post takes its time locally and ignores the
        // reply's timestamp of 1.
        long before = System.currentTimeMillis();
        PostCommentProto.Result refused = (PostCommentProto.Result) proto.parseResponse(new AddCommentRsp.Builder()
                .result(5).error_msg("busy").comment_id("ignored").timestamp(1).build().toByteArray());
        assertEquals(5, refused.result);
        assertEquals("busy", refused.errMsg);
        // On a non-zero result the comment id is dropped, although the reply carries "ignored".
        assertNull(refused.commentId);
        assertTrue(refused.postTime >= before);

        // 0x0F is 15, which is field 15 >> 3 = 1 with wire type 15 & 7 = 7. Protobuf defines no
        // type 7, so parsing fails.
        PostCommentProto.Result broken = (PostCommentProto.Result) proto.parseResponse(new byte[]{0x0F}); // a field of no wire type
        // A parse failure is reported as the server-fail code and message rather than thrown.
        assertEquals(ProtocolResult.RESULT_CODE_SERVERFAIL, broken.result);
        assertEquals(ProtocolResult.ERROR_MSG__SERVERFAIL, broken.errMsg);
    }

    @Test
    public void newestListAsksForEachPageFromTheCursorThePreviousPageReturned() throws Exception {
        // No other test here uses this topic string.
        String topic = "topic-newest-paging";
        CommentByNewestProto firstPage = new CommentByNewestProto();
        GetMainCommentListTimeReq req1 = new Wire().parseFrom(
                firstPage.encodeRequest(new CommentParentProto.Param(12, "u1", "dev", topic, 0, 20)),
                GetMainCommentListTimeReq.class);
        // Page 0 starts at 0 with an empty start_time and asks for 20 comments.
        assertEquals(0, req1.start.intValue());
        assertEquals("", req1.start_time);
        assertEquals(20, req1.num.intValue());

        // (pages here carry no comments: the first commit's GetMainCommentListTimeRsp lacks the
        // messageType of its repeated CommentItem field, so Wire cannot decode a non-empty list)
        CommentPageEntity page = firstPage.parseResponse(new GetMainCommentListTimeRsp.Builder().result(0)
                .topic_id(topic).next_start(20).start_time("1599999000").total_num(45)
                .time_comment_list(Collections.<CommentItem>emptyList()).build().toByteArray());
        assertEquals(0, page.result);
        // next_start 20 in the reply, out of a total of 45, makes the entity report a further
        // page.
        assertTrue(page.isHasNextPage());
        assertEquals(45, page.getTotalCount());

        // A new instance is used for page 1. Its request still carries the first reply's
        // next_start and start_time, so the cursor outlives the instance that read it.
        CommentByNewestProto secondPage = new CommentByNewestProto();
        GetMainCommentListTimeReq req2 = new Wire().parseFrom(
                secondPage.encodeRequest(new CommentParentProto.Param(12, "u1", "dev", topic, 1, 20)),
                GetMainCommentListTimeReq.class);
        assertEquals(20, req2.start.intValue());
        assertEquals("1599999000", req2.start_time);
        // This reply has next_start 0, the same total and no start_time, and the list then reports
        // no further page.
        CommentPageEntity last = secondPage.parseResponse(new GetMainCommentListTimeRsp.Builder().result(0).topic_id(topic)
                .next_start(0).total_num(45).time_comment_list(Collections.<CommentItem>emptyList()).build().toByteArray());
        assertFalse(last.isHasNextPage());
    }
}
