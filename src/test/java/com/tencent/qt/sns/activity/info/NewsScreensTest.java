package com.tencent.qt.sns.activity.info;

import static com.tencent.qt.sns.ScreenRun.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFBaseInfoItem;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import com.tencent.wegame.framework_comment_pb.commentsvr_protos.CommentItem;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListHotRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.GetMainCommentListTimeRsp;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_cmd;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.commentsvr_subcmd;

import okio.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The news tab of the main screen shows the tabs of the app's default tab config; a news item
 * opens the news detail, whose page's requests set its comment bar, invite button and share.
 * The backend is the local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The comment server's hot page, which the comment list asks for first: one comment on topic 77.
        GetMainCommentListHotRsp page = new GetMainCommentListHotRsp.Builder().result(0).topic_id("77")
                .total_num(1).next_start(0).hot_comment_list(Collections.singletonList(new CommentItem.Builder()
                        .comment_id("c1").comment_uuid("u1").content(ByteString.encodeUtf8("first comment")).build()))
                .build();
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The time page, whose total the comment bars count.
        replies.put("tcp/" + commentsvr_cmd.CMD_COMMENT_SVR.getValue() + "_" + commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME.getValue()
                + ".bin", new GetMainCommentListTimeRsp.Builder().result(0).topic_id("77").total_num(2).comment_total_num(2)
                .next_start(0).time_comment_list(page.hot_comment_list).build().toByteArray());
        replies.put("tcp/" + commentsvr_cmd.CMD_COMMENT_SVR.getValue() + "_"
                + commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_HOT.getValue() + ".bin", page.toByteArray());
        backend = new BackendStandIn(replies);
        backend.start(0);
        backend.pointAppHere();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The main screen, with the intent the login barrier builds for it. */
    private MainActivity openMain() {
        Intent intent = new Intent();
        intent.setClass(app, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    @Test
    public void mainScreenShowsNewsTab() {
        MainActivity main = openMain();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("NewsMainFragment"));
        StringBuilder texts = new StringBuilder();
        collectTexts(main.getWindow().getDecorView(), texts);
        // Tab names of assets/data/info_tab_cfg/cf_pc_info_tab_cfg_default.json.
        for (String tab : new String[]{"资讯", "视频", "赛事", "活动", "图片"}) {
            assertTrue(tab + " in " + texts, texts.indexOf("|" + tab + "|") >= 0);
        }
    }

    @Test
    public void newsDetailCountsCommentsAndOpensItsPicturesAndTags() {
        NewsEntry entry = new NewsEntry();
        entry.title = "patch notes";
        entry.topicId = "77";
        entry.url = "http://app.example/news/1.html";
        CFBaseInfoItem.openNewsDetail(openMain(), entry.url, entry);
        Activity detail = startNext();
        assertTrue(detail instanceof NewsDetailXmlActivity);
        android.webkit.WebView page = find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Once the page has loaded, the comment bar under it counts the topic's served comments.
        client.onPageFinished(page, "http://app.example/news/1.html");
        ScreenRun.waitFor(() -> texts(detail).contains("|我也来说两句||2|"), backend);

        // A tap on the page's second picture opens the pictures at it; a tag link opens the tag's page.
        client.shouldOverrideUrlLoading(page, "requestapp://images?param=" + base64("{'index':'1','items':"
                + "'[\\'http://img.example/1.jpg\\',\\'http://img.example/2.jpg\\',\\'http://img.example/3.jpg\\']'}"));
        Activity pictures = startNext();
        assertTrue(pictures instanceof NewsImgGalleryActivity);
        assertTrue(texts(pictures), texts(pictures).contains("|2/3|"));
        client.shouldOverrideUrlLoading(page, "requestapp://newsTagAction?param=" + base64("{'id':'9'}"));
        Activity tag = startNext();
        assertEquals("9", tag.getIntent().getStringExtra("tagId"));
    }

    @Test
    public void newsPageRequestsSetItsInviteButtonCommentBarAndCollecting() {
        Activity detail = openNewsPage("event page", "http://app.example/news/2.html");
        android.webkit.WebView page = find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The page's requests: an invite page with its comment topic, then sharing allowed; the
        // button reads 邀请 and the comment bar counts the topic's served comments.
        client.shouldOverrideUrlLoading(page, "requestapp://isInvite?param=" + base64("{'is_Invite':'1','comment':'77'}"));
        client.shouldOverrideUrlLoading(page, "requestapp://isShare?param=" + base64("{'is_share':'1'}"));
        ScreenRun.waitFor(() -> texts(detail).contains("|我也来说两句||2|"), backend);
        assertTrue(texts(detail), texts(detail).contains("|邀请|"));
        // A share request that allows collecting offers 收藏 among the share choices.
        client.shouldOverrideUrlLoading(page, "requestapp://share?param=" + base64("{'title':'t','icon':'','summary':'s',"
                + "'url':'http://app.example/news/2.html','collect_state':'1'}"));
        idle();
        assertTrue(ScreenRun.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("|收藏|"));
    }

    @Test
    public void newsPageAnswersTheShareButtonWithItsPicture() {
        Activity detail = openNewsPage(null, "http://app.example/news/3.html");
        android.webkit.WebView page = find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // 分享 on a news without a picture asks the page for one; the page's answer is the shared picture,
        // so the next 分享 opens the share choices at once.
        View share = find(detail.findViewById(com.tencent.qt.sns.R.id.nav_right_buttons), com.tencent.common.base.title.QTImageButton.class);
        share.performClick();
        assertEquals(WebRequstManager.localShareScript, shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "requestapp://localShareInfo?param=" + android.net.Uri.encode("{\"iconUrl\":\"http://img.example/p.png\"}"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        share.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens a news page from the main screen, as a news row does, once the page has loaded. */
    private Activity openNewsPage(String title, String url) {
        NewsEntry entry = new NewsEntry();
        entry.title = title;
        entry.url = url;
        CFBaseInfoItem.openNewsDetail(openMain(), url, entry);
        Activity detail = startNext();
        android.webkit.WebView page = find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return detail;
    }

    private static String base64(String json) {
        return android.util.Base64.encodeToString(json.replace('\'', '"').replace("\\\"", "\\'").replace("\\'", "\\\"")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    private static String texts(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Opens the screen that the last startActivity asked for, as the system resolves it. */
    private Activity startNext() {
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
        assertNotNull("no activity for " + next, info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            idle();
            assertTrue(screen.getWindow().getDecorView().isShown());
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("== " + type.getName() + " " + texts);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append('|').append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
