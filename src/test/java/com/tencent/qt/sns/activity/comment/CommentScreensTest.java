/*
 * Drives the comment screens end to end through Robolectric against a BackendStandIn that answers
 * from a map of canned replies. The replies are built once per class and keyed by tcp(command,
 * subcmd) paths or HTTP paths. Each test launches a screen through the app's own helpers and opens
 * it with startNext. It then polls with waitFor until the served data shows, and asserts on the
 * bar-joined texts of the window. Where a test checks what was sent, it scans the backend's
 * recorded TCP requests and parses the payload with Wire.
 */
package com.tencent.qt.sns.activity.comment;

import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.startNext;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.qtcf.grabzone.QuickSignIn;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.wire.Wire;
import com.tencent.protocol.comment_game_data_ext_protos.CommentGameDataExt;
import com.tencent.protocol.msgnotifysvr_pubg_protos.GetMessageRsp;
import com.tencent.protocol.msgnotifysvr_pubg_protos.MsgBoxContent;
import com.tencent.protocol.msgnotifysvr_pubg_protos.TimeStamp;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msg_notify_svr_msg_types;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msgnotifysvr_pubg_cmd_types;
import com.tencent.protocol.msgnotifysvr_pubg_protos.msgnotifysvr_pubg_subcmd_types;
import com.tencent.qt.base.net.Message;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.info.comment.views.MyCommentActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.wegame.comment.CommentListActivityHelper;
import com.tencent.wegame.comment.CommentType;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentToCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentToCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.AddCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CancelFavourCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CancelFavourCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.FavourCommentReq;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.FavourCommentRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GameData;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.NotifyInfo;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import okio.ByteString;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Comments as the user reaches them: the comment list of a topic, the input page that posts a
 * typed comment and refuses an empty one, the 评论通知 page of the drawer, and a picture set with
 * its comment banner; the stand-in backend serves the comment server and the HTTP hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentScreensTest {
    /**
     * Shared by every test in the class: it starts in startBackend and stops in stopBackend, so
     * its request log keeps the requests of earlier tests as well.
     */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Every comment-server reply below is keyed under this one command, and only the
        // subcommand differs.
        int cmd = commentsvr_cmd.CMD_COMMENT_SVR.getValue();
        // The first author holds a collector title, which the row shows as a badge.
        GameData titled = new GameData.Builder().user_ext_data(ByteString.of(new CommentGameDataExt.Builder()
                .collector_title_id(5).collector_edit_times(2).build().toByteArray())).build();
        // The favour counts 12 and 3 are the numbers the list shows beside each content. The
        // praise test expects 12 to become 13 and then return to 12.
        CommentItem first = new CommentItem.Builder().comment_id("c1").comment_uuid("u1").game_data(titled)
                .content(ByteString.encodeUtf8("first served comment")).favour_num(12).timestamp(1700000000).build();
        CommentItem second = new CommentItem.Builder().comment_id("c2").comment_uuid("u2")
                .content(ByteString.encodeUtf8("second served comment")).favour_num(3).timestamp(1700000100).build();
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The hot reply lists first before second with a total of 2, which the list renders as the
        // heading 热门评论(2).
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_HOT.getValue()), new GetMainCommentListHotRsp.Builder()
                .result(0).topic_id("77").total_num(2).next_start(0).hot_comment_list(Arrays.asList(first, second)).build().toByteArray());
        // The time list holds the same two comments in reverse order. Its comment_total_num of 2
        // is the count the picture-set banner shows.
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME.getValue()), new GetMainCommentListTimeRsp.Builder()
                .result(0).topic_id("77").total_num(2).comment_total_num(2).next_start(0)
                .time_comment_list(Arrays.asList(second, first)).build().toByteArray());
        // Both favour replies carry result 0, so each praise or cancel is accepted and the row's
        // count changes.
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_FAVOUR_COMMENT.getValue()), new FavourCommentRsp.Builder().result(0).build().toByteArray());
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_CANCEL_FAVOUR_COMMENT.getValue()), new CancelFavourCommentRsp.Builder().result(0).build().toByteArray());
        // The reply and post answers carry new ids (c4 and c3) so the input page sees a successful
        // add and finishes.
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_ADD_COMMENT_TO_COMMENT.getValue()),
                new AddCommentToCommentRsp.Builder().result(0).comment_id("c4").timestamp(1700000300).build().toByteArray());
        replies.put(tcp(cmd, commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue()),
                new AddCommentRsp.Builder().result(0).comment_id("c3").timestamp(1700000200).build().toByteArray());
        List<MsgBoxContent> notices = new ArrayList<MsgBoxContent>();
        // Each pair gives a notice's own text first and the commented text second, matching
        // self_content and target_content below.
        for (String[] notice : new String[][]{{"nice shot", "first served comment"}, {"agreed", "second served comment"}}) {
            NotifyInfo info = new NotifyInfo.Builder().app_id(1).topic_id("77").comment_id("c9").from_user_id("u5")
                    .to_user_id("u6").self_content(ByteString.encodeUtf8(notice[0]))
                    .target_content(ByteString.encodeUtf8(notice[1])).build();
            // Each NotifyInfo is serialized into msg_content of a comment-and-reply message; both
            // notices share one timestamp and random value.
            notices.add(new MsgBoxContent.Builder().msg_type(msg_notify_svr_msg_types.MSG_TYPE_MCF_COMMENT_AND_REPLY.getValue())
                    .msg_content(ByteString.of(info.toByteArray()))
                    .msg_timestamp(new TimeStamp.Builder().msg_sec(1700000000).msg_usec(0).build()).random_value(1).build());
        }
        // One GetMessageRsp carries both notices with is_finish set to 1. Its uuid u6 is the
        // to_user_id of each notice.
        replies.put(tcp(msgnotifysvr_pubg_cmd_types.CMD_MSG_NOTIFY_SVR_PUBG.getValue(),
                msgnotifysvr_pubg_subcmd_types.SUBCMD_GET_MESSAGE.getValue()), new GetMessageRsp.Builder().result(0)
                .uuid("u6").client_type(15).is_finish(1).rsp_msg_list(notices).build().toByteArray());
        // put registers an HTTP reply for the picture-article path; the two entries give the
        // gallery its 1/2 position and the first caption.
        put(replies, "http/php_cgi/cf_news/php/varcache_getpic_article.php", "{'title':'map album','list':["
                + "{'img_desc':'the north gate','img_url':'http://img.example/p1.jpg'},"
                + "{'img_desc':'the river bank','img_url':'http://img.example/p2.jpg'}]}");
        backend = new BackendStandIn(replies);
        backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /**
     * Runs before each test, so every test starts signed in as the same uuid and talks to the
     * shared backend.
     */
    @Before
    public void pointAppAtBackend() {
        QuickSignIn.reports("uuid-10001"); // these runs skip the sign-in
        backend.pointAppHere();
    }

    @Test
    public void commentListShowsServedComments() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // App id 1 and topic 77; topic 77 is the topic every served comment reply names.
        CommentListActivityHelper.launch(from, 1, "77");
        Activity list = startNext();
        View window = list.getWindow().getDecorView();
        // The replies are answered off the main thread, so the list is only read once the second
        // comment has appeared.
        waitFor(() -> texts(window).contains("|second served comment|"));
        String shown = texts(window);
        // The count sits directly before the content in the texts, so each match ties a favour
        // number to its own comment.
        assertTrue(shown, shown.contains("|12||first served comment|"));
        assertTrue(shown, shown.contains("|3||second served comment|"));
        assertTrue(shown, shown.contains("|热门评论(2)|"));
        // The list opened by launch leads with the all-comments heading even though the hot
        // heading is also present.
        assertTrue(shown, shown.startsWith("|全部评论(2)|"));
        View firstRow = findRowWith(window, "first served comment");
        // Only the first comment carries game data with a collector title (id 5), so only its row
        // shows the badge.
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.user_collector_badge).getVisibility());
        // The hot list opened on its own stays the hot list.
        CommentListActivityHelper.launchWithType(from, 1, "77", CommentType.COMMENT_HOT);
        // Opening with CommentType.COMMENT_HOT leads with the hot heading instead.
        View hot = startNext().getWindow().getDecorView();
        waitFor(() -> texts(hot).contains("|second served comment|"));
        assertTrue(texts(hot), texts(hot).startsWith("|热门评论(2)|"));
    }

    @Test
    public void praisingACommentCountsItAndTellsTheServer() throws Exception {
        CommentListActivityHelper.launch(Robolectric.buildActivity(Activity.class).setup().get(), 1, "77");
        View window = startNext().getWindow().getDecorView();
        waitFor(() -> findRowWith(window, "first served comment") != null);
        // The view under temp_line_bottom acts as the praise toggle; one click takes the served 12
        // to 13.
        findRowWith(window, "first served comment").findViewById(R.id.temp_line_bottom).performClick();
        waitFor(() -> texts(window).contains("|13||first served comment|"));
        boolean told = false;
        // The log spans the whole class, so any favour request naming c1 is enough; the flag is
        // OR-ed over all matches.
        for (Message request : backend.tcpRequests()) {
            if (request.subcmd == commentsvr_subcmd.SUBCMD_FAVOUR_COMMENT.getValue()) {
                told |= "c1".equals(new Wire().parseFrom(request.payload, FavourCommentReq.class).comment_id);
            }
        }
        assertTrue(told);
        // Taking the praise back names the comment's author, not the signed-in user.
        findRowWith(window, "first served comment").findViewById(R.id.temp_line_bottom).performClick();
        waitFor(() -> texts(window).contains("|12||first served comment|"));
        String author = null;
        // Each matching cancel overwrites author, so the last one recorded is the one checked.
        for (Message request : backend.tcpRequests()) {
            if (request.subcmd == commentsvr_subcmd.SUBCMD_CANCEL_FAVOUR_COMMENT.getValue()) {
                author = new Wire().parseFrom(request.payload, CancelFavourCommentReq.class).comment_uuid;
            }
        }
        // u1 is the comment_uuid of c1, the praised comment.
        assertEquals("u1", author);
    }

    @Test
    public void replyFromACommentsMenuAnswersThatComment() throws Exception {
        CommentListActivityHelper.launch(Robolectric.buildActivity(Activity.class).setup().get(), 1, "77");
        View window = startNext().getWindow().getDecorView();
        waitFor(() -> findRowWith(window, "second served comment") != null);
        // A tap on the content opens the item dialog whose list is read next.
        findRowWith(window, "second served comment").findViewById(R.id.comment_content).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_items);
        // Braces are stripped from the rows string so that only the three option labels, each
        // wrapped in bars, are compared.
        assertEquals("|回复||复制||举报|", rows(menu).replace("{", "").replace("}", ""));
        // Position 0 is the reply option, which opens the input page.
        menu.performItemClick(null, 0, 0);
        Activity input = startNext();
        ((EditText) input.findViewById(R.id.et_input_content)).setText("a reply typed by the user");
        input.findViewById(R.id.btn_send).performClick();
        // The input page finishes only after the send goes through, so this waits for the post to
        // complete.
        waitFor(input::isFinishing);
        String replied = null;
        for (Message request : backend.tcpRequests()) {
            if (request.subcmd == commentsvr_subcmd.SUBCMD_ADD_COMMENT_TO_COMMENT.getValue()) {
                AddCommentToCommentReq req = new Wire().parseFrom(request.payload, AddCommentToCommentReq.class);
                // Parent id and typed text are joined with a colon: here "c2:a reply typed by the
                // user".
                replied = req.parent_comment_id + ":" + req.content.utf8();
            }
        }
        assertEquals("c2:a reply typed by the user", replied);
    }

    @Test
    public void inputPagePostsTypedCommentAndRefusesEmptyOne() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInputHelper.startCommentInput(from, 1, "77", false);
        Activity input = startNext();
        View send = input.findViewById(R.id.btn_send);
        // With the field still empty, the click raises the toast 请输入发表内容 and posts nothing.
        send.performClick();
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("|请输入发表内容|"));
        ((EditText) input.findViewById(R.id.et_input_content)).setText("a comment typed by the user");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(input::isFinishing);
        String posted = null;
        for (Message request : backend.tcpRequests()) {
            // Both command and subcommand are matched, so a reply-to-comment request is not
            // counted.
            if (request.command == commentsvr_cmd.CMD_COMMENT_SVR.getValue()
                    && request.subcmd == commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue()) {
                AddCommentReq req = new Wire().parseFrom(request.payload, AddCommentReq.class);
                // Topic and text are joined as "77:a comment typed by the user".
                posted = req.topic_id + ":" + req.content.utf8();
            }
        }
        assertEquals("77:a comment typed by the user", posted);
    }

    @Test
    public void commentNotificationsOpenFromTheirPageUri() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyCommentActivity.launch(from);
        Activity page = startNext();
        // Confirms the intent resolved to the notification page itself.
        assertTrue(page instanceof MyCommentActivity);
        View window = page.getWindow().getDecorView();
        // Waits on "agreed", the text of the second notice, before reading both rows.
        waitFor(() -> rows(window).contains("agreed"));
        String shown = rows(window);
        // Each row pairs the own text after 回复你： with the commented text after 掌火用户:.
        assertTrue(shown, shown.contains("|回复你：nice shot||掌火用户:first served comment|"));
        assertTrue(shown, shown.contains("|回复你：agreed||掌火用户:second served comment|"));
    }

    @Test
    public void pictureSetShowsItsCommentBanner() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Topic 77 links the picture set to the served comment replies that fill its banner.
        DescribeImgGallaryActivity.startFromId(from, "map album", "9", "77", 1);
        Activity gallery = startNext();
        View window = gallery.getWindow().getDecorView();
        // The first caption shows once the HTTP album reply has been read.
        waitFor(() -> texts(window).contains("|the north gate|"));
        // The banner counts the topic's comments (the served time list holds two).
        waitFor(() -> texts(window).contains("|我也来说两句||2|"));
        // With two pictures served, the counter starts at 1/2.
        assertTrue(texts(window).contains("|1/2|"));
        // Its input page opens in the dark style that the picture set asks for.
        gallery.findViewById(R.id.Infocomment_input_content).performClick();
        Activity input = startNext();
        // The input page's background must come from the common_color_17 resource.
        assertEquals(R.color.common_color_17, shadowOf(input.findViewById(R.id.InputRelativeLayout).getBackground()).getCreatedFromResId());
    }

    /** The list row that shows the given text. */
    private static View findRowWith(View view, String text) {
        // A ListView's children are only the rows that have been laid out, so only those rows can
        // match.
        if (view instanceof ListView) {
            for (int i = 0; i < ((ListView) view).getChildCount(); i++) {
                View row = ((ListView) view).getChildAt(i);
                // The bars make the match cover one whole text, so a longer text that merely
                // contains the target does not count.
                if (texts(row).contains("|" + text + "|")) {
                    return row;
                }
            }
        }
        // Depth-first over the children, returning the first match in tree order. A ListView
        // without a matching row is still searched through its children. For a view that is not a
        // ViewGroup, the loop condition ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findRowWith(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing matches yet; the tests poll on this through waitFor until the row
        // appears.
        return null;
    }

    private static String tcp(int command, int subcmd) {
        // A command of 1 and a subcommand of 2 give the key "tcp/1_2.bin".
        return "tcp/" + command + "_" + subcmd + ".bin";
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The backend is handed over along with the condition.
        ScreenRun.waitFor(condition, backend);
    }
}
