/*
 * Tests the shared NetworkEngine over real loopback sockets, using two kinds of server. For the
 * app-level jobs, BackendStandIn answers each request from a ReplySource keyed
 * "tcp/<command>_<subcmd>.bin" and records what it received. For the engine's own rules,
 * FrameServer accepts one connection and lets the test read requests and write replies or pushes
 * frame by frame. The engine finds its server through the host and port system properties, which
 * setUp and the server helpers set and tearDown clears. Handlers run on the main looper, so every
 * wait goes through await, which pumps it.
 */
package com.tencent.qt.base.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.common.notification.Subscriber;
import com.tencent.qt.base.notification.NotificationCenter;
import com.qt.qq.chatroommgrsvr.JoinChatRoomReq;
import com.qt.qq.chatroommgrsvr.JoinChatRoomRsp;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_cmd_types;
import com.qt.qq.chatroommgrsvr.chatroommgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.cf.cfdataproxy.MemberInfoItem;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListReq;
import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryCFTeamMemberListRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.base.protocol.cf.first_here.GetUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.SetUsageStepReq;
import com.tencent.qt.base.protocol.cf.first_here.SetUsageStepRsp;
import com.tencent.qt.base.protocol.cf.first_here.UsageStep;
import com.tencent.qt.base.protocol.cf.first_here.first_here_cmd_types;
import com.tencent.qt.base.protocol.cf.first_here.first_here_subcmd_types;
import com.tencent.qt.base.protocol.chat.BusinessType;
import com.tencent.qt.base.protocol.chat.ExpressMsg;
import com.tencent.qt.base.protocol.member.SEARCH_TYPE;
import com.tencent.qt.base.protocol.member.SearchUserInfo;
import com.tencent.qt.base.protocol.member.SearchUserInfoReq;
import com.tencent.qt.base.protocol.member.SearchUserInfoRsp;
import com.tencent.qt.base.protocol.member.UserProfileInfoBase;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.base.protocol.serviceproxy.HelloReq;
import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.qt.base.protocol.serviceproxy.PushNotify;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;
import com.tencent.qt.sns.ChannelEventDispatcher;
import com.tencent.qt.sns.activity.cfteam.TeamInfoManager;
import com.tencent.qt.sns.activity.comment.CommentProtocolHelper;
import com.tencent.qt.sns.activity.cfteam.TeamMemberInfo;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.base.push.NetworkDidConnectEvent;
import com.tencent.qt.sns.broadcast.BroadcastCenter;
import com.tencent.qt.sns.chatroom.protocol.ChatRoomParam;
import com.tencent.qt.sns.chatroom.protocol.JoinChatRoomProtocol;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.profile.MissionProfile;
import com.tencent.qt.sns.profile.MissionProfile2;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;
import com.tencent.tgp.network.ProtocolSenderManager;
import com.tencent.wegame.comment.defaultimpl.proto.BaseCommentProtocol;
import com.tencent.wegame.comment.defaultimpl.proto.PostCommentProto;
import com.tencent.wegame.common.context.ContextHolder;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;
import com.tencent.qt.sns.login.loginservice.ProxyHelper;
import com.tencent.qt.sns.profile.SearchAccountProfile;
import com.squareup.wire.Wire;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The protocol engine against servers on 127.0.0.1: the jobs that go through it (user search,
 * mission steps, team member pages, chat-room join, comment post, service-proxy hello, server
 * pushes, the network-up event),
 * and its own rules: replies matched by sequence, pushes to the matching broadcast handlers,
 * timeouts, and channel loss and connect failure reported.
 * Each test uses its own channel type, since the engine keeps its channels for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkEngineTest {

    /**
     * Upper bound of every wait here: await and FrameServer.take both give up after 10000 ms, so a
     * lost reply fails the test instead of hanging the run.
     */
    private static final long WAIT_MS = 10000;

    /**
     * The process-wide engine from shareEngine; its state outlives a single test, hence the
     * clean-up in both setUp and tearDown.
     */
    private NetworkEngine engine;
    /**
     * Everything a test started listening, closed in tearDown; a BackendStandIn is added as a
     * method reference to its stop.
     */
    private final List<Closeable> servers = new ArrayList<>();
    /**
     * Broadcast handlers a test added to the engine, removed in tearDown so a later test's
     * messages do not reach an earlier test's recorders.
     */
    private final List<BroadcastHandler> handlers = new ArrayList<>();

    @Before
    public void setUp() {
        // Called before each test on the shared engine. The second argument, 15, is the client
        // type that the search test later finds on the message the backend received.
        NetworkEngine.init(RuntimeEnvironment.getApplication(), 15, 1234);
        engine = NetworkEngine.shareEngine();
        engine.onLogout(); // no channel stays with a server of an earlier test
        // Every channel is pointed at loopback; the port property is set later, by whichever
        // server helper the test calls.
        System.setProperty(NetworkEngine.HOST_PROPERTY, "127.0.0.1");
    }

    @After
    public void tearDown() throws IOException {
        // Channels are dropped while the servers are still up. Then the connect listener and
        // broadcast handlers are cleared and the servers closed, and clearing both properties last
        // leaves the next test no host or port from this one.
        engine.onLogout();
        engine.setOnChannelConnectedListener(null);
        for (BroadcastHandler handler : handlers) {
            engine.removeBroadcastHandler(handler);
        }
        for (Closeable server : servers) {
            server.close();
        }
        System.clearProperty(NetworkEngine.HOST_PROPERTY);
        System.clearProperty(NetworkEngine.PORT_PROPERTY);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void userSearchSendsTheIdAndReportsOnlySearchableUsers() throws Exception {
        // Three users whose can_be_searched values are 0, 1 and 2; the expected result keeps the
        // first and third, leaving out the one with 1.
        SearchUserInfoRsp reply = new SearchUserInfoRsp.Builder().result(0).user_info_list(Arrays.asList(
                searchable("uuid-open", 0), searchable("uuid-hidden", 1), searchable("uuid-friends", 2))).build();
        int command = profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue();
        int subcmd = profilesvr_game_cycle_subcmd_types.SUBCMD_SEARCH_USER_PROFILE.getValue();
        // The backend answers any request with this command and subcmd with these bytes; the key
        // is built from the enum values.
        BackendStandIn backend = backend(Collections.singletonMap("tcp/" + command + "_" + subcmd + ".bin",
                reply.toByteArray()));

        // The listener fills this list on the main looper, and await checks it after each pass.
        final List<List<String>> results = new ArrayList<>();
        SearchAccountProfile profile = new SearchAccountProfile();
        profile.setListener(new SearchAccountProfile.OnSearchProfileListener() {
            @Override
            public void onSearchResult(int resultCode, List<String> uuids) {
                assertEquals(0, resultCode);
                results.add(uuids);
            }

            @Override
            public void onSearchTimeout() {
                fail("search timed out");
            }
        });
        // The call must return a positive value; the result arrives later through the listener,
        // not from this call.
        assertTrue(profile.searchUserId(12345L) > 0);

        await("search result", () -> !results.isEmpty());
        assertEquals(Arrays.asList("uuid-open", "uuid-friends"), results.get(0));
        // The first recorded search request; its client type is the 15 given to NetworkEngine.init
        // in setUp.
        Message sent = sent(backend, command, subcmd).get(0);
        assertEquals(15, sent.clientType);
        SearchUserInfoReq req = new Wire().parseFrom(sent.payload, SearchUserInfoReq.class);
        // The numeric id 12345 goes out as its decimal text in key_value, with the user-id search
        // type.
        assertEquals("12345", req.key_value.utf8());
        assertEquals(SEARCH_TYPE.SEARCH_USER_ID.getValue(), req.search_type.intValue());
    }

    @Test
    public void missionAdvanceRaisesTheStoredStepOneRequestAtATimeUpToTheTarget() throws Exception {
        int command = first_here_cmd_types.CMD_FIRST_HERE.getValue();
        Map<String, byte[]> replies = new HashMap<>();
        // The server state read first: mission 9 at finish_step 2 of total_step 4.
        replies.put("tcp/" + command + "_" + first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue() + ".bin",
                new GetUsageStepRsp.Builder().result(0).step(new UsageStep.Builder().finish_step(2).missionid(9)
                        .total_step(4).build()).build().toByteArray());
        // Every set-step request gets this same reply; its total_gold_num 50 and cdkey K show up
        // on the returned mission.
        replies.put("tcp/" + command + "_" + first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue() + ".bin",
                new SetUsageStepRsp.Builder().result(0).add_gold_num(10).total_gold_num(50).cdkey("K")
                        .build().toByteArray());
        BackendStandIn backend = backend(replies);
        // The wanted state: task 9 at step 5 of 6.
        Mission target = new Mission();
        target.taskId = 9;
        target.finishedStep = 5;
        target.totalStep = 6;
        final List<Object> results = new ArrayList<>();

        // Area id 3. Going from the stored step 2 to the target 5, the expected requests are steps
        // 3, 4 and 5, in that order, one per request.
        new MissionProfile().advanceUsageStep("u1", target, 3, (result, reason, data) -> {
            results.add(result);
            results.add(data);
        });

        await("mission advanced", () -> !results.isEmpty());
        assertEquals(MissionProfile.Result.SUCCESS, results.get(0));
        Mission done = (Mission) results.get(1);
        assertEquals(5, done.finishedStep);
        // endTime is expected to hold the reply's total_gold_num, 50.
        assertEquals(50, done.endTime);
        assertEquals("K", done.cdKey);
        List<Integer> stepsSent = new ArrayList<>();
        for (Message sent : sent(backend, command, first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue())) {
            SetUsageStepReq req = new Wire().parseFrom(sent.payload, SetUsageStepReq.class);
            assertEquals(3, req.areaid.intValue());
            // Every request carries the target's total of 6 rather than the stored 4.
            assertEquals(6, req.step.total_step.intValue());
            stepsSent.add(req.step.finish_step);
        }
        assertEquals(Arrays.asList(3, 4, 5), stepsSent);
    }

    @Test
    public void missionStepsAdvanceWritesEveryStepUpToTheTarget() throws Exception {
        int command = first_here_cmd_types.CMD_FIRST_HERE.getValue();
        Map<String, byte[]> replies = new HashMap<>();
        replies.put("tcp/" + command + "_" + first_here_subcmd_types.SUBCMD_GET_USAGE_STEP.getValue() + ".bin",
                new GetUsageStepRsp.Builder().result(0).step(new UsageStep.Builder().finish_step(2).missionid(9)
                        .total_step(6).build()).build().toByteArray());
        replies.put("tcp/" + command + "_" + first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue() + ".bin",
                new SetUsageStepRsp.Builder().result(0).build().toByteArray());
        BackendStandIn backend = backend(replies);
        Mission source = new Mission();
        source.taskId = 9;
        source.finishedStep = 5;
        source.totalStep = 6;
        final List<Object> results = new ArrayList<>();

        // The same walk through MissionProfile2: stored step 2, target 5 and area 3, so again
        // steps 3, 4 and 5. Its replies carry no gold or key, so only the outcome and the steps
        // sent are checked.
        new MissionProfile2().advanceSteps("u1", source, 3, (result, reason, data) -> results.add(result));

        await("mission advanced", () -> !results.isEmpty());
        assertEquals(MissionProfile2.Result.SUCCESS, results.get(0));
        List<Integer> stepsSent = new ArrayList<>();
        for (Message sent : sent(backend, command, first_here_subcmd_types.SUBCMD_SET_USAGE_STEP.getValue())) {
            stepsSent.add(new Wire().parseFrom(sent.payload, SetUsageStepReq.class).step.finish_step);
        }
        assertEquals(Arrays.asList(3, 4, 5), stepsSent);
    }

    @Test
    public void teamMemberListPagesOnFromTheLastPageAndStartsOverAfterTheEnd() throws Exception {
        String key = "tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_"
                + cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue() + ".bin";
        // Replies are taken in turn: flag 1 with members a and b, then flag 2 with c, then flag 2
        // with nobody; the last one also answers any later request.
        BackendStandIn backend = backend(inTurn(key, memberPage(1, "a", "b"), memberPage(2, "c"), memberPage(2)));
        TeamInfoManager teams = TeamInfoManager.getInstance();
        final List<String> pages = new ArrayList<>();
        // TeamInfoManager is a single shared instance, so the listener is removed in the finally
        // below even when an await fails.
        teams.setTeamMemberListener(new TeamInfoManager.OnTeamMemberListener() {
            @Override
            public void onMemberSummary(int result, com.tencent.qt.sns.activity.cfteam.TeamStructure structure) {
            }

            @Override
            public void onMemberList(int result, List<TeamMemberInfo> list, boolean isEnd, boolean hasMore) {
                List<String> names = new ArrayList<>();
                for (TeamMemberInfo member : list) {
                    names.add(member.nickname);
                }
                pages.add(result + " " + names + " end=" + isEnd + " more=" + hasMore);
            }
        });
        try {
            // One query per pass, the first with reset true and the next two with reset false;
            // each pass waits for its own page before the next query goes out.
            for (boolean reset : new boolean[]{true, false, false}) {
                // Captured per pass, so the await waits for exactly one more page.
                int before = pages.size();
                teams.queryMemberList("u1", 7, 31, 2, reset);
                await("member page", () -> pages.size() > before);
            }
        } finally {
            teams.setTeamMemberListener(null);
        }

        // Flag 1 reads as not at the end and flag 2 as the end; more turns false only with the
        // empty page.
        assertEquals(Arrays.asList("0 [a, b] end=false more=true", "0 [c] end=true more=true",
                "0 [] end=true more=false"), pages);
        List<Integer> starts = new ArrayList<>();
        for (Message sent : sent(backend, cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue(),
                cf_data_proxy_subcmd.SUBCMD_QUERY_CF_USER_TEAMMEMBERLIST.getValue())) {
            QueryCFTeamMemberListReq req = new Wire().parseFrom(sent.payload, QueryCFTeamMemberListReq.class);
            starts.add(req.start_idx);
            assertEquals(7, req.clankey.intValue());
        }
        // Traced: the first query starts at 1 and gets two members, so the second starts at 3. The
        // second page was the end, so the third starts over at 1 although reset is false. Every
        // request carries clan key 7.
        assertEquals(Arrays.asList(1, 3, 1), starts);
    }

    @Test
    public void chatRoomJoinGoesOutThroughTheAppsSenderAndReportsTheServersRefusal() throws Exception {
        String key = "tcp/" + chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue() + "_"
                + chatroommgrsvr_subcmd_types.SUBCMD_JOIN_CHAT_ROOM_CF.getValue() + ".bin";
        // The first join is answered with result 0; the second, and any after it, with 5 and
        // err_msg "room full".
        BackendStandIn backend = backend(inTurn(key, new JoinChatRoomRsp.Builder().result(0).build().toByteArray(),
                new JoinChatRoomRsp.Builder().result(5).err_msg(ByteString.encodeUtf8("room full")).build().toByteArray()));
        // Makes the app's own ProtocolSender the one that ProtocolSenderManager hands out before
        // the join is requested.
        ProtocolSenderManager.getInstance().setSender(com.tencent.qt.sns.network.ProtocolSender.getInstance());
        final List<String> outcomes = new ArrayList<>();
        ProtocolCallback<ProtocolResult> callback = new ProtocolCallback<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                outcomes.add("ok " + result.resultCode);
            }

            @Override
            public void onFailure(int code, String msg) {
                outcomes.add("failed " + code + " " + msg);
            }
        };
        // The join request below is checked for the room id, the user id and the openid taken from
        // these arguments.
        ChatRoomParam param = new ChatRoomParam(ByteString.encodeUtf8("biz"), 3, ByteString.encodeUtf8("room-7"), 15,
                "openid-1", "uuid-1");

        // The second join goes out only after the first outcome, so the replies taken in turn line
        // up with the requests.
        new JoinChatRoomProtocol().request(param, callback, false);
        await("join accepted", () -> outcomes.size() == 1);
        new JoinChatRoomProtocol().request(param, callback, false);
        await("join refused", () -> outcomes.size() == 2);

        // Result 0 reaches onSuccess; the refusal reaches onFailure with the server's code 5 and
        // its err_msg text.
        assertEquals(Arrays.asList("ok 0", "failed 5 room full"), outcomes);
        JoinChatRoomReq req = new Wire().parseFrom(sent(backend, chatroommgrsvr_cmd_types.CMD_CHAT_ROOM_MGR_SVR.getValue(),
                chatroommgrsvr_subcmd_types.SUBCMD_JOIN_CHAT_ROOM_CF.getValue()).get(0).payload, JoinChatRoomReq.class);
        // The room id bytes are carried over from ChatRoomParam, the uuid becomes user_id, and the
        // openid is kept as openid.
        assertEquals("room-7", req.chat_room_id.utf8());
        assertEquals("uuid-1", req.user_id);
        assertEquals("openid-1", req.openid);
    }

    @Test
    public void postedCommentGoesThroughTheAppsCommentTransportAndComesBackWithItsId() throws Exception {
        String key = "tcp/" + commentsvr_cmd.CMD_COMMENT_SVR.getValue() + "_"
                + commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue() + ".bin";
        // The reply's timestamp is in seconds: 1_600_000_000.
        BackendStandIn backend = backend(Collections.singletonMap(key, new AddCommentRsp.Builder().result(0)
                .comment_id("c42").timestamp(1_600_000_000).build().toByteArray()));
        ContextHolder.init(RuntimeEnvironment.getApplication());
        BaseCommentProtocol.setProtocolClass(CommentProtocolHelper.class); // as the app's comment set-up does
        // As in the chat-room test, the app's ProtocolSender is installed before anything is sent.
        ProtocolSenderManager.getInstance().setSender(com.tencent.qt.sns.network.ProtocolSender.getInstance());
        final List<PostCommentProto.Result> posted = new ArrayList<>();

        // Of these arguments only the topic id and the text are checked below, in the request the
        // backend received.
        new PostCommentProto().send(new PostCommentProto.Param(12, "uuid-1", "dev", "topic-9", "nice", null),
                new com.tencent.wegame.common.protocol.ProtocolCallback<PostCommentProto.Result>() {
                    @Override
                    public void onSuccess(PostCommentProto.Result result) {
                        posted.add(result);
                    }

                    @Override
                    public void onFail(int result, String errMsg) {
                        fail("post failed: " + result + " " + errMsg);
                    }
                });

        await("comment posted", () -> !posted.isEmpty());
        assertEquals("c42", posted.get(0).commentId);
        // postTime is the reply's seconds times 1000: 1_600_000_000 s gives 1_600_000_000_000 ms.
        assertEquals(1_600_000_000_000L, posted.get(0).postTime);
        AddCommentReq req = new Wire().parseFrom(sent(backend, commentsvr_cmd.CMD_COMMENT_SVR.getValue(),
                commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue()).get(0).payload, AddCommentReq.class);
        assertEquals("topic-9", req.topic_id);
        // content travels as bytes, so it is compared through its UTF-8 text.
        assertEquals("nice", req.content.utf8());
    }

    @Test
    public void helloRefusedByTheServiceProxyClosesItsChannel() throws Exception {
        String key = "tcp/" + serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue() + "_"
                + serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue() + ".bin";
        // The hello is answered with result 1, which the test expects to end with the channel
        // being closed.
        BackendStandIn backend = backend(Collections.singletonMap(key, new HelloRsp.Builder().result(1).build().toByteArray()));
        ProxyHelper helper = new ProxyHelper();
        // The channel type the hello uses; the listener ignores events of other channel types.
        final int channel = helper.getConnectType();
        final List<String> events = new ArrayList<>();
        engine.setOnChannelConnectedListener(new NetworkEngine.onChannelConnectedListener() {
            @Override
            public void onChannelConnected(int type) {
                if (type == channel) {
                    events.add("connected");
                }
            }

            @Override
            public void onChannelDisConnected(int type) {
                if (type == channel && !events.isEmpty()) { // not the close of an earlier test's connection
                    events.add("lost");
                }
            }
        });
        // The helper is installed before startHello, which then sends the hello over the helper's
        // channel.
        engine.setHelloHelper(helper);
        engine.startHello();

        await("hello channel closed", () -> events.contains("lost"));
        // Exactly connected, then lost: the channel opened, the refusal closed it, and nothing
        // else happened on it.
        assertEquals(Arrays.asList("connected", "lost"), events);
        HelloReq hello = new Wire().parseFrom(sent(backend, serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
                serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO.getValue()).get(0).payload, HelloReq.class);
        // cur_time is in seconds since the epoch and must be within a minute of this test's clock.
        assertTrue(Math.abs(hello.cur_time - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void servicePushReachesTheListenersOfEachMessagesBusinessType() throws Exception {
        // A raw server, so the test writes the push frame itself.
        FrameServer server = frameServer();
        final List<String> got = new ArrayList<>();
        // Records each dispatched message as type:content.
        BroadcastCenter.BroadcastListener listener = (type, packet) ->
                got.add(type + ":" + new String(packet, StandardCharsets.UTF_8));
        BroadcastCenter center = BroadcastCenter.getInstance();
        // types no screen listens to: a screen's listener that throws ends the dispatch of a push
        center.addListener(16, listener);
        center.addListener(10, listener);
        try {
            // Any request on channel 107 makes the engine open a connection. take() returns once
            // that request has arrived, which also means the server has a client to push to.
            engine.sendRequest(107, 0x11, 1, null, null, null, new RecordingHandler(), 5000);
            server.take();
            // Three express messages in one push; no listener here is added for the middle one's
            // type, and its text must not appear.
            PushNotify push = new PushNotify.Builder().body(Arrays.asList(
                    express(BusinessType.BUSINESS_TYPE_CF_APP_LEVEL_UPGRADE_MSG_NOTIFY, "level"),
                    express(BusinessType.BUSINESS_TYPE_RECEIVED_NOTIFY, "not dispatched"),
                    express(BusinessType.BUSINESS_TYPE_SNS_MSGBOX_NOTIFY, "box"))).build();
            // The push is framed with sequence 0 and result 0, the fourth and last arguments of
            // createMessage, as the reply test reads them back.
            server.send(Message.createMessage(serviceproxy_cmd_types.CMD_SERVICEPROXY.getValue(),
                    serviceproxy_subcmd.SUBCMD_SERVICEPROXY_PUSH.getValue(), 0, 0, push.toByteArray(), null, null, 0));

            // Waits for at least two, then demands exactly these two, so a third dispatched
            // message would fail the next line.
            await("pushed messages", () -> got.size() >= 2);
            // Dispatch follows the order of the push body: the level-upgrade message under 16,
            // then the message-box one under 10.
            assertEquals(Arrays.asList("16:level", "10:box"), got);
        } finally {
            center.removeListener(16, listener);
            center.removeListener(10, listener);
        }
    }

    @Test
    public void connectingTheMainChannelTellsTheAppTheNetworkIsUp() throws Exception {
        // Started only so the connect has a listening port; the test writes nothing to it.
        frameServer();
        engine.setVerifyHelper(null);
        ChannelEventDispatcher dispatcher = new ChannelEventDispatcher();
        // Listed so that tearDown removes the dispatcher from the shared engine.
        handlers.add(dispatcher);
        engine.addBroadcastHandler(dispatcher);
        final List<NetworkDidConnectEvent> events = new ArrayList<>();
        Subscriber<NetworkDidConnectEvent> subscriber = events::add;
        // The event is expected through NotificationCenter; the subscriber is removed in the
        // finally whatever the outcome.
        NotificationCenter.getInstance().subscribe(NetworkDidConnectEvent.class, subscriber);
        try {
            // The connect is asked for directly, with no request sent.
            engine.connect();
            await("network connected event", () -> !events.isEmpty());
        } finally {
            NotificationCenter.getInstance().unsubscribe(NetworkDidConnectEvent.class, subscriber);
        }
    }

    // ------------------------------------------------------------------ engine rules

    @Test
    public void repliesReachTheirOwnRequestWhateverTheirOrder() throws Exception {
        FrameServer server = frameServer();
        RecordingHandler first = new RecordingHandler();
        RecordingHandler second = new RecordingHandler();
        // Arguments: channel type 101, command 0x10, subcmd 1 or 2, a one-byte payload, the
        // handler and a 5000 ms timeout. The return value is the request's sequence.
        int seq1 = engine.sendRequest(101, 0x10, 1, new byte[]{1}, null, null, first, 5000);
        int seq2 = engine.sendRequest(101, 0x10, 2, new byte[]{2}, null, null, second, 5000);
        // The sequences are positive and differ, and the replies are matched by them.
        assertTrue(seq1 > 0 && seq2 > 0 && seq1 != seq2);

        // The requests arrive in send order, each with its own sequence and payload.
        Message got1 = server.take();
        Message got2 = server.take();
        assertEquals(seq1, got1.sequenceNumber);
        assertArrayEquals(new byte[]{1}, got1.payload);
        assertEquals(seq2, got2.sequenceNumber);
        // The replies go back in reverse order, the second request's first. The last argument, 3,
        // is the result the first handler must see.
        server.send(Message.createMessage(0x10, 2, 15, seq2, new byte[]{22}, null, null, 0));
        server.send(Message.createMessage(0x10, 1, 15, seq1, new byte[]{11}, null, null, 3));

        await("both replies", () -> first.replies.size() == 1 && second.replies.size() == 1);
        assertArrayEquals(new byte[]{11}, first.replies.get(0).payload);
        assertEquals(3, first.replies.get(0).result);
        assertArrayEquals(new byte[]{22}, second.replies.get(0).payload);
        // No timeout fired, since both replies came within the 5000 ms.
        assertEquals(0, first.timeouts + second.timeouts);
    }

    @Test
    public void pushGoesOnlyToBroadcastHandlersThatMatchIt() throws Exception {
        FrameServer server = frameServer();
        RecordingBroadcast wanted = broadcastHandler(0x55, 7);
        RecordingBroadcast other = broadcastHandler(0x55, 8);
        RecordingHandler handler = new RecordingHandler();
        // Opens channel 102 to the server; the request itself is never answered.
        engine.sendRequest(102, 0x55, 1, null, null, null, handler, 5000);
        server.take();

        // Sequence 0 matches no request, so the frame goes to the handler registered for 0x55 and
        // 7.
        server.send(Message.createMessage(0x55, 7, 0, 0, new byte[]{7}, null, null, 0));
        server.send(Message.createMessage(0x55, 8, 0, 999999, new byte[]{8}, null, null, 0)); // no such request

        await("pushes", () -> wanted.received.size() == 1 && other.received.size() == 1);
        assertArrayEquals(new byte[]{7}, wanted.received.get(0).payload);
        assertArrayEquals(new byte[]{8}, other.received.get(0).payload);
        // Neither push reached the request's handler, whose match answers false.
        assertTrue(handler.replies.isEmpty());
    }

    @Test
    public void unansweredRequestTimesOutOnceAndALateReplyIsNotHandedToIt() throws Exception {
        FrameServer server = frameServer();
        RecordingHandler handler = new RecordingHandler();
        RecordingBroadcast late = broadcastHandler(0x66, 1);
        // A 300 ms timeout, while the server holds back its reply.
        int seq = engine.sendRequest(103, 0x66, 1, null, null, null, handler, 300);
        server.take();

        await("timeout", () -> handler.timeouts == 1);
        // The late reply carries the sequence of the request that already timed out.
        server.send(Message.createMessage(0x66, 1, 0, seq, new byte[]{1}, null, null, 0));
        // With no request left waiting on that sequence, the frame goes to the broadcast handler
        // for 0x66 and 1.
        await("late reply delivered as push", () -> late.received.size() == 1);
        assertTrue(handler.replies.isEmpty());
        // The timeout fired once; the late reply neither fired it again nor reached the handler.
        assertEquals(1, handler.timeouts);
    }

    @Test
    public void serverClosingTheConnectionIsReportedAsChannelLost() throws Exception {
        FrameServer server = frameServer();
        // Listens for the engine's own channel-disconnected broadcast.
        RecordingBroadcast events = broadcastHandler(ChannelBroadcast.COMMAND, ChannelBroadcast.SUBCMD_DISCONNECTED);
        engine.sendRequest(104, 0x77, 1, null, null, null, new RecordingHandler(), 5000);
        server.take();

        // The server closes its side of the connection that the request opened.
        server.dropClient();
        // Other channels may report too, so the test looks for an event naming channel type 104.
        await("channel lost", () -> events.received.stream()
                .anyMatch(m -> ((ChannelBroadcast) m).getChannelType() == 104));
    }

    @Test
    public void connectFailureIsBroadcastAndTheRequestTimesOut() throws Exception {
        int closedPort;
        // Binds a free loopback port and lets try-with-resources close it, leaving a port that
        // nothing listens on.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = probe.getLocalPort();
        }
        System.setProperty(NetworkEngine.PORT_PROPERTY, String.valueOf(closedPort));
        RecordingBroadcast events = broadcastHandler(ChannelBroadcast.COMMAND, ChannelBroadcast.SUBCMD_CONNECT_FAILED);
        RecordingHandler handler = new RecordingHandler();
        // The request still gets a positive sequence, even though its connection cannot be made.
        assertTrue(engine.sendRequest(105, 0x88, 1, null, null, null, handler, 1000) > 0);

        // Both must happen: the connect-failed broadcast and one timeout after 1000 ms.
        await("connect failure and timeout", () -> handler.timeouts == 1 && !events.received.isEmpty());
        // The first failure reported names channel type 105.
        assertEquals(105, ((ChannelBroadcast) events.received.get(0)).getChannelType());
    }

    @Test
    public void requestOnAChannelWithoutHostIsNotSent() {
        // With the host property cleared the channel has no host, and sendRequest returns -1
        // instead of a sequence.
        System.clearProperty(NetworkEngine.HOST_PROPERTY);
        RecordingHandler handler = new RecordingHandler();
        assertEquals(-1, engine.sendRequest(106, 0x99, 1, null, null, null, handler, 300));
    }

    // ------------------------------------------------------------------ helpers

    private static ByteString express(BusinessType type, String content) {
        // Encodes one ExpressMsg and wraps the bytes as one element of PushNotify.body.
        return ByteString.of(new ExpressMsg.Builder().business_type(type.getValue())
                .content(ByteString.encodeUtf8(content)).build().toByteArray());
    }

    private static SearchUserInfo searchable(String uuid, int canBeSearched) {
        // A search hit holding only a uuid and its can_be_searched value.
        return new SearchUserInfo.Builder().base_user_profile(new UserProfileInfoBase.Builder()
                .uuid(ByteString.encodeUtf8(uuid)).can_be_searched(canBeSearched).build()).build();
    }

    /**
     * One member page: every member has usn 1 and the given nickname, and posFlag goes into
     * item_pos_flag.
     */
    private static byte[] memberPage(int posFlag, String... nicks) {
        List<MemberInfoItem> items = new ArrayList<>();
        for (String nick : nicks) {
            items.add(new MemberInfoItem.Builder().usn(1L).nick(ByteString.encodeUtf8(nick)).build());
        }
        return new QueryCFTeamMemberListRes.Builder().result(0).item_list(items).item_pos_flag(posFlag)
                .build().toByteArray();
    }

    /** Replies to the packets of one path with the given payloads in turn (the last one repeats). */
    private static ReplySource inTurn(final String path, byte[]... payloads) {
        // Copied into a deque so that each call can take the next payload.
        final Deque<byte[]> left = new ArrayDeque<>(Arrays.asList(payloads));
        return new ReplySource() {
            @Override
            protected synchronized byte[] get(String relativePath) {
                if (!relativePath.equals(path)) {
                    return null;
                }
                // Traced for two payloads A and B: the first call polls A and leaves one, so every
                // later call peeks B without removing it. Requests for other paths get null.
                return left.size() > 1 ? left.poll() : left.peek();
            }
        };
    }

    /** The requests of one kind the backend got (other parts of the app may send too). */
    private static List<Message> sent(BackendStandIn backend, int command, int subcmd) {
        // Keeps the backend's order and only this command and subcmd.
        List<Message> result = new ArrayList<>();
        for (Message message : backend.tcpRequests()) {
            if (message.command == command && message.subcmd == subcmd) {
                result.add(message);
            }
        }
        return result;
    }

    private BackendStandIn backend(Map<String, byte[]> replies) throws IOException {
        // A map from path to bytes, read through ReplySource.fromMap.
        return backend(ReplySource.fromMap(replies));
    }

    private BackendStandIn backend(ReplySource replies) throws IOException {
        final BackendStandIn backend = new BackendStandIn(replies);
        // After start(0), the engine is pointed at whatever port tcpPort reports.
        backend.start(0);
        // Listed for tearDown right after starting, so the backend is stopped even if the test
        // fails later.
        servers.add(backend::stop);
        System.setProperty(NetworkEngine.PORT_PROPERTY, String.valueOf(backend.tcpPort()));
        return backend;
    }

    private FrameServer frameServer() throws IOException {
        FrameServer server = new FrameServer();
        // Listed before the port is published, so tearDown closes it whatever happens next.
        servers.add(server);
        // The ServerSocket was bound to port 0, so the system chose a free port, and that port is
        // what the engine is told.
        System.setProperty(NetworkEngine.PORT_PROPERTY, String.valueOf(server.port()));
        return server;
    }

    private RecordingBroadcast broadcastHandler(int command, int subcmd) {
        RecordingBroadcast handler = new RecordingBroadcast(command, subcmd);
        // Listed for tearDown before it is added to the engine.
        handlers.add(handler);
        engine.addBroadcastHandler(handler);
        return handler;
    }

    /** Runs the main looper (where the engine calls handlers) until the condition holds. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is WAIT_MS from the start of this call.
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            // Runs what is queued on the main looper, where replies, timeouts and broadcasts are
            // delivered; without this they would stay queued and the condition would never hold.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last pass still passes.
            if (System.currentTimeMillis() > deadline) {
                fail("no " + what + " within " + WAIT_MS + " ms");
            }
            // A short pause lets the socket threads move on before the next pass.
            Thread.sleep(5);
        }
    }

    /**
     * Counts what the engine hands to one request; its match answers false for every message.
     * Plain fields suffice, because the engine calls it on the main looper, which await runs on
     * the test thread.
     */
    private static final class RecordingHandler implements MessageHandler {
        final List<Message> replies = new ArrayList<>();
        int timeouts;

        @Override
        public void onMessage(Request request, Message response) {
            replies.add(response);
        }

        @Override
        public void onTimeout(Request request) {
            timeouts++;
        }

        @Override
        public boolean match(int command, int subcmd, int clientType) {
            return false;
        }
    }

    /**
     * Takes every message with the given command and subcmd, whatever the client type, and keeps
     * them in arrival order.
     */
    private static final class RecordingBroadcast implements BroadcastHandler {
        final int command;
        final int subcmd;
        final List<Message> received = new ArrayList<>();

        RecordingBroadcast(int command, int subcmd) {
            this.command = command;
            this.subcmd = subcmd;
        }

        @Override
        public boolean match(int command, int subcmd, int clientType) {
            return command == this.command && subcmd == this.subcmd;
        }

        @Override
        public void onBroadcast(Message message) {
            received.add(message);
        }
    }

    /** One-connection server on 127.0.0.1 whose replies and pushes the test writes itself. */
    private static final class FrameServer implements Closeable {
        /**
         * Listens on loopback only, on a port the system chooses, with a backlog of 5.
         */
        private final ServerSocket serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        /**
         * The requests as decoded frames, in arrival order; the queue blocks so that take can wait
         * for one.
         */
        private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        /**
         * Written by the accept thread and read by the test thread, hence volatile; it is null
         * until the engine connects.
         */
        private volatile Socket client;

        FrameServer() throws IOException {
            // Accepts a single connection, then reads frames until the stream fails; closing
            // either socket ends the loop through the IOException.
            Thread thread = new Thread(() -> {
                try {
                    client = serverSocket.accept();
                    InputStream in = client.getInputStream();
                    while (true) {
                        // Reads with the same two null arguments that send passes to
                        // PacketCodec.write.
                        received.add(PacketCodec.read(in, null, null));
                    }
                } catch (IOException ended) {
                    // closed
                }
            }, "frame-server");
            // A daemon thread, so one blocked in accept or read cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        int port() {
            return serverSocket.getLocalPort();
        }

        Message take() throws InterruptedException {
            // Waits up to WAIT_MS, and fails with a message rather than returning null.
            Message message = received.poll(WAIT_MS, TimeUnit.MILLISECONDS);
            assertNotNull("no request reached the server", message);
            return message;
        }

        void send(Message message) throws IOException {
            // Needs a connected client; callers take() a request first, which means accept has
            // already returned.
            PacketCodec.write(client.getOutputStream(), message, null, null);
        }

        void dropClient() throws IOException {
            // Closing the accepted socket is what the engine sees as the server closing the
            // connection.
            client.close();
        }

        @Override
        public void close() throws IOException {
            // Closes the listening socket first, then the client if one connected; either close
            // ends the reader thread.
            serverSocket.close();
            if (client != null) {
                client.close();
            }
        }
    }
}
