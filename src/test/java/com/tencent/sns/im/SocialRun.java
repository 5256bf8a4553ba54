package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.resumed;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tencent.common.pb.wire.WireHelper;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.BatGetGameProfileRes;
import com.tencent.qt.base.protocol.account.GetUserAccountnameListRes;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_cmd;
import com.tencent.qt.base.protocol.account.cf_accountname_svr_subcmd;
import com.tencent.qt.base.protocol.member.GetCommunityFriendListRsp;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileReq;
import com.tencent.qt.base.protocol.member.GetGameCycleUserBaseAndExProfileRsp;
import com.tencent.qt.base.protocol.member.Profile_attrInfo;
import com.tencent.qt.base.protocol.member.UserInfoTids;
import com.tencent.qt.base.protocol.member.UserInfoTlv;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_cmd_types;
import com.tencent.qt.base.protocol.member.profilesvr_game_cycle_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qtcf.grabzone.QuickSignIn;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.DeflaterOutputStream;

import okio.ByteString;

/**
 * A friends-tab run: the stand-in backend, whose replies a test may swap, and the QQ sign-in through the
 * zone chooser. The sign-in holds for one test: the next test's application restores an empty session,
 * and a second sign-in in one JVM does not reach the zone chooser; so each test class holds one test.
 */
final class SocialRun {

    final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }

        /** A profile request is answered, as the server does, with the served profiles of the users it asks for. */
        @Override
        public Reply forPacket(int command, int subcmd, byte[] request) {
            Reply reply = forPacket(command, subcmd);
            if (command != profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE.getValue()
                    || subcmd != profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE.getValue()
                    || reply.body.length == 0) {
                return reply;
            }
            try {
                List<UserInfoTlv> served = WireHelper.wire().parseFrom(reply.body, GetGameCycleUserBaseAndExProfileRsp.class).user_info_list;
                List<UserInfoTlv> asked = new ArrayList<>();
                for (String uuid : WireHelper.wire().parseFrom(request, GetGameCycleUserBaseAndExProfileReq.class).uuid_list) {
                    for (UserInfoTlv user : served) {
                        if (uuid.equals(user.uuid)) {
                            asked.add(user);
                        }
                    }
                }
                return new Reply(reply.result, new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(asked).build().toByteArray());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    });
    /** Signs in with QQ quick login as the user does and chooses the zone; the main screen that opens. */
    MainActivity main(boolean mobileZone) throws Exception {
        AccountNameInfo self = new AccountNameInfo.Builder().account_type(1).account_name(utf8("10001"))
                .nickname(utf8("Player 10001")).uin_64(10001L).build();
        UserGameProfile role = new UserGameProfile.Builder().nick(utf8("gunner")).area_id(1).area_name(utf8("area one")).build();
        QuickSignIn.putReplies(replies);
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self)).build().toByteArray());
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self).cf_game_profile_list(Arrays.asList(role)).mobile_cf_game_profile_list(Arrays.asList(role))
                        .build())).build().toByteArray());
        backend.start(0);
        backend.pointAppHere();
        return QuickSignIn.toMain(app(), mobileZone ? R.id.zone_mobile : R.id.zone_pc);
    }

    /** The main screen's friends tab, on its conversation page (0) or contacts page (1). */
    Fragment friendsTab(MainActivity main, int page) {
        ((ViewGroup) main.findViewById(R.id.ll_bottom_tab_container)).getChildAt(1).performClick();
        idle();
        Fragment community = resumed(main.getSupportFragmentManager(), IMCommunityFragment.class);
        ((ViewPager) community.getView().findViewById(com.tencent.mvc.R.id.viewpager)).setCurrentItem(page);
        idle();
        return community;
    }

    /** Taps an item of the friends tab's title menu (0 group chat, 1 add friend, 2 scan, 3 invite). */
    void menu(Fragment community, int item) throws InterruptedException {
        Thread.sleep(900); // SafeClickListener drops taps within 800 ms of the last
        ((ViewGroup) community.getView().findViewById(R.id.nav_right_buttons)).getChildAt(0).performClick();
        idle();
        ListView items = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.title_list);
        items.performItemClick(items.getChildAt(item), item, item);
    }

    /** Waits (bounded) for the program to start a screen, and opens it. */
    Activity next() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return ScreenRun.open(next);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no screen opened");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the first row of the list (headers counted) that shows the text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ScreenRun.texts(list.getAdapter().getView(i, null, list)).contains("|" + text + "|")) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + ScreenRun.rows(list));
    }

    /** Two app friends, Alice and Bob, with their profiles. */
    void serveFriends() {
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE, profilesvr_game_cycle_subcmd_types.SUBCMD_GET_USER_FRIEND_LIST),
                new GetCommunityFriendListRsp.Builder().result(0).operstate(1).finishflag(1)
                        .uuid_list(Arrays.asList("friend-1", "friend-2")).relmdvalue(utf8("md5-1")).build().toByteArray());
        serveProfiles(user("friend-1", "Alice"), user("friend-2", "Bob"));
    }

    /** The user profiles that profile requests are answered from. */
    void serveProfiles(UserInfoTlv... users) {
        replies.put(key(profilesvr_game_cycle_cmd_types.CMD_GAME_CYCLE_BASE,
                profilesvr_game_cycle_subcmd_types.SUBCMD_GET_GAME_CYCLE_USER_BASE_AND_EX_PROFILE),
                new GetGameCycleUserBaseAndExProfileRsp.Builder().result(0).user_info_list(Arrays.asList(users)).build().toByteArray());
    }

    static UserInfoTlv user(String uuid, String nick) {
        return new UserInfoTlv.Builder().uuid(uuid).user_profile(Arrays.asList(new Profile_attrInfo.Builder()
                .tid((long) UserInfoTids.UserInfo_Base_Nick.getValue()).str_value(utf8(nick)).build())).build();
    }

    /** zlib-deflated bytes, as the servers pack their id and relation lists. */
    static byte[] deflated(byte[] plain) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream zip = new DeflaterOutputStream(out)) {
            zip.write(plain);
        }
        return out.toByteArray();
    }

    static ByteString utf8(String text) {
        return ByteString.encodeUtf8(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
