/*
 * Drives a one-to-one chat through its info page into the friend picker and checks that picking a
 * friend sends a request to create a group session. The test starts the main screen with friends
 * served and opens the chat with Alice. It taps the last right-hand nav button to reach the info
 * page, then the grid's last cell to reach the picker. There it checks both friend rows, picks
 * Bob, and waits until the picker's parts all have room on screen. Last it taps 完成 and counts the
 * create-session requests that the run's backend recorded.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.component.views.HorizontalListView;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.chatinfo.CSingleChatInfoActivity;
import com.tencent.qt.sns.activity.chat.chatinfo.GroupUserChooseActivity;
import com.tencent.qt.sns.activity.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The one-to-one chat that a user's page or a shared picture opens, for a signed-in user with two friends:
 * its info page's add cell lists the friends to make a group with, and picking one asks for the group.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoMembersTest {

    /**
     * One run per test instance: its backend records the requests that sent() counts, and next()
     * hands back each activity that a click or start opened.
     */
    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        // JUnit runs @After whether the test passed or failed, so the backend is stopped either
        // way.
        run.backend.stop();
    }

    @Test
    public void chatInfoAddCellListsTheFriendsAndAsksForTheGroup() throws Exception {
        run.serveFriends();
        MainActivity main = run.main(false);
        ChatActivity.startFromUser(main, "friend-1", "Alice", true);
        // The activity the start above opened, here the chat screen.
        Activity chat = run.next();
        Thread.sleep(900);
        ViewGroup buttons = (ViewGroup) chat.findViewById(R.id.nav_right_buttons);
        // The info page is behind the last of the nav bar's right-hand buttons, hence child count
        // minus one.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Activity info = run.next();
        assertTrue(info instanceof CSingleChatInfoActivity);
        GridView people = (GridView) info.findViewById(R.id.chat_users);
        // The grid fills in asynchronously: this polls until Alice's name is in the grid's text,
        // and the second lambda supplies that text for the failure message.
        waitFor(() -> texts(people).contains("|Alice|"), () -> texts(people));
        Thread.sleep(900);
        people.performItemClick(null, people.getAdapter().getCount() - 1, 0); // the add cell after the people
        Activity choose = run.next();
        assertTrue(choose instanceof GroupUserChooseActivity);
        ListView friends = (ListView) choose.findViewById(R.id.xList);
        waitFor(() -> rows(friends).contains("|Alice|") && rows(friends).contains("|Bob|"), () -> rows(friends));
        // Each friend's row shows the name and, in its left box, the check box to pick with; the action box and its 确定 stay hidden.
        int shown = 0;
        // A row counts only when its nick view is shown, has a height above zero and its text
        // holds Alice or Bob, so other children of the list are passed over.
        for (int i = 0; i < friends.getChildCount(); i++) {
            View row = friends.getChildAt(i);
            TextView nick = (TextView) row.findViewById(R.id.contactitem_nick);
            // The pattern matches a row text that holds |Alice| or |Bob| anywhere, with any text
            // before and after.
            if (nick != null && nick.isShown() && nick.getHeight() > 0 && texts(row).matches(".*\\|(Alice|Bob)\\|.*")) {
                shown++;
                assertFalse(texts(row), row.findViewById(R.id.contactitem_action_btn).isShown());
                // The check box must be visible and its direct parent must be the left widget, not
                // some other container in the row.
                assertTrue(row.findViewById(R.id.contactitem_select_cb).isShown()
                        && row.findViewById(R.id.contactitem_select_cb).getParent() == row.findViewById(R.id.contactitem_left_widget));
            }
        }
        // Exactly the two served friends must pass the checks, so a missing or extra friend row
        // fails here.
        assertEquals(2, shown);
        SocialRun.tapRow(friends, "Bob");
        HorizontalListView picked = (HorizontalListView) choose.findViewById(R.id.hlvCustomList);
        TextView count = (TextView) choose.findViewById(R.id.right_prospect);
        // Bob picked beside the two already in the chat gives three. The count must read "3", the
        // strip must hold three faces, and the letter bar, strip, count and 完成 must each have
        // nonzero size and a visible part.
        waitFor(() -> onScreen(choose.findViewById(R.id.sidrbar)) && onScreen(picked) && onScreen(count) && count.getText().toString().equals("3") && picked.getChildCount() == 3
                        && onScreen(choose.findViewById(R.id.btn_bottom_complete)),
                () -> "Alice, Bob and me picked: the letters, the picked row (" + picked.getHeight() + " px high, " + picked.getChildCount() + " faces), the count ("
                        + count.getText() + ") and 完成 have no room on the screen");
        choose.findViewById(R.id.btn_bottom_complete).performClick();
        // The request is sent asynchronously, so this polls until at least one create-session
        // request is among those recorded.
        waitFor(() -> sent(chatmgrsvr_cmd_types.CMD_CHATMGRSVR.getValue(), chatmgrsvr_subcmd_types.SUBMCD_CREATE_CHAT_SESSION.getValue()) > 0,
                () -> "no group asked for");
    }

    private static boolean onScreen(View view) {
        // getGlobalVisibleRect fills a throwaway Rect and returns false when no part of the view
        // is visible, so a zero-sized or clipped-away view fails.
        return view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect());
    }

    /**
     * Counts recorded TCP requests whose command and subcommand both match; callers pass the
     * protocol enums' getValue() results, and 0 means none was sent.
     */
    private int sent(int command, int subcmd) {
        int count = 0;
        for (Message m : run.backend.tcpRequests()) {
            count += m.command == command && m.subcmd == subcmd ? 1 : 0;
        }
        return count;
    }
}
