package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.qtcf.grabzone.QuickSignIn;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.latte.im.LatteChatManager;
import com.tencent.latte.im.conversation.LMConversation;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.db.cache.CacheDao;
import com.tencent.qt.sns.db.card.GameArea;
import com.tencent.qt.sns.db.card.GameAreaDao;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.sns.im.chat.IMMsgSearchActivity;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.sns.im.model.proxyimpl.CFMMessage;
import com.tencent.sns.im.model.proxyimpl.SNSContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The IM store and the screens that read it, with the main screen started (it opens the user's
 * IM store): stored conversations list and their messages are found by search, others' chat rows,
 * the app's own tables in the same user database.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStoreAndQrTest {

    private final BackendStandIn backend = new BackendStandIn((File) null);
    private Application app;
    private MainActivity main;
    /**
     * The signed-in user's IM id; every conversation that stored() writes pairs it with a friend,
     * and loadConversations is asked for this owner.
     */
    private String self;

    @Before
    public void openMainScreen() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
        QuickSignIn.reports("uuid-10001"); // these runs skip the sign-in
        // Zone 1 with tab 1 preferred, the same extras used below when the conversation page is
        // opened anew.
        Intent intent = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        // Robolectric's setup() takes the activity through create, start and resume, so the main
        // screen is up before the looper is idled.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        // Computed only after the main screen is set up and the looper idled; stored() and every
        // conversation lookup depend on this id.
        self = SNSContact.transID(AuthorizeSession.getInstance().getSessionKey());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void storedConversationsListAndSearchFindsTheirMessages() throws Exception {
        // Two conversations with different friends, one message each; only the first message holds
        // the word that the search below types.
        LMConversation first = stored("friend-1", 0, "see you at the cf match");
        LMConversation second = stored("friend-2", 0, "good game");

        // The friends tab's conversation page, opened anew, lists both.
        Intent tab = new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1).putExtra("prefer_tab", 1);
        // A second main screen built anew, whose conversation page must show the two conversations
        // just stored.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, tab).setup().get();
        ListView page = null;
        // Polls up to 100 rounds of a one-second looper idle plus 100 ms, until the page exists
        // and lists two or more conversations. The view is looked up again each round because it
        // may not be inflated yet.
        for (int i = 0; i < 100 && (page == null || listed(page) < 2); i++) {
            idle();
            Thread.sleep(100);
            page = (ListView) again.findViewById(R.id.lv_message);
        }
        // The failure message gives the listed count, or -1 when the page was never found.
        assertTrue("conversations listed: " + (page == null ? -1 : listed(page)), page != null && listed(page) >= 2);
        // After the second conversation is deleted, loading the user's conversations must return
        // the first but not the second.
        LatteChatManager.getInstance().deleteConversation(second.id, false);
        List<LMConversation> listed = LatteChatManager.getInstance().loadConversations(Collections.singletonList(self));
        assertTrue(listed.contains(first) && !listed.contains(second));

        // Of the stored messages, only "see you at the cf match" holds "match", so the results
        // must hold exactly one entry.
        IMMsgSearchActivity.start(main);
        Activity search = open(shadowOf(app).getNextStartedActivity());
        // The search box is found as the first EditText under the content view, whatever its id.
        EditText box = findEditText(search.findViewById(android.R.id.content));
        box.setText("match");
        idle();
        ListView results = findList(search.findViewById(android.R.id.content));
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void removedConversationOpenedAgainIsListedAgain() {
        // Deleted, then asked for again by the same hashed key of self, friend and type, this time
        // with no messages; the reopened conversation must be listed.
        LMConversation removed = stored("friend-5", 0, "one more round");
        LatteChatManager.getInstance().deleteConversation(removed.id, false);
        LMConversation reopened = stored("friend-5", 0);
        List<LMConversation> listed = LatteChatManager.getInstance().loadConversations(Collections.singletonList(self));
        assertTrue(listed.contains(reopened));
    }

    @Test
    public void searchedConversationWithSeveralMatchesListsThem() throws Exception {
        // Two of the three messages hold "raid", so the detail screen for this conversation must
        // list exactly those two and leave out "lunch first".
        stored("friend-4", 0, "raid at eight", "lunch first", "raid won");
        IMMsgSearchActivity.start(main);
        Activity search = open(shadowOf(app).getNextStartedActivity());
        findEditText(search.findViewById(android.R.id.content)).setText("raid");
        idle();
        ListView results = findList(search.findViewById(android.R.id.content));
        // Position and id both point at the first row after the headers, the only conversation
        // that matches.
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        Activity detail = open(shadowOf(app).getNextStartedActivity());
        ListView matches = (ListView) detail.findViewById(R.id.lv_content);
        waitFor(() -> matches.getAdapter().getCount() >= 2, () -> com.tencent.qt.sns.ScreenRun.rows(matches)); // searched on a worker thread
        String rows = com.tencent.qt.sns.ScreenRun.rows(matches);
        assertEquals(rows, 2, matches.getAdapter().getCount());
        assertTrue(rows, rows.contains("raid at eight") && rows.contains("raid won"));
    }

    @Test
    public void searchForASmileyShowsTheMessageThatHasIt() throws Exception {
        // The smiley is typed as plain search text; the result row must show the whole message
        // that holds it.
        stored("friend-5", 0, "lost again :(");
        IMMsgSearchActivity.start(main);
        Activity search = open(shadowOf(app).getNextStartedActivity());
        findEditText(search.findViewById(android.R.id.content)).setText(":(");
        idle();
        ListView results = findList(search.findViewById(android.R.id.content));
        String rows = com.tencent.qt.sns.ScreenRun.rows(results);
        assertTrue(rows, rows.contains("lost again :("));
    }

    @Test
    public void othersChatRowsShowNoResendButton() {
        LMConversation conversation = stored("friend-3", 0, "hi from a friend");
        // The chat is opened on the stored conversation with the current session id.
        IMSNSChatActivity.launchWithConversation(main, conversation.id, AuthorizeSession.getInstance().getSessionId());
        Activity chat = open(shadowOf(app).getNextStartedActivity());
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        waitFor(() -> com.tencent.qt.sns.ScreenRun.rows(rows).contains("|hi from a friend|"), () -> "the chat loads its messages in the background");
        View row = null;
        // Builds each row through the adapter and keeps the first that has a failure-button view
        // at all, stopping once one is found.
        for (int i = 0; i < rows.getAdapter().getCount() && row == null; i++) {
            View shown = rows.getAdapter().getView(i, null, rows);
            if (shown.findViewById(R.id.btn_msg_fail) != null) {
                row = shown;
            }
        }
        assertNotNull("the friend's message is shown", row);
        // The button may be inflated in the row, but on a message the friend sent it must not be
        // visible.
        assertTrue("no resend button on a received message", row.findViewById(R.id.btn_msg_fail).getVisibility() != View.VISIBLE);
    }

    @Test
    public void appTablesLiveBesideTheImStoreInTheUserDatabase() {
        // Both DAOs are opened with the signed-in uin, the same user whose database holds the IM
        // store.
        long uin = AuthorizeSession.getInstance().getUin();
        GameArea area = new GameArea();
        area.uuid = "uuid-1";
        area.areaId = 7;
        GameAreaDao areas = new GameAreaDao(app, uin);
        // Deleting first keeps the saved-then-found check independent of rows left by an earlier
        // run.
        areas.deleteByUuid("uuid-1");
        areas.saveAll(Collections.singletonList(area));
        assertEquals(7L, areas.findByUuid("uuid-1").get(0).areaId);

        CacheDao cache = new CacheDao(app, uin);
        cache.saveReadedChapter("chapter-9", "page 3");
        // The value saved for the chapter key must be read back unchanged.
        assertEquals("page 3", cache.findReadedChapter("chapter-9").value);
    }

    private LMConversation stored(String friend, int type, String... texts) {
        // Gets or creates the conversation under the hashed key of self, friend and type. Each
        // text then becomes a message from the friend to self, with sequences 1, 2, 3 in text
        // order; for three texts the last gets sequence 3.
        LMConversation conversation = LatteChatManager.getInstance().getOrCreateConversation(
                IMIdUtils.makeHashedIdKey(self, friend, type), self, friend, type);
        for (int i = 0; i < texts.length; i++) {
            CFMMessage message = new CFMMessage();
            message.conversationId = conversation.id;
            message.build();
            message.type = 0;
            message.content = texts[i];
            message.senderId = friend;
            message.receiverId = self;
            message.creatTime = System.currentTimeMillis();
            // Creation times are taken one after another and may be equal, so the sequence is what
            // orders the messages.
            message.sequence = i + 1;
            LatteChatManager.getInstance().addMessage(conversation.id, message);
        }
        // One looper idle of a second runs the main-thread work that is due before the
        // conversation is returned.
        idle();
        return conversation;
    }

    private static int listed(ListView list) {
        // Adapter rows minus header views, so a list with only headers, or with no adapter yet,
        // gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** A QR code as a scanner sees it: on a white card (the QR card tests read their codes with it). */
    public static String decode(Bitmap code) throws Exception {
        int width = code.getWidth();
        int height = code.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = code.getPixel(x, y);
                // Pixels less than half opaque become white, as on a white card: an alpha of 127
                // turns white, 128 keeps its color.
                pixels[y * width + x] = Color.alpha(pixel) < 128 ? Color.WHITE : pixel;
            }
        }
        // ZXing reads luminance from the packed ARGB ints, and the hybrid binarizer turns it into
        // black and white for the QR reader, which throws when it finds no code.
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private static ListView findList(View view) {
        // Depth first: the root itself is returned when it is a ListView, shown or not. Below the
        // root, a found list that is not shown is passed over and the search goes on with the next
        // child; null when none is found.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        // Depth first, returns the first EditText in child order, shown or not, or null when there
        // is none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within the next second of its clock, so
        // posted and slightly delayed work has run when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
