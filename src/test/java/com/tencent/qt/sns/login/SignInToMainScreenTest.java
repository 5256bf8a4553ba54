package com.tencent.qt.sns.login;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.resumed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.main.NavigationLeftFragment;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.zone.ChooseZoneActivity;
import com.tencent.qt.sns.zone.GameType;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.sns.im.IMCommunityFragment;
import com.tencent.sns.im.contact.IMContactsFragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListReq;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.Wire;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.authsvr.AuthTokenRsp;
import com.tencent.qt.base.protocol.authsvr.ServiceProxyListRsp;
import com.tencent.qt.base.protocol.authsvr.authsvr_cmd_types;
import com.tencent.qt.base.protocol.authsvr.authsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.GetChatSessionReq;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.QueryNewChatSessionResp;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.serviceproxy.HelloRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLoginRsp;
import com.tencent.qt.base.protocol.serviceproxy.QTLogoutRsp;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_cmd_types;
import com.tencent.qt.base.protocol.serviceproxy.serviceproxy_subcmd;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import oicq.wlogin_sdk.request.QuickLoginActivity;

/**
 * The program started as the README says (launcher intent), signed in on its login screen
 * with QQ quick login (the sign-in stand-in accepts the account the run gives), reaches the zone
 * chooser and, after a zone is chosen by click, the main screen with its zone tabs and left drawer,
 * whose friends tab then lists the friends that the server names for the signed-in account.
 * The backend stand-in on 127.0.0.1 answers the login, proxy and auth requests.
 * The friends tab is answered from the same plain reply map, keyed by command and
 * subcommand, and no two services share a command number; then every main-screen tab is opened in
 * zones 2 and 1, and no two request types of the run share a command/subcommand pair.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInToMainScreenTest {

    /** FAreaNameManager's area-name request, sent under the first commit's own number 0x22a. */
    private static final int AREA_NAMES_COMMAND = 0x22a;

    private final BackendStandIn backend = new BackendStandIn(replies());

    /**
     * What the backend answers on this run: a proxy list, a granted token, an accepted proxy login and
     * hello, and the friends tab's two chat sessions.
     */
    private static Map<String, byte[]> replies() {
        Map<String, byte[]> replies = new HashMap<>();
        // The proxy address is ignored: qt.network.host/port (pointAppHere) send every channel here.
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_SERVICEPROXY_LIST),
                new ServiceProxyListRsp.Builder().result(0)
                .iplist(Arrays.asList(0x0100007F)).portlist(Arrays.asList(8000)).build().toByteArray());
        replies.put(key(authsvr_cmd_types.CMD_AUTHSVR, authsvr_subcmd_types.SUBCMD_AUTH_TOKEN),
                new AuthTokenRsp.Builder().result(0).uuid("uuid-10001").openid("openid-10001")
                .qt_token(ByteString.encodeUtf8("token")).qt_access_token(ByteString.encodeUtf8("access"))
                .qt_auth(ByteString.encodeUtf8("auth")).expires(7200).is_new_user(0).build().toByteArray());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGIN_EXT),
                new QTLoginRsp.Builder().result(0).build().toByteArray());
        // The account's role list (AccountGroupProtocol): the signed-in QQ account itself.
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(ByteString.encodeUtf8("10001"))
                .nickname(ByteString.encodeUtf8("Player 10001")).uin_64(10001L).build();
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0)
                .accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put("tcp/" + AREA_NAMES_COMMAND + "_1.bin", areaNames());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_HELLO),
                new HelloRsp.Builder().result(0).build().toByteArray());
        replies.put(key(serviceproxy_cmd_types.CMD_SERVICEPROXY, serviceproxy_subcmd.SUBCMD_SERVICEPROXY_QTLOGOUT),
                new QTLogoutRsp.Builder().result(0).build().toByteArray());
        List<ChatSessionInfo> sessions = new ArrayList<>();
        for (String id : new String[]{"group-A", "group-B"}) {
            sessions.add(new ChatSessionInfo.Builder().chat_session_id(id).session_type(1)
                    .session_name(ByteString.encodeUtf8("Squad " + id)).readed_msg_seq(0).build());
        }
        replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_QUERY_NEW_CHAT_SESSION),
                new QueryNewChatSessionResp.Builder().result(0).chat_session_list(sessions).build().toByteArray());
        // The friends tab's contacts page: the friend list names two friends, whose profiles follow.
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST),
                new GetCommunityFriendListRsp.Builder().result(0).operstate(1).finishflag(1)
                        .uuid_list(Arrays.asList("friend-1", "friend-2")).relmdvalue(ByteString.encodeUtf8("md5-1")).build().toByteArray());
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE,
                profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0)
                        .user_info_list(Arrays.asList(user("friend-1", "Alice"), user("friend-2", "Bob"))).build().toByteArray());
        return replies;
    }

    /** The game-area name list (FAreaNameManager's layout, big-endian): one area, id 1. */
    private static byte[] areaNames() {
        byte[] name = "Area 1".getBytes(StandardCharsets.UTF_8);
        ByteBuffer out = ByteBuffer.allocate(24 + 1 + 8 + 2 + name.length);
        for (int value : new int[]{0x6c, 0x2a32, 0, 0, 0, 0xd4}) {
            out.putInt(value);
        }
        out.put((byte) 1).putInt(1).putInt(0).putShort((short) name.length).put(name);
        return out.array();
    }

    @After
    public void signOutAndStopBackend() {
        // Signs out as the zone chooser's 注销 does: the session lives on in the app's singletons.
        ConnectorService.getDefault().logout();
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }

    @Test
    public void signInLeadsThroughZoneChoiceToMainScreen() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(LaunchActivity.class, launch).setup();
        Activity login = follow(app, LoginEntryActivity.class);

        // The user taps "QQ登录"; on the quick-login screen that opens, types the account and signs in.
        login.findViewById(R.id.btn_quick_login).performClick();
        idle(1);
        Intent quick = shadowOf(app).getNextStartedActivity();
        assertNotNull("quick login not opened", quick);
        assertEquals(QuickLoginActivity.class.getName(), quick.getComponent().getClassName());
        Activity quickLogin = Robolectric.buildActivity(QuickLoginActivity.class, quick).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) quickLogin.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("10001");
        form.getChildAt(1).performClick();
        assertTrue(quickLogin.isFinishing());
        shadowOf(login).receiveResult(quick, shadowOf(quickLogin).getResultCode(), shadowOf(quickLogin).getResultIntent());

        Activity chooser = follow(app, ChooseZoneActivity.class);
        chooser.findViewById(R.id.zone_mobile).performClick();
        chooser.findViewById(R.id.btn_enter).performClick();

        MainActivity main = (MainActivity) follow(app, MainActivity.class);
        assertTrue(main.navigationFragment instanceof NavigationLeftFragment);
        assertTrue(main.navigationFragment.isAdded());
        // The chosen zone (CF手游专区) is shown with its bottom tabs.
        assertEquals(GameType.GT_CF_MOBILE.getValue(), ZoneManager.getInstance().getCurrentZone());
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.ll_bottom_tab_container);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertTrue(tabs.getChildCount() >= 2);

        // The friends tab: its new-session query gets the two sessions of the map, whose ids the app
        // then asks the session info for.
        tabs.getChildAt(1).performClick();
        GetChatSessionReq sessionInfoQuery = null;
        for (int i = 0; i < 100 && sessionInfoQuery == null; i++) {
            idle(1);
            Thread.sleep(100);
            for (Message request : backend.tcpRequests()) {
                if (request.command == chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue()
                        && request.subcmd == chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO.getValue()) {
                    sessionInfoQuery = new Wire().parseFrom(request.payload, GetChatSessionReq.class);
                }
            }
        }
        assertNotNull("the sessions reply reached the friends tab", sessionInfoQuery);
        assertEquals(new HashSet<>(Arrays.asList(ByteString.encodeUtf8("group-A"), ByteString.encodeUtf8("group-B"))),
                new HashSet<>(sessionInfoQuery.chat_session_id_list));

        // The friends tab, contacts page: the friend list is asked for with the open id that the
        // sign-in reply gave, and the friends it names show in the 掌火好友 group.
        Fragment community = resumed(main.getSupportFragmentManager(), IMCommunityFragment.class);
        // Its title takes the default style, which shows the line under the bar.
        assertEquals(View.VISIBLE, community.getView().findViewById(R.id.header_divider_line).getVisibility());
        ((ViewPager) community.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(1);
        ExpandableListAdapter friends = null;
        for (int i = 0; i < 100 && (friends == null || !names(friends).containsAll(Arrays.asList("Alice", "Bob"))); i++) {
            idle(1);
            Thread.sleep(100);
            IMContactsFragment contacts = (IMContactsFragment) resumed(community.getChildFragmentManager(), IMContactsFragment.class);
            friends = contacts == null ? null : ((ExpandableListView) contacts.getView().findViewById(R.id.elv_contacts)).getExpandableListAdapter();
        }
        assertNotNull(friends);
        assertTrue("friends shown: " + names(friends), names(friends).containsAll(Arrays.asList("Alice", "Bob")));
        boolean friendListAsked = false;
        for (Message m : backend.tcpRequests()) {
            if (m.command == profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue()
                    && m.subcmd == profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST.getValue()) {
                friendListAsked |= "openid-10001".equals(new Wire().parseFrom(m.payload, GetCommunityFriendListReq.class).openid);
            }
        }
        assertTrue("a friend-list request with the signed-in open id", friendListAsked);

        // Each command number names one service.
        Map<Integer, Set<String>> services = serviceCommands();
        assertFalse(services.containsKey(0));
        for (Map.Entry<Integer, Set<String>> service : services.entrySet()) {
            assertEquals("command " + service.getKey(), 1, service.getValue().size());
        }

        // Every main-screen tab in zone 2, then, switched to zone 1 from the drawer, every tab there.
        openEachTab(tabs);
        main.findViewById(R.id.iv_zone_pc).performClick();
        idle(1);
        assertEquals(GameType.GT_CF_PC.getValue(), ZoneManager.getInstance().getCurrentZone());
        openEachTab(tabs);
        assertOneRequestTypePerPair(backend.tcpRequests());
    }

    private static void openEachTab(ViewGroup tabs) throws InterruptedException {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            idle(1);
            assertTrue(tabs.getChildAt(i).isSelected());
            Thread.sleep(300);
            idle(1);
        }
    }

    /** The build's service command enums (one-constant ProtoEnums named for a command): names by number. */
    private static Map<Integer, Set<String>> serviceCommands() throws Exception {
        Map<Integer, Set<String>> names = new HashMap<>();
        for (Class<?> type : commandEnums()) {
            Object[] constants = type.getEnumConstants();
            if (constants.length == 1 && !isSubcommandEnum(type)) {
                names.computeIfAbsent(((ProtoEnum) constants[0]).getValue(), k -> new TreeSet<>())
                        .add(((Enum<?>) constants[0]).name());
            }
        }
        return names;
    }

    /**
     * A request type is told by the subcommand constant its sender builds the request under: each
     * request's (command, subcmd) must match exactly one constant of the subcommand enums of the services
     * numbered so (a service's are the "sub" cmd enums in its command enum's package, those whose name
     * shares the longest prefix with the command enum's where a package holds several services; one enum
     * name in two schemas counts once). The first commit's literal area-name command has no enum.
     */
    private static void assertOneRequestTypePerPair(List<Message> requests) throws Exception {
        List<Class<?>> enums = commandEnums();
        for (Message request : new ArrayList<>(requests)) {
            Set<String> matches = new TreeSet<>();
            for (Class<?> service : enums) {
                if (!isSubcommandEnum(service) && service.getEnumConstants().length == 1
                        && ((ProtoEnum) service.getEnumConstants()[0]).getValue() == request.command) {
                    TreeMap<Integer, Set<String>> byPrefix = new TreeMap<>();
                    for (Class<?> type : enums) {
                        if (type.getPackage().equals(service.getPackage()) && isSubcommandEnum(type)) {
                            for (Object constant : type.getEnumConstants()) {
                                if (((ProtoEnum) constant).getValue() == request.subcmd) {
                                    byPrefix.computeIfAbsent(commonPrefix(service.getSimpleName(), type.getSimpleName()),
                                            k -> new TreeSet<>()).add(type.getSimpleName() + "." + constant);
                                }
                            }
                        }
                    }
                    matches.addAll(byPrefix.isEmpty() ? Collections.singleton(service.getSimpleName() + " has none")
                            : byPrefix.lastEntry().getValue());
                }
            }
            String pair = request.command + "_" + request.subcmd + ": " + matches;
            if (request.command != AREA_NAMES_COMMAND) {
                assertEquals("request types under " + pair, 1, matches.size());
                assertFalse("no subcommand for " + pair, matches.iterator().next().endsWith(" has none"));
            }
        }
    }

    private static boolean isSubcommandEnum(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT).contains("sub");
    }

    private static int commonPrefix(String a, String b) {
        int length = 0;
        while (length < Math.min(a.length(), b.length())
                && Character.toLowerCase(a.charAt(length)) == Character.toLowerCase(b.charAt(length))) {
            length++;
        }
        return length;
    }

    /** The build's ProtoEnum enums whose class name holds "cmd", command and subcommand enums alike. */
    private static List<Class<?>> commandEnums() throws Exception {
        String anchor = authsvr_cmd_types.class.getName().replace('.', '/') + ".class";
        URL url = SignInToMainScreenTest.class.getClassLoader().getResource(anchor);
        String location = URLDecoder.decode(url.getPath(), "UTF-8");
        Path root = Paths.get(location.substring(0, location.length() - anchor.length()));
        List<Class<?>> enums = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String simple = file.getFileName().toString().toLowerCase(Locale.ROOT);
                if (!simple.endsWith(".class") || !simple.contains("cmd") || simple.contains("$")) {
                    continue;
                }
                String relative = root.relativize(file).toString();
                Class<?> type = Class.forName(relative.substring(0, relative.length() - 6).replace(File.separatorChar, '.'));
                if (type.isEnum() && ProtoEnum.class.isAssignableFrom(type)) {
                    enums.add(type);
                }
            }
        }
        return enums;
    }

    private static UserInfoTlv user(String uuid, String nick) {
        return new UserInfoTlv.Builder().uuid(uuid).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(ByteString.encodeUtf8(nick)).build())).build();
    }

    /** The texts that the contact rows show. */
    private static List<String> names(ExpandableListAdapter adapter) {
        List<String> texts = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                collectTexts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null,
                        new FrameLayout(RuntimeEnvironment.getApplication())), texts);
            }
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits (bounded) for the program to start the expected screen, and opens it. */
    private static Activity follow(Application app, Class<? extends Activity> expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            idle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && expected.getName().equals(next.getComponent().getClassName())) {
                return Robolectric.buildActivity(expected, next).setup().get();
            }
            if (next == null) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("not reached: " + expected.getName());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
