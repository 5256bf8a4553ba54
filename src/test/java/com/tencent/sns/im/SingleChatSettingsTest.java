package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.MobileContactsTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.views.SlideSwitch;
import com.tencent.sns.im.contact.IMContactsFragment;
import com.tencent.sns.im.conversation.IMSNSConversationSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A one-to-one chat with an app friend, opened from the PC zone's contacts page by a signed-in user: its
 * settings show the friend and the settings that a one-to-one chat offers.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatSettingsTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        run.backend.stop();
    }

    @Test
    public void oneToOneChatSettingsShowTheFriendAndTheChatsSettings() throws Exception {
        run.serveFriends();
        ExpandableListView list = (ExpandableListView) ScreenRun.resumed(run.friendsTab(run.main(false), 1).getChildFragmentManager(),
                IMContactsFragment.class).getView().findViewById(R.id.elv_contacts);
        waitFor(() -> group(list, 2).contains("{|Alice|}"), () -> group(list, 2));
        list.expandGroup(2);
        SocialRun.idle();
        // A friend's row opens the chat with them.
        list.getExpandableListAdapter().getChildView(2, 0, false, null, list).performClick();
        Activity chat = run.next();
        Thread.sleep(900);
        ViewGroup buttons = (ViewGroup) chat.findViewById(R.id.nav_right_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Activity settings = run.next();
        assertTrue(settings instanceof IMSNSConversationSettingActivity);
        GridView members = (GridView) settings.findViewById(R.id.chat_users);
        waitFor(() -> texts(members).contains("|Alice|"), () -> texts(members));
        assertEquals("{|置顶消息|}{|新消息提醒|}{|聊天图片|||}{|清空聊天记录|}", rows(settings.findViewById(R.id.setting_items)));
        // A new chat's messages are notified, as its 新消息提醒 switch shows; turned off, the row shows it off.
        ListView items = (ListView) settings.findViewById(R.id.setting_items);
        SlideSwitch tips = (SlideSwitch) items.getChildAt(1).findViewById(R.id.setting_select_cb);
        assertTrue(tips.isOpen());
        tips.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(((SlideSwitch) items.getAdapter().getView(1, null, items).findViewById(R.id.setting_select_cb)).isOpen());
    }
}
