/*
 * Drives four news-section screens in Robolectric, each built directly, and checks what they
 * render from replies that one shared BackendStandIn serves. The class setup fills a map from
 * request keys to reply bytes: JSON text under HTTP paths, encoded protocol messages under
 * game-server command pairs keyed through tcp, and an image for the video thumbnail. Each test
 * points the app at that backend first. It then polls with waitFor until the expected text
 * appears, and matches bar-delimited fragments of ScreenRun.texts output.
 */
package com.tencent.qt.sns.activity.info;

import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.startNext;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.tencent.common.downloader.CacheManager;
import com.tencent.qt.base.protocol.cf.cfdataproxy.*;
import com.tencent.qt.base.protocol.member.herotime.*;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.messageboard.*;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.comment.CommentLoader;
import com.tencent.qt.sns.activity.info.comment.views.NewsCommentBar;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.*;
import com.tencent.qt.sns.activity.info.video.SmallPlayerBaseActivity;
import com.tencent.qt.sns.activity.user.hero.FreindVideoFragment;
import com.tencent.qt.sns.backendstub.BackendStandIn;

import okio.ByteString;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Old-version pieces that nothing in the program starts: the comment bar, the bets page, the small
 * player and the friends' video list, each run from its own entry with
 * the stand-in backend serving the HTTP hosts and the game servers.
 */
@RunWith(RobolectricTestRunner.class)
public class OldNewsScreensTest {
    /** One backend for the class: the app's downloader keeps the proxy port it first read. */
    private static BackendStandIn backend;

    /**
     * Runs once for the class. Every reply the tests need goes into the map before the backend is
     * built, because the map is handed over at construction.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Map<String, byte[]> replies = new HashMap<String, byte[]>();
        // The served count of '3' is what both comment-bar tests expect to see as 3条.
        put(replies, "http/article/batchcommentnum", "{'errCode':0,'data':[{'targetid':'t1','commentnum':'3'}]}");
        put(replies, "http/article/t1/hotcomment", "{'errCode':0,'data':{'commentid':[{'id':'c1',"
                + "'content':'first hot comment','userinfo':{'nick':'veteran','head':''}}]}}");
        // A timeline reply with no comments and hasnext false, so only the hot comment supplies
        // text for the assertions.
        put(replies, "http/article/t1/comment/timeline", "{'errCode':0,'data':{'hasnext':false,'last':'0','total':'1','commentid':[]}}");
        // A single bet whose title, league and profit_score of 50 appear in mineBetsShowServedBet;
        // the profit shows as 赢50 padded with spaces.
        put(replies, "http/php_cgi/cf_news/php/competitions/user_bet_history_uuid.php", "{'list':[{'topic_id':'1','title':'who wins',"
                + "'event_id':'e1','competitions':'CF league','bet':'team A','bet_score':'100','bet_time':1500000000,'odds':'1.5',"
                + "'profit_score':'50','bet_flag':true}],'next_page':false}");
        // The user's one game area with its game data, then a friend's video in it and its praises.
        int proxy = cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue();
        // Keys from tcp pair the data-proxy command with each subcommand. Area 1 and the game info
        // for area 1 supply the gunner and area one text in the friend-video page header.
        replies.put(tcp(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_AREA_LIST.getValue()), new QueryUserAreaListRes.Builder()
                .area_list(Collections.singletonList(new UserAreaInfo.Builder().area_id(1).area_name("area one").build()))
                .result(0).build().toByteArray());
        replies.put(tcp(proxy, cf_data_proxy_subcmd.SUBCMD_QUERY_USER_BATCH_GAMEINFO.getValue()), new QueryUserBatchInfoRes.Builder()
                .user_game_info_list(Collections.singletonList(new UserGameInfo.Builder().area_id(1).nick("gunner").build()))
                .result(0).build().toByteArray());
        // The video's picture address is a prefix that the row ends with the picture's size.
        VideoInfo video = new VideoInfo.Builder().uin(1).vid(ByteString.encodeUtf8("v1")).area_id(1)
                .game_name(ByteString.encodeUtf8("match one")).url(ByteString.encodeUtf8("http://img.example/hero/v1_")).build();
        // The thumbnail key is the video's url prefix followed by 190, the size the row appends;
        // the friend-video test waits for this exact GET.
        replies.put("http/img.example/hero/v1_190", ScreenRun.picture(0xFF336699));
        // The friend timeline reply wraps the single video v1, with total_num 1.
        replies.put(tcp(herotimesvr_cmd_types.CMD_HEROTIMESVR.getValue(), herotimesvr_subcmd_types.SUBCMD_GET_FRIENDVIDEO_NEW.getValue()),
                new GetFriendTimelineNewRsp.Builder().result(0).info_list(Collections.singletonList(new FriendTimelineInfoNew.Builder()
                        .info_list(Collections.singletonList(video)).total_num(1).build())).build().toByteArray());
        // Praise counts for video v1 are served under the message-board command and praise
        // subcommand pair.
        replies.put(tcp(SvrCmd.CMD_MESSAGEBOARD.getValue(), SvrSubCmd_LOL_Hero_Time.LOL_SUBCMD_GET_HERO_TIME_PRAISE.getValue()),
                new GetHeroTimePraiseRsp.Builder().result(ErrCode.ERR_CODE_OK).parise_info(Collections.singletonList(
                        new HeroTimePraiseInfo.Builder().video_id("v1").praise_total_num(3).build())).build().toByteArray());
        backend = new BackendStandIn(replies);
        // Port 0 is passed to start; the small-player test reads the HTTP port back through
        // httpPort instead of assuming one.
        backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // smallPlayerPlaysVideoIdThroughItsController sets this system property, and it would
        // outlive the class in the same JVM, so it is cleared here.
        System.clearProperty("tvk.video.url");
    }

    @Before
    public void pointAppAtBackend() {
        // Robolectric gives each test a fresh application, so the app's backend settings are
        // redone before every test while the backend itself stays up.
        backend.pointAppHere();
    }

    @Test
    public void commentBarShowsServedCountAndHotComment() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The bar is built straight from its constructor for target t1, then set as the whole
        // content view of a bare activity.
        NewsCommentBar bar = new NewsCommentBar(host, "t1", 7L, CommentLoader.CommentTargetType.COMMENT_NEWS, "news");
        host.setContentView(bar);
        // Waits on the hot comment first; the count and the nick are then checked on a single
        // snapshot of the texts.
        waitFor(() -> texts(bar).contains("|first hot comment|"));
        String shown = texts(bar);
        assertTrue(shown, shown.contains("|3条|"));
        assertTrue(shown, shown.contains("|veteran|"));
    }

    @Test
    public void commentBarReplacesCachedCountWithServedOne() throws Exception {
        // The count URL for t1, used as the cache key so that a stale count of 1 is already stored
        // when the bar opens.
        String url = "http://read.comments.example/article/batchcommentnum?targetid[]=t1&source=29";
        CacheManager cache = CacheManager.getInstance();
        File stale = new File(RuntimeEnvironment.getApplication().getCacheDir(), "stale-count");
        Files.write(stale.toPath(), "{'errCode':0,'data':[{'targetid':'t1','commentnum':'1'}]}".getBytes("UTF-8"));
        // Only filePath is set on the expire data, pointing the cache entry at the stale file
        // written above.
        CacheManager.ExpireData data = new CacheManager.ExpireData();
        data.filePath = stale.getAbsolutePath();
        cache.putExpireData(url, data);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NewsCommentBar bar = new NewsCommentBar(host, "t1", 7L, CommentLoader.CommentTargetType.COMMENT_NEWS, "news");
        host.setContentView(bar);
        // Holds only once the served 3 is shown; a bar that kept the cached 1 would never satisfy
        // this wait.
        waitFor(() -> texts(bar).contains("|3条|"));
    }

    @Test
    public void mineBetsShowServedBet() {
        GuessUserBetsActivity screen = Robolectric.buildActivity(GuessUserBetsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuessUserBetsActivity.class)).setup().get();
        MineBetsFragment bets = new MineBetsFragment();
        Bundle args = new Bundle();
        args.putString("id", "1");
        bets.setArguments(args);
        // commitNow attaches the fragment into ll_content synchronously, so getView is non-null
        // when waitFor starts polling.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.ll_content, bets).commitNow();
        waitFor(() -> texts(bets.getView()).contains("|who wins|"));
        String shown = texts(bets.getView());
        assertTrue(shown, shown.contains("|CF league|"));
        assertTrue(shown, shown.contains("|  赢50  |"));
    }

    @Test
    public void smallPlayerPlaysVideoIdThroughItsController() {
        // Every media source reports a 10000 ms duration with no preparation delay, which the
        // controller shows as 00:10 in total_time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Points the player's video URL pattern at the backend's HTTP port; stopBackend clears the
        // property afterwards.
        System.setProperty("tvk.video.url", "http://127.0.0.1:" + backend.httpPort() + "/video/%s.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallPlayerBaseActivity.class)
                .putExtra("type", 0).putExtra("vid", "v1").putExtra("videoId", 5L);
        SmallPlayerBaseActivity player = Robolectric.buildActivity(SmallPlayerBaseActivity.class, intent).setup().get();
        // "Play on" of the controller's network hint.
        player.findViewById(R.id.tv_play).performClick();
        // contentEquals compares against the TextView's CharSequence directly, so styled text
        // still matches.
        waitFor(() -> "00:10".contentEquals(((TextView) player.findViewById(R.id.total_time)).getText()));
        // Once playback is under way, the loading spinner must be gone and the pause button must
        // show the pause icon, identified by the drawable's resource id.
        assertEquals(View.GONE, player.findViewById(R.id.iv_loading).getVisibility());
        assertEquals(R.drawable.control_icon_pause,
                shadowOf(((ImageView) player.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void friendVideoRowOpensTheHeroVideo() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FreindVideoFragment()).commitNow();
        View page = host.findViewById(android.R.id.content);
        // This header text comes from the area list and batch game info replies.
        waitFor(() -> texts(page).contains(" | gunner | area one|"));
        // Nothing is stored yet, so the page asks the server for the videos as it opens.
        ListView list = (ListView) host.findViewById(R.id.xList);
        waitFor(() -> list.getChildCount() > 0 && texts(list).contains("|match one|"));
        // Waits until the backend has logged the thumbnail request, so the row has bound its image
        // view before it is clicked.
        waitFor(() -> backend.httpRequests().contains("GET img.example /hero/v1_190"));
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        // startNext returns the screen that the click launched; its url extra must carry the video
        // id v1 as file_uuid.
        Activity video = startNext();
        assertTrue(video.getIntent().getStringExtra("url"), video.getIntent().getStringExtra("url").contains("file_uuid=v1"));
        assertTrue(texts(video.getWindow().getDecorView()).contains("|火线时刻视频|"));
    }

    private static String tcp(int command, int subcmd) {
        // Example: command 5 and subcommand 2 give tcp/5_2.bin, the key form that game-server
        // replies are stored under.
        return "tcp/" + command + "_" + subcmd + ".bin";
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }
}
