/*
 * Draws a group's QR code into a PNG in the app's cache directory, registers a content provider
 * that serves it as the only camera-album picture, and puts the QR proxy and group-info replies
 * into SocialRun's reply map. It then walks the scanner's album path screen by screen. Each
 * screen's result is handed back to the screen below it by hand with receiveResult, from the
 * picture grid to the album list, then to the scanner, then to the main screen. It ends by
 * checking that the join page shows the stubbed group and that the proxy was asked with the same
 * link the code encodes.
 */
package com.tencent.sns.im;

import static com.tencent.qt.sns.ScreenRun.key;
import static com.tencent.qt.sns.ScreenRun.texts;
import static com.tencent.qt.sns.ScreenRun.waitFor;
import static com.tencent.sns.im.SocialRun.app;
import static com.tencent.sns.im.SocialRun.utf8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_cmd_types;
import com.tencent.qt.base.protocol.chat.chatmgrsvr.chatmgrsvr_subcmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.ChatMemberInfo;
import com.tencent.qt.base.protocol.chat.datasvr.ChatSessionInfo;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatMemberRsp;
import com.tencent.qt.base.protocol.chat.datasvr.GetChatSessionRsp;
import com.tencent.qt.base.protocol.chat.datasvr.SessionMembersList;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_cmd_types;
import com.tencent.qt.base.protocol.chat.datasvr.datasvr_chat_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.utils.CQRUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.sns.im.contact.IMGroupAddingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * The friends tab's 扫一扫 menu item: a group's code read from a photo leads to the group's join page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    private final SocialRun run = new SocialRun();

    @After
    public void stopBackend() {
        // The backend was started inside run.main, so it is stopped after the test even when an
        // assertion fails.
        run.backend.stop();
    }

    @Test
    public void scanMenuReadsAGroupCodeFromAPhotoAndOpensTheGroupsJoinPage() throws Exception {
        // A photo of a group's code, as the group's QR page draws it, in the phone's pictures.
        File photo = new File(app().getCacheDir(), "group-code.png");
        // The link built here is rebuilt at the end of the test and compared with the url that the
        // main screen sent to the QR proxy, so both sides must use the same proxy path and id.
        Bitmap code = CQRUtil.generateQrCode(UrlUtil.resolveUrl(CQRUtil.getProxyPath() + "S" + "group-7"), 300, 300, null);
        // getPixels copies the whole 300 by 300 bitmap row by row, with a stride of 300, into this
        // array.
        int[] pixels = new int[300 * 300];
        code.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        for (int i = 0; i < pixels.length; i++) {
            // Any pixel with an alpha under 128 becomes opaque white and every other pixel is
            // kept. A fully transparent pixel (alpha 0) turns white, while an opaque black module
            // (alpha 255) stays black.
            pixels[i] = Color.alpha(pixels[i]) < 128 ? Color.WHITE : pixels[i]; // on a white card
        }
        // The edited pixels become a new ARGB_8888 bitmap, because the pixels were changed in the
        // array and not in the code bitmap.
        Bitmap picture = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        // Try-with-resources closes the file before the provider hands out its path, so the
        // scanner reads a complete PNG.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG is lossless, so the quality value of 100 does not change the stored pixels.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering under MediaStore's authority routes the album screens' queries on the
        // content resolver to Pictures, which serves the one photo.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures(photo));
        // The QR proxy turns the scanned link into the page it leads to; the group's info for that page.
        run.replies.put("http/php_cgi/cf_news/php/qrcode_proxy.php", ("{\"errno\":0,\"schemeurl\":\"cfpage://chatGroup?param="
                + android.util.Base64.encodeToString("{\"sessionId\":\"group-7\"}".getBytes("UTF-8"), android.util.Base64.NO_WRAP)
                + "\"}").getBytes("UTF-8"));
        // The group's name is checked on the join page, and its member total of 2 agrees with the
        // two members served below.
        ChatSessionInfo info = new ChatSessionInfo.Builder().chat_session_id(utf8("group-7")).session_name(utf8("CF战队"))
                .session_type(2).total_members_num(2).build();
        // Answers the chat manager's session-info request with the single session built above.
        run.replies.put(key(chatmgrsvr_cmd_types.CMD_CHATMGRSVR, chatmgrsvr_subcmd_types.SUBMCD_GET_CHAT_SESSION_INFO),
                new GetChatSessionRsp.Builder().result(0).chat_session_list(Arrays.asList(
                        new GetChatSessionRsp.ChatSession.Builder().chat_session_info(info).build())).build().toByteArray());
        // Two member ids with query_completed set to 1. The join page's count of 2 is awaited at
        // the end.
        run.replies.put(key(datasvr_chat_cmd_types.CMD_DATASVR_CHAT, datasvr_chat_subcmd_types.SUBCMD_GET_CHAT_MEMBERS),
                new GetChatMemberRsp.Builder().result(0).query_completed(1).session_members(new SessionMembersList.Builder()
                        .members_list(Arrays.asList(new ChatMemberInfo.Builder().user_id(utf8("member-1")).build(),
                                new ChatMemberInfo.Builder().user_id(utf8("member-2")).build())).build()).build().toByteArray());
        // false picks the PC zone in the zone chooser. Sign-in also starts the backend and points
        // the app at it.
        MainActivity main = run.main(false);
        ShadowChoreographer.setPaused(true); // the scan line moves for ever: frames come only as time passes
        // Item 2 of the friends tab's title menu is the scan entry.
        run.menu(run.friendsTab(main, 0), 2);
        Activity scanner = run.next();
        // The screen's text is passed as the assertion message, so a failure shows what the
        // scanner does show.
        assertTrue(texts(scanner.getWindow().getDecorView()), texts(scanner.getWindow().getDecorView()).contains("|相册||闪光灯||我的二维码|"));

        // 相册: the album list, the album's pictures, the photo picked and sent back to the scanner.
        scanner.findViewById(R.id.barcode_photos).performClick();
        // The album button starts the album list, which run.next opens.
        Activity albums = run.next();
        GridView albumGrid = (GridView) albums.findViewById(R.id.gv_album);
        // One photo in one bucket gives exactly one album.
        assertEquals(1, albumGrid.getAdapter().getCount());
        // A click at position 0 with no view and id 0 opens that album's pictures.
        albumGrid.performItemClick(null, 0, 0);
        Activity pictures = run.next();
        GridView pictureGrid = (GridView) pictures.findViewById(R.id.gv_image);
        // Clicks the image in a cell freshly built for position 0, which picks the photo before
        // send is pressed.
        pictureGrid.getAdapter().getView(0, null, pictureGrid).findViewById(R.id.iv_image).performClick();
        pictures.findViewById(R.id.btn_send).performClick();
        // Results go down in order. The picture grid's result must reach the album list first, so
        // that the album list can set the result it then passes to the scanner.
        shadowOf(albums).receiveResult(pictures.getIntent(), shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
        shadowOf(scanner).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        // The scanner finishes once it has read the code. If it does not, the latest toast is
        // shown, which is where a failed read is reported.
        waitFor(() -> scanner.isFinishing(), () -> "not read: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The code read goes back to the main screen, which asks the QR proxy and opens the group's join page.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // run.next waits for up to thirty rounds of idling plus 100 ms sleeps for the join page to
        // be started.
        Activity join = run.next();
        assertTrue(join instanceof IMGroupAddingActivity);
        // The member count is filled in only after the session and member replies arrive, so the
        // test waits for it.
        waitFor(() -> "群成员(2)".equals(((TextView) join.findViewById(R.id.tv_member_num)).getText().toString()),
                () -> texts(join.getWindow().getDecorView()));
        assertEquals("CF战队", ((TextView) join.findViewById(R.id.tv_group_name)).getText().toString());
        String asked = null;
        // Every HTTP request is scanned, and the last one to the QR proxy wins.
        for (String request : run.backend.httpRequests()) {
            if (request.contains("qrcode_proxy.php?url=")) {
                // Takes the text after "url=" up to the next "&" and URL-decodes it. For example
                // "...?url=a%2Fb&x=1" gives "a/b".
                asked = URLDecoder.decode(request.substring(request.indexOf("url=") + 4).split("&")[0], "UTF-8");
            }
        }
        assertEquals(UrlUtil.resolveUrl(CQRUtil.getProxyPath() + "S" + "group-7"), asked);
    }

    /** The phone's picture store, holding the given photos in the camera album. */
    public static final class Pictures extends ContentProvider {
        /**
         * Row i carries id i + 1, so the first photo has id "1".
         */
        private final File[] photos;

        public Pictures(File... photos) {
            this.photos = photos;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Each row supplies four values, so a projection of any other length makes
            // MatrixCursor.addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A query on any uri other than the external images uri returns an empty cursor with
            // the caller's columns.
            for (int i = 0; i < photos.length && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); i++) {
                // The values are the id, the file path, then "camera" and "Camera", which put
                // every photo in the same bucket.
                cursor.addRow(new Object[]{String.valueOf(i + 1), photos[i].getPath(), "camera", "Camera"});
            }
            return cursor;
        }

        /**
         * These calls are not needed to read photos, so each one returns null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

}
