/*
 * Follows a mobile-zone team from the contacts page into its chat's settings. Relations and the
 * team's member list are served as canned replies. The row in group 1 opens the group chat, and
 * the first right-hand navigation button then leads to settings whose member grid must show the
 * served members. Serving relations, reaching the page, opening rows and reading groups come from
 * MobileContactsTest's helpers. The backend comes from a per-test SocialRun and is stopped after
 * each test.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.MobileContactsTest.contacts;
import static com.tencent.sns.im.MobileContactsTest.group;
import static com.tencent.sns.im.MobileContactsTest.openChild;
import static com.tencent.sns.im.MobileContactsTest.relation;
import static com.tencent.sns.im.MobileContactsTest.serveRelations;
import static com.tencent.sns.im.SocialRun.deflated;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.im.GetGroupMemberRsp;
import com.tencent.qt.base.protocol.im.MemberInfo;
import com.tencent.qt.base.protocol.im.MemberList;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.sns.im.chat.IMCFMGroupChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okio.ByteString;

/**
 * A team of the mobile zone's contacts page, for a signed-in user: its row opens the team's chat, whose
 * settings list the members that the mobile chat server names.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileTeamChatTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void teamRowOpensTheTeamChatWhoseSettingsListTheMembers() throws Exception {
        // Only a team is served (relation type 3, member count 4). The row shows 4 from that
        // count, while the member reply below lists two members.
        serveRelations(run, relation(3, "t-1", "Team X", 4));
        // The member list is serialized here and deflated below, since the reply carries it in
        // compressed form.
        byte[] members = new MemberList.Builder().member_list(Arrays.asList(member("m-1", "Mobile One"), member("m-3", "Mobile Three")))
                .build().toByteArray();
        // Keyed by the group-member subcommand, so it answers when the settings screen asks for
        // the team's members.
        run.replies.put(key(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE, chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_GROUP_MEMBER),
                new GetGroupMemberRsp.Builder().result(0).has_change(1).group_md5(utf8("g")).zip_membetlist(ByteString.of(deflated(members)))
                        .build().toByteArray());
        ExpandableListView list = contacts(run);
        // Teams sit in group 1 of the contacts list, and the row reads the team's nick and its
        // count.
        waitFor(() -> group(list, 1).contains("{|Team X||(4人)|}"), () -> group(list, 1));
        Activity chat = openChild(run, list, 1, 0);
        // A team row must open the group chat, not the single chat that a friend's row opens.
        assertTrue(chat instanceof IMCFMGroupChatActivity);
        assertEquals("Team X", ((TextView) chat.findViewById(R.id.nav_title)).getText().toString());
        // A fixed 900 ms sleep, not a polled condition, comes before the navigation buttons are
        // read and tapped.
        Thread.sleep(900);
        ((ViewGroup) chat.findViewById(R.id.nav_right_buttons)).getChildAt(0).performClick();
        // run.next() returns the screen that the tap started, here the chat settings.
        Activity settings = run.next();
        GridView grid = (GridView) settings.findViewById(R.id.chat_users);
        // Polls until both served member names appear in the grid, reporting the grid's text if
        // the wait gives up.
        waitFor(() -> texts(grid).contains("|Mobile One|") && texts(grid).contains("|Mobile Three|"), () -> texts(grid));
        // The settings rows must include the show-member-nicknames switch.
        assertTrue(rows(settings.findViewById(R.id.setting_items)), rows(settings.findViewById(R.id.setting_items)).contains("{|显示成员昵称|}"));
    }

    /**
     * Ids and nicks are UTF-8 byte strings; the level is fixed at 3 for every member.
     */
    private static MemberInfo member(String id, String nick) {
        return new MemberInfo.Builder().member_id(utf8(id)).nick(utf8(nick)).level(3).build();
    }
}
