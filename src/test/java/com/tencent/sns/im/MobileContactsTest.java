package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.deflated;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qt.base.protocol.im.GetGameRelationStausRsp;
import com.tencent.qt.base.protocol.im.GetRelationListRsp;
import com.tencent.qt.base.protocol.im.RelationInfo;
import com.tencent.qt.base.protocol.im.RelationList;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_cmd_types;
import com.tencent.qt.base.protocol.im.chatsvr_new_mobile_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.sns.im.chat.IMCFMSingleChatActivity;
import com.tencent.sns.im.contact.IMContactsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import okio.ByteString;

/**
 * The contacts page of the mobile zone's friends tab, for a signed-in user: the game friends that the
 * mobile chat server names open a chat with them.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileContactsTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void mobileContactsListGameFriendsWhoseRowOpensTheirChat() throws Exception {
        serveRelations(relation(2, "m-1", "Mobile One", 0), relation(2, "m-2", "Mobile Two", 0), relation(3, "t-1", "Team X", 4));
        serveOnline(run, relation(2, "m-2", "Mobile Two", 0));
        ExpandableListView list = contacts(run);
        waitFor(() -> group(list, 0).contains("{|Mobile Two||在线||Lv3|}{|Mobile One||离线||Lv3|}"), () -> group(list, 0));
        assertTrue(group(list, 3), group(list, 3).contains("|官方账号(1)|{|游戏小悦|}"));
        Activity chat = openChild(run, list, 0, 1);
        assertTrue(chat instanceof IMCFMSingleChatActivity);
        assertEquals("Mobile One", ((TextView) chat.findViewById(R.id.nav_title)).getText().toString());

        // A team row drawn in a reused game friend's row keeps no tap of that friend on its head.
        waitFor(() -> group(list, 1).contains("{|Team X||(4人)|}"), () -> group(list, 1));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View teamRow = adapter.getChildView(1, 0, false, adapter.getChildView(0, 0, false, null, list), list);
        assertFalse("the team's head opens the former game friend's page", teamRow.findViewById(R.id.iv_head_image).performClick());
    }

    /** The relation list of the signed-in role, as the mobile chat server packs it (zlib-deflated). */
    static void serveRelations(SocialRun run, RelationInfo... relations) throws Exception {
        byte[] list = new RelationList.Builder().relation_list(Arrays.asList(relations)).build().toByteArray();
        run.replies.put(key(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE, chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_RELATION_LIST),
                new GetRelationListRsp.Builder().result(0).has_change(1).relation_md5(utf8("m"))
                        .zip_relationlist(ByteString.of(deflated(list))).build().toByteArray());
        serveOnline(run);
    }

    /** The relations that the mobile chat server names online when the contacts page asks (zlib-deflated, as the list). */
    static void serveOnline(SocialRun run, RelationInfo... online) throws Exception {
        byte[] list = new RelationList.Builder().relation_list(Arrays.asList(online)).build().toByteArray();
        run.replies.put(key(chatsvr_new_mobile_cmd_types.CMD_CHATSVR_NEW_MOBILE, chatsvr_new_mobile_subcmd_types.SUBCMD_CHATSVR_NEW_MOBILE_GET_RELATION_STATUS),
                new GetGameRelationStausRsp.Builder().result(0).zip_relationlist(ByteString.of(deflated(list))).build().toByteArray());
    }

    private void serveRelations(RelationInfo... relations) throws Exception {
        serveRelations(run, relations);
    }

    /** A friend (relation type 2) or a team (3, with its member count) of the role. */
    static RelationInfo relation(int type, String id, String nick, int members) {
        return new RelationInfo.Builder().relation_type(type).relation_id(id).nick(utf8(nick)).level(3).total(members).type(1)
                .open_id(utf8("open-" + id)).build();
    }

    /** The mobile zone's friends tab, on its contacts page. */
    static ExpandableListView contacts(SocialRun run) throws Exception {
        return (ExpandableListView) ScreenRun.resumed(run.friendsTab(run.main(true), 1).getChildFragmentManager(),
                IMContactsFragment.class).getView().findViewById(R.id.elv_contacts);
    }

    /** Taps a row of a contacts group; the screen it opens. */
    static Activity openChild(SocialRun run, ExpandableListView list, int group, int child) throws Exception {
        list.expandGroup(group);
        SocialRun.idle();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        return run.next();
    }

    /** The texts of a contacts group and of its rows, as |group|{|row|}.... */
    static String group(ExpandableListView list, int g) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder out = new StringBuilder(texts(adapter.getGroupView(g, false, null, list)));
        for (int c = 0; c < adapter.getChildrenCount(g); c++) {
            out.append('{').append(texts(adapter.getChildView(g, c, false, null, new FrameLayout(list.getContext())))).append('}');
        }
        return out.toString();
    }
}
