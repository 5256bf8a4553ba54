/*
 * Robolectric tests that drive the app's screens against a local backend, which answers each
 * request from the `served` map by its relative path. The news test opens a served article from
 * the main list and shares it to a WeChat friend. It then checks the started WeChat entry screen
 * and the task-done TCP request. The chat tests pick pictures in one-to-one and room chats, then
 * wait until the rows show the served link and count the upload POSTs. The chest test records what
 * a replaced `IWXAPI` is handed. Helpers write the pictures, drive the picker dialog and read the
 * chat rows, and every wait goes through `ScreenRun.waitFor` with the backend.
 */
package com.tencent.qt.sns.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.common.base.title.QTImageButton;
import com.tencent.common.pb.wire.WireHelper;
import com.tencent.latte.im.message.LMMessage;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.protocol.uploadsvr.PicUploadRsp;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.base.protocol.cf.personplay.CollectClipProto;
import com.tencent.qt.base.protocol.cf.personplay._activity_subcmd_type;
import com.tencent.qt.base.protocol.cf.personplay.grabland_personplay_cmd_type;
import com.tencent.qt.base.share.weixin.WeiXinShareImpl;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.chat.ChatActivity;
import com.tencent.qt.sns.activity.chat.ChatManager;
import com.tencent.qt.sns.activity.info.NewsDetailXmlActivity;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.photopicker.CPhotoGridActivity;
import com.tencent.qt.sns.activity.photopicker.ImageItem;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.db.chat.Conversation;
import com.tencent.qt.sns.grabzone.box.CFBoxGetActivity;
import com.tencent.qt.sns.wxapi.WXEntryActivity;
import com.tencent.sns.im.chat.IMSNSChatActivity;
import com.tencent.qtcf.grabzone.QuickSignIn;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Sharing a news page from its share button, and sending pictures in a chat, which uploads them.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndUploadTest {

    /**
     * Replies keyed by the path the backend is asked for. It is a concurrent map, so the resend
     * test can add the upload replies mid-run, after the chat has started, and the reply source's
     * reads still see them.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Each request is answered by a lookup in `served`, so a path the test has not put yields
     * null. The resend test relies on this to leave its first upload unanswered.
     */
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return served.get(relativePath);
        }
    });
    private Application app;

    /**
     * Runs before every test, so each one starts with a running backend that the app is already
     * pointed at.
     */
    @Before
    public void startBackend() throws Exception {
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        // Cleared because the news test sets it to mark WeChat as installed, and the property
        // would otherwise stay set for later tests in the same JVM.
        System.clearProperty("wechat.code");
        backend.stop();
    }

    @Test
    public void newsShareButtonSendsTheServedPageToWeChatAndCountsTheTask() throws Exception {
        // The list is written with single quotes and turned into JSON by the replace. For example,
        // `news(101, "sniper guide")` becomes `{"id":101,"type":1,"title":"sniper guide",...}`,
        // and `next_page` false means no further page is served.
        served.put("http/php_cgi/cf_news/php/varcache_getnews.php", ("{'news':[" + news(101, "sniper guide") + ","
                + news(102, "map guide") + "],'ads':[],'next_page':false}").replace('\'', '"').getBytes("UTF-8"));
        ScreenRun.noActivities(served); // the new-activity check and the event banner ask the same path by their query
        System.setProperty("wechat.code", "wx-code"); // WeChat is installed
        // `setup()` takes the main screen through create, start and resume, with `KEY_ENTER_ZONE`
        // set to 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        // Waiting for the second title rather than the first means the whole served list has been
        // shown.
        ScreenRun.waitFor(() -> ScreenRun.rows(main.getWindow().getDecorView()).contains("|map guide|"), backend);
        // Clearing what the main screen started so far lets `startNext` below return the article
        // screen and nothing earlier.
        shadowOf(app).clearNextStartedActivities();
        ListView list = find(main.getWindow().getDecorView(), ListView.class, "|sniper guide|");
        // Each row view is built fresh from the adapter and clicked at its own position and id.
        // There is no break, so every row holding the title is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (ScreenRun.texts(row).contains("|sniper guide|")) {
                list.performItemClick(row, i, i);
            }
        }
        Activity detail = ScreenRun.startNext();
        assertTrue(detail instanceof NewsDetailXmlActivity);

        find(detail.findViewById(R.id.nav_right_buttons), QTImageButton.class, "").performClick(); // the title bar's share button
        // The share button opens a dialog whose grid holds the share targets in the order asserted
        // below.
        GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_item_grid);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            names.append(ScreenRun.texts(targets.getAdapter().getView(i, null, targets)));
        }
        assertEquals("|QQ||QQ空间||朋友圈||微信好友|", names.toString());
        // Index 3 is the fourth target in that order, the WeChat-friend one.
        targets.performItemClick(targets.getChildAt(3), 3, 3);
        ScreenRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, backend);
        // `peekNextStartedActivity` in the wait leaves the intent in place, and
        // `getNextStartedActivity` then takes it.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue("the news goes to WeChat as a web page (its link)",
                answer.getStringExtra("_wxapi_stand_in_transaction").startsWith("webpage"));

        // Sharing a news counts as the daily share task (task 5) for the session's account.
        int[] task = {0};
        // Scans all TCP requests on every poll and decodes the payload of each one with the
        // personplay command and task-done subcommand. A one-element array carries the id out of
        // the lambda, and 0 means none seen yet.
        ScreenRun.waitFor(() -> {
            for (Message request : backend.tcpRequests()) {
                if (request.command == grabland_personplay_cmd_type.CMD_GRABLAND_PERSONPLAY.getValue()
                        && request.subcmd == _activity_subcmd_type.SUBCMD_TASK_DONE.getValue()) {
                    try {
                        task[0] = WireHelper.wire().parseFrom(request.payload, CollectClipProto.class).task_done_req.task_id;
                    } catch (java.io.IOException e) {
                        // A parse failure becomes an unchecked AssertionError, since the lambda
                        // cannot throw the checked IOException.
                        throw new AssertionError(e);
                    }
                }
            }
            return task[0] != 0;
        }, backend);
        assertEquals(5, task[0]);
    }

    @Test
    public void picturesPickedInAChatAreUploadedAndSentAsTheServedLinks() throws Exception {
        // `NO_WRAP` keeps the Base64 of the `PicUploadRsp` (result 0 and the picture link) on one
        // line, so it fits in a single header value.
        String reply = android.util.Base64.encodeToString(new PicUploadRsp.Builder().result(0)
                .picurl(ByteString.encodeUtf8("http://p.example/chat/pic-77")).build().toByteArray(), android.util.Base64.NO_WRAP);
        served.put("http/pic-upload.example/cgi-bin/upload", "ok".getBytes("UTF-8"));
        // The upload path is served twice: its body under the plain key, and a `ProtoBody` header
        // line under the same key with `.headers` appended.
        served.put("http/pic-upload.example/cgi-bin/upload.headers", ("ProtoBody: " + reply).getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On Wi-Fi, with the type name a device gives (Robolectric's network info has none).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The network and storage state are set before the main screen is built, so the activity
        // already sees them while it is set up.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        QuickSignIn.session("uuid-self", "token"); // the session that a QQ sign-in leaves
        shadowOf(app).clearNextStartedActivities();
        // Clearing the started activities first lets `startNext` return this chat screen.
        IMSNSChatActivity.launchWithUuid(main, "friend-uuid");
        Activity chat = ScreenRun.startNext();

        // The input bar's picture button, then 相册: the picker answers with two pictures.
        chat.findViewById(R.id.iv_select_image).performClick();
        // Item 1 of the picture button's dialog starts the picker, and its intent is taken so the
        // result can be delivered against it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(app).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        // Two real 40×30 JPEGs are written to the cache folder, so the paths handed back point at
        // readable files.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getAbsolutePath());
        }
        // Delivers the picker's answer as if it returned `RESULT_OK` with the paths under
        // `photos`.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        ScreenRun.waitFor(() -> sentPictures(rows) == 2, backend);
        // The request strings read method, host and path, so exactly two POSTs to the upload path
        // means one upload per picture.
        assertEquals(2, backend.httpRequests().stream().filter(r -> r.equals("POST pic-upload.example /cgi-bin/upload")).count());
    }

    @Test
    public void picturesPickedInAChatWhileOneUploadsAreEachUploadedOnce() throws Exception {
        serveUploadLinks();
        MainActivity main = signedInOnWifi();
        // The chat is opened right after `signedInOnWifi` cleared the started activities, so
        // `startNext` returns it.
        IMSNSChatActivity.launchWithUuid(main, "friend-busy"); // a chat of its own, as the chat keeps each one's messages for the run
        Activity chat = ScreenRun.startNext();

        // The picker answers with two pictures, and, while the first of them uploads, once more with a third.
        pickInChat(chat, picture("a.jpg"), picture("b.jpg"));
        // The second pick is delivered right after the first, before the waits let any upload
        // finish.
        pickInChat(chat, picture("c.jpg"));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        assertEachUploadedOnce(rows, 3);
    }

    @Test
    public void aPickedPictureThatIsGoneLeavesThePicturesAfterItQueued() throws Exception {
        String reply = android.util.Base64.encodeToString(new PicUploadRsp.Builder().result(0)
                .picurl(ByteString.encodeUtf8("http://p.example/chat/pic-77")).build().toByteArray(), android.util.Base64.NO_WRAP);
        served.put("http/pic-upload.example/cgi-bin/upload", "ok".getBytes("UTF-8"));
        served.put("http/pic-upload.example/cgi-bin/upload.headers", ("ProtoBody: " + reply).getBytes("UTF-8"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        QuickSignIn.session("uuid-self", "token");
        shadowOf(app).clearNextStartedActivities();
        IMSNSChatActivity.launchWithUuid(main, "friend-uuid");
        Activity chat = ScreenRun.startNext();

        // The picker answers with three pictures, the first of which is no longer there.
        chat.findViewById(R.id.iv_select_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(app).getNextStartedActivity();
        ArrayList<String> photos = new ArrayList<>();
        // This path is never written, so the first picked picture does not exist on disk.
        photos.add(new File(app.getCacheDir(), "gone.jpg").getAbsolutePath());
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getAbsolutePath());
        }
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        // Two sent rows show that the missing first picture did not stop the two after it from
        // uploading.
        ScreenRun.waitFor(() -> sentPictures(rows) == 2, backend);
    }

    @Test
    public void aPickedPictureThatIsGoneInARoomChatLeavesThePicturesAfterItQueued() throws Exception {
        serveUploadLinks();
        // Nothing is written for `gone.jpg`, as in the one-to-one test, but here through the room
        // chat's picture flow.
        Activity chat = openRoomChat(signedInOnWifi(), "room-gone");

        // The picker answers with three pictures, the first of which is no longer there.
        pickInChat(chat, new File(app.getCacheDir(), "gone.jpg").getAbsolutePath(), picture("a.jpg"), picture("b.jpg"));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        ScreenRun.waitFor(() -> sentPictures(rows) == 2, backend);
    }

    @Test
    public void picturesPickedInARoomChatWhileOneUploadsAreEachUploadedOnce() throws Exception {
        serveUploadLinks();
        Activity chat = openRoomChat(signedInOnWifi(), "room-busy");

        // The picker answers with two pictures, and, while the first of them uploads, once more with a third.
        pickInChat(chat, picture("a.jpg"), picture("b.jpg"));
        pickInChat(chat, picture("c.jpg"));
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);
        // Expects exactly three sent rows and three upload POSTs after the extra quiet period.
        assertEachUploadedOnce(rows, 3);
    }

    @Test
    public void aFailedPictureResentWhileOthersUploadIsSentAfterThem() throws Exception {
        // No upload replies are served yet in this test, so the first picture's upload gets
        // nothing back.
        Activity chat = openRoomChat(signedInOnWifi(), "room-resend");
        ListView rows = (ListView) chat.findViewById(R.id.lv_chat);

        // The first picture fails to upload (the upload server does not answer it); then it serves the links again.
        pickInChat(chat, picture("a.jpg"));
        // Waits until a picture message shows status 2, the failure state that `failedRow` looks
        // for.
        ScreenRun.waitFor(() -> failedRow(rows) >= 0, backend);
        serveUploadLinks();
        pickInChat(chat, picture("b.jpg"), picture("c.jpg"));
        // While the second picture uploads, the user taps the first one's failure mark and 重发消息.
        ScreenRun.waitFor(() -> rows.getAdapter().getCount() >= 2, backend);
        int failed = failedRow(rows);
        // The failed row's view is built from the adapter, and its failure mark is tapped. Item 0
        // of the dialog that follows is the resend choice.
        rows.getAdapter().getView(failed, null, rows).findViewById(R.id.btn_msg_fail).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Completes only once all three pictures, the resent one included, show the served link.
        ScreenRun.waitFor(() -> sentPictures(rows) == 3, backend);
    }

    /** The upload server answers each picture with the link pic-77. */
    private void serveUploadLinks() throws Exception {
        String reply = android.util.Base64.encodeToString(new PicUploadRsp.Builder().result(0)
                .picurl(ByteString.encodeUtf8("http://p.example/chat/pic-77")).build().toByteArray(), android.util.Base64.NO_WRAP);
        // Same body and header pair as in the first chat test. A later call overwrites both
        // entries with the same values.
        served.put("http/pic-upload.example/cgi-bin/upload", "ok".getBytes("UTF-8"));
        served.put("http/pic-upload.example/cgi-bin/upload.headers", ("ProtoBody: " + reply).getBytes("UTF-8"));
    }

    /** The main screen, signed in, with storage mounted and on Wi-Fi with the type name a device gives. */
    private MainActivity signedInOnWifi() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // The storage and network state are set before this build, so the main screen reads them
        // while being set up. The session is started after it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("KEY_ENTER_ZONE", 1)).setup().get();
        QuickSignIn.session("uuid-self", "token");
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** As the nearby-rooms list enters a room that the user is in; each test takes a room of its own, as the chat keeps each room's messages for the run. */
    private Activity openRoomChat(MainActivity main, String roomId) {
        // Type 5 with a comma-separated pair of member uuids is the room conversation that the
        // chat is opened from.
        Conversation room = new Conversation();
        room.session_id = roomId;
        room.session_name = "Nearby room";
        room.session_type = 5;
        room.setDstUuid("friend-1,friend-2");
        // The conversation is registered with the chat manager before the chat screen is started
        // from it.
        ChatManager.getInstance().addLbsConversation(room);
        ChatActivity.startFromConversation(main, room);
        return ScreenRun.startNext();
    }

    /** Waits for the pictures to be sent, then a second more for any upload that should not come. */
    private void assertEachUploadedOnce(ListView rows, int pictures) throws Exception {
        ScreenRun.waitFor(() -> sentPictures(rows) >= pictures, backend);
        // Ten rounds, each advancing the main looper 200 ms and sleeping 100 ms of real time, give
        // 2 s of looper time and about 1 s of wall time for a duplicate upload to show.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(pictures, sentPictures(rows));
        // Equality with the picture count fails on any upload beyond one per picture.
        assertEquals(pictures, backend.httpRequests().stream().filter(r -> r.equals("POST pic-upload.example /cgi-bin/upload")).count());
    }

    /** A new picture of the name in the cache folder; its path. */
    private String picture(String name) throws Exception {
        // `FileOutputStream` truncates an existing file of the same name, so calling this again
        // rewrites the picture.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The input bar's picture button, then 相册: the picker answers with the paths. */
    private void pickInChat(Activity chat, String... paths) {
        chat.findViewById(R.id.iv_select_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(app).getNextStartedActivity();
        // Copied into an `ArrayList` because `putStringArrayListExtra` takes that type.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(paths));
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photos", photos));
    }

    /** The row of the chat's picture message whose upload failed, or -1. */
    private static int failedRow(ListView rows) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof com.tencent.qt.sns.db.chat.Message && ((com.tencent.qt.sns.db.chat.Message) item).status == 2) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void pickerInSingleModeAnswersWithOnePicture() {
        // Only paths are set, and no files are written for them.
        ArrayList<ImageItem> album = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ImageItem item = new ImageItem();
            item.imagePath = new File(app.getCacheDir(), name).getAbsolutePath();
            album.add(item);
        }
        // `FLAG_SINGLE_MODE` true is the case under test. Both pictures are tapped, yet the result
        // must hold one path.
        Activity picker = Robolectric.buildActivity(CPhotoGridActivity.class, new Intent(app, CPhotoGridActivity.class)
                .putExtra("album", album).putExtra("FLAG_SINGLE_MODE", true)).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.gv_image);
        for (int i = 0; i < 2; i++) { // the user taps both pictures
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_image).performClick();
        }
        picker.findViewById(R.id.btn_send).performClick();
        // Reads the result the picker set for its caller when the send button is clicked.
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("photos").size());
    }

    @Test
    public void chestHelpShareSendsTheChestsLinkToWeChat() {
        // The session uuid set here is the one the expected share link carries.
        QuickSignIn.session("uuid-self", "token");
        List<BaseReq> sent = new ArrayList<>();
        // `sendReq` returns what `List.add` returns, true, so every request is reported as sent
        // and kept in order.
        WeiXinShareImpl.api = new IWXAPI() { // WeChat, keeping what it is handed
            public boolean registerApp(String appId) { return true; }
            public boolean a() { return true; }
            public boolean sendReq(BaseReq req) { return sent.add(req); }
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
        try {
            // The box screen of a chest that friends help open, as the chest list starts it; its 邀请好友开启, then 微信好友.
            Activity box = Robolectric.buildActivity(CFBoxGetActivity.class, new Intent(app, CFBoxGetActivity.class)
                    .putExtra("box_key", "K1&S1").putExtra("box_type", 2).putExtra("keys_num", 2)).setup().get();
            box.findViewById(R.id.sub_mit).performClick();
            GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_item_grid);
            // Index 3 is the WeChat-friend target, as in the news test's grid.
            targets.performItemClick(targets.getChildAt(3), 3, 3);
            ScreenRun.waitFor(() -> !sent.isEmpty(), backend);
            // The first recorded request is cast to the send-message request type, and its message
            // carries a web-page object.
            WXMediaMessage message = ((SendMessageToWX.Req) sent.get(0)).message;
            assertEquals("http://activity.example/act/a20140917qt_test/packs.htm?uuid=uuid-self&box_key=K1&box_sub_key=S1",
                    ((WXWebpageObject) message.mediaObject).webpageUrl);
            assertEquals("点击开启宝箱，极品武器，见者有份", message.description);
        } finally {
            // Reset in `finally`, so later tests do not keep the recording API even when an
            // assertion fails.
            WeiXinShareImpl.api = null;
        }
    }

    /** The picture messages of the chat whose content is the served link. */
    private static int sentPictures(ListView rows) {
        // Counts every row whose content equals the link, whether it is an `LMMessage` row or a db
        // chat `Message` row.
        int sent = 0;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            // `&&` binds tighter than `||`, so each type check is paired with its own content
            // check.
            if (item instanceof LMMessage && "http://p.qpic.cn/chat/pic-77".equals(((LMMessage) item).content)
                    || item instanceof com.tencent.qt.sns.db.chat.Message && "http://p.qpic.cn/chat/pic-77".equals(((com.tencent.qt.sns.db.chat.Message) item).content)) {
                sent++;
            }
        }
        return sent;
    }

    private static String news(int id, String title) {
        // Single quotes here become double quotes in the caller's replace. The title is inserted
        // as given, and the image and page links are built from the id.
        return "{'id':" + id + ",'type':1,'title':'" + title + "','publication_date':'2026-12-01 10:00:00',"
                + "'image_url':'http://img.example/" + id + ".png','url':'http://news.example/" + id + ".html'}";
    }

    /** The first shown view of the type whose texts hold the given text. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        // A depth-first search in pre-order: a view is tested before its children. The text is
        // matched against both `texts` and `rows` of the view, and an empty text matches any shown
        // view of the type.
        if (type.isInstance(view) && view.isShown() && (ScreenRun.texts(view) + ScreenRun.rows(view)).contains(text)) {
            return type.cast(view);
        }
        // The `instanceof` check in the loop condition ends the loop at once for a plain view, so
        // only groups are descended into.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        // Null when no shown view of the type holds the text anywhere in the tree.
        return null;
    }
}
