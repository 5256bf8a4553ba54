package com.tencent.qt.sns.activity.info.video;

import static com.tencent.qt.sns.ScreenRun.startNext;
import static com.tencent.qt.sns.ScreenRun.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.CacheVideoActivity;
import com.tencent.qt.sns.activity.info.data.VideoDownloader;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.qt.qtl.activity.shortvideo.list.bean.ShortVideo;
import com.tencent.qt.sns.shortvideo.NewsVideoListService;
import com.tencent.video.player.PlayerManager;
import com.tencent.video.player.VideoPlayer;
import com.tencent.video.player.activity.PlayerActivity;
import com.tencent.qtcf.grabzone.QuickSignIn;
import com.tencent.wegame.framework_comment_pb.commentsvr_protos.*;

import okio.ByteString;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The video screens, each opened from the entry that the program calls, on video lists, details
 * and streams that the stand-in backend serves: the video detail with its related videos and
 * comment bar, the detail by vid, album detail and all-videos pages, the category page and its
 * video list, the live list, an author's videos, the short-video list, the download centre and
 * the full-screen player.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    /** What the backend serves; each test sets the replies of its screens. */
    private static final Map<String, byte[]> replies = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
    /** One backend for the class: the app's downloader keeps the proxy port it first read. */
    private static BackendStandIn backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn(new ReplySource() {
            @Override
            protected byte[] get(String relativePath) {
                return replies.get(relativePath);
            }
        });
        backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        System.clearProperty("tvk.video.url");
    }

    @Before
    public void pointAppAtBackend() {
        replies.clear();
        backend.pointAppHere();
        AuthorizeSession.getInstance().setProxyTicket(new MCFTicket()); // no one signed in
    }

    /** One video as the video portal lists it, without its closing brace. */
    private static String video(int id, String title, int plays) {
        return "{'iVideoId':'" + id + "','sTitle':'" + title + "','iFrom':'2','iTotalPlay':'" + plays + "','videoDigg':'"
                + plays / 10 + "','sExt3':'http://media.example/" + id + ".mp4','sUrl':'http://media.example/" + id
                + ".html','sIMG':'','iTime':'9" + id + "','sCreated':'2016-03-01 10:00:00'";
    }

    /** A page of videos as the portal's search answers it, in the script variable given. */
    private static String page(String variable, String... videos) {
        return "var " + variable + "={'status':0,'msg':{'total':" + videos.length + ",'totalpage':1,'page':1,'result':["
                + String.join(",", videos) + "]}}";
    }

    @Test
    public void videoDetailShowsRelatedVideosAndCommentBarAndTakesLikesAndFollows() throws Exception {
        signInWithQQ();
        // The like and follow states of the video and its author, and the answer to a change of them.
        put("http/video-api.example/wmp/v3.1/", "var diggObj={'status':0,'msg':{'checked':0}}");
        put("http/apps.videoportal.example/wmp/v3.1/", "var subscribeObj={'status':0,'msg':{'checked':'0'}}");
        String related = "[" + video(2, "related two", 200) + "}," + video(3, "related three", 30000) + "}]";
        String detail = video(1, "main video", 12345) + ",'sNickName':'anchor man','sFaceUrl':'','userDesc':'plays well',"
                + "'iFans':'321','iUserId':'u9','linkList':" + related + "}";
        // The detail arrives as JSON text inside the reply's msg string.
        put("http/apps.videoportal.example/wmp/v3.1/public/search.php",
                "var searchObj={'status':0,'msg':" + JSONObject.quote(detail.replace('\'', '"')) + "}");
        // The comment server's newest page for the video's key, iVideoId 1: two comments.
        replies.put(tcp(commentsvr_cmd.CMD_COMMENT_SVR.getValue(), commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME.getValue()),
                new GetMainCommentListTimeRsp.Builder().result(0).topic_id("1").total_num(2).comment_total_num(2)
                        .time_comment_list(Arrays.asList(comment("c1", "nice"), comment("c2", "good"))).build().toByteArray());

        playOnWifi();
        VideoDetailPlayActivity.start(from(), 1L);
        Activity screen = startNext();
        waitFor(() -> shown(screen).contains("|anchor man|"));
        assertTrue(shown(screen), shown(screen).contains("|1.2万|"));
        // The player plays the video's URL: its controller shows the length that the URL serves.
        waitFor(() -> shown(screen).contains("|/01:05|"));
        // A QQ account likes the video, then follows its author.
        ((View) screen.findViewById(R.id.iv_like).getParent()).performClick();
        waitFor(() -> shown(screen).contains("|1235|"));
        waitFor(() -> shown(screen).contains("|加关注|")); // the button takes taps once the author's follow state has come in
        Thread.sleep(900); // SafeClickListener drops a tap within 800 ms of the last one
        screen.findViewById(R.id.btn_operate).performClick();
        waitFor(() -> shown(screen).contains("|322||已关注|"));
        ListView related2 = (ListView) screen.findViewById(R.id.lv_videos);
        related2.setSelection(related2.getCount() - 1);
        waitFor(() -> texts(related2).contains("|related three|"));
        assertTrue(texts(related2), texts(related2).contains("|related two|") && texts(related2).contains("|<video> 30000|"));
        // The comment bar under the video counts the comments under the video's key.
        TextView count = (TextView) screen.findViewById(R.id.comment_num);
        waitFor(() -> "2".contentEquals(count.getText()) && count.isShown());
    }

    @Test
    public void videoByVidShowsTitleAndPlayCountAndHotComments() throws Exception {
        // The hot and newest comments of the video's topic, vid_v7: the hot ones are shown under it.
        replies.put(tcp(commentsvr_cmd.CMD_COMMENT_SVR.getValue(), commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_HOT.getValue()),
                new GetMainCommentListHotRsp.Builder().result(0).topic_id("vid_v7").total_num(2).next_start(0)
                        .hot_comment_list(Arrays.asList(comment("c1", "nice"), comment("c2", "good"))).build().toByteArray());
        replies.put(tcp(commentsvr_cmd.CMD_COMMENT_SVR.getValue(), commentsvr_subcmd.SUBCMD_GET_MAIN_COMMENT_LIST_TIME.getValue()),
                new GetMainCommentListTimeRsp.Builder().result(0).topic_id("vid_v7").total_num(2).comment_total_num(2)
                        .time_comment_list(Arrays.asList(comment("c3", "late"))).build().toByteArray());
        VideoDetailPlayByVidActivity.launch(from(), "v7", "by vid title", "", "2016-03-01 10:00:00", "23456");
        Activity screen = startNext();
        String shown = shown(screen);
        assertTrue(shown, shown.contains("|by vid title|") && shown.contains("|2.3万|"));
        waitFor(() -> shown(screen).contains("|good|"));
        assertTrue(shown(screen), shown(screen).contains("|热门评论(2)|") && shown(screen).contains("|nice|"));
    }

    @Test
    public void albumTabListsAlbumsThatOpenTheirDetailAndAllVideos() throws Exception {
        put("http/video-api.example/wmp/v3.1/", "var specialObj={'status':0,'msg':{'totalpage':1,'result':[{'iSpecialId':'s0',"
                + "'sName':'album zero','sDesc':'about zero','sImgUrl':''},{'iSpecialId':'s1','sName':'album one','sDesc':'about one','sImgUrl':''}]}}");
        // The 栏目 tab of the video page's tab row.
        new VideoTabsView(from()).findViewById(R.id.option_video_progrom).performClick();
        Activity albums = startNext();
        waitFor(() -> shown(albums).contains("|album one|"));
        assertTrue(shown(albums), shown(albums).contains("|about zero||album zero|"));

        put("http/video-api.example/wmp/v3.1/", "var SpecialInfo={'status':0,'msg':{'specialInfo':{'iSpecialId':'s1',"
                + "'iKeywordId':'k1','sName':'album one','sDesc':'about album','sImgUrl':'','iVideoNum':'2','iPlayNum':'5000'},"
                + "'newSpecialList':[" + video(4, "album four", 40) + "}," + video(5, "album five", 50) + "}]}}");
        // The like state of the album's videos, which the page checks on the same path.
        for (int id = 4; id <= 5; id++) {
            put("http/video-api.example/wmp/v3.1/?p0=1&p1=updateUserAction&p2=" + id + "&p3=2&p4=check&r0=json&r1=diggObj",
                    "var diggObj={'status':0,'msg':{'checked':0}}");
        }
        put("http/video-api.example/wmp/v3.1/?p0=1&p1=updateUserAction&p2=4&p3=2&p4=add&r0=json&r1=diggObj", "var diggObj={'status':0,'msg':{}}");
        // The album's first video, which its page plays by URL.
        put("http/video-api.example/wmp/v3.1/public/search.php", "var searchObj={'status':0,'msg':" + video(4, "album four", 40) + "}}");
        playOnWifi();
        ListView list = (ListView) albums.findViewById(R.id.listView);
        list.getChildAt(list.getHeaderViewsCount() + 1).findViewById(R.id.layout_item_top).performClick();
        Activity album = startNext();
        waitFor(() -> shown(album).contains("|album five|") && shown(album).contains("01:05|"));
        assertTrue(shown(album), shown(album).contains("|album one|") && shown(album).contains("|总播放量：5000|"));
        // The video's heart takes its like; a tap on its title likes nothing.
        TextView likes = (TextView) album.findViewById(R.id.tv_praise);
        String before = likes.getText().toString();
        ScreenRun.touch(album.findViewById(R.id.video_info_title));
        assertEquals(before, likes.getText().toString());
        ScreenRun.touch(album.findViewById(R.id.img_praise));
        assertEquals(String.valueOf(Long.parseLong(before) + 1), likes.getText().toString());
        // Another video of the album plays in the same page, which the manifest keeps on top for it.
        put("http/video-api.example/wmp/v3.1/public/search.php", "var searchObj={'status':0,'msg':" + video(5, "album five", 50) + "}}");
        ListView videos = (ListView) album.findViewById(R.id.listView);
        videos.getChildAt(videos.getHeaderViewsCount() + 1).findViewById(R.id.item_root_view).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.launchMode);
        ((VideoAlbumDetailActivity) album).onNewIntent(next);
        waitFor(() -> videos.getChildAt(videos.getHeaderViewsCount() + 1).findViewById(R.id.item_left_seleted_tag_for_video).isShown());

        put("http/video-api.example/wmp/v3.1/", page("userObj", video(6, "all six", 60) + "}", video(7, "all seven", 70) + "}"));
        album.findViewById(R.id.btn_goToAllVideo).performClick();
        Activity all = startNext();
        waitFor(() -> shown(all).contains("|all seven|"));
        assertTrue(shown(all), shown(all).contains("|all six|"));
    }

    @Test
    public void allVideosPageShowsTheVideosThatCameWhole() throws Exception {
        // The second video lacks most of its fields.
        put("http/video-api.example/wmp/v3.1/", page("userObj", video(6, "all six", 60) + "}", "{'iVideoId':'7','sTitle':'all seven'}"));
        VideoAlbumAllActivity.start(from(), "s1", "k1");
        Activity all = startNext();
        waitFor(() -> shown(all).contains("|all six|"));
        assertFalse(shown(all), shown(all).contains("|all seven|"));
    }

    @Test
    public void categoryOpensItsVideoList() throws Exception {
        put("http/video-data.example/wmp/data/js/v3/WMP_TYPELIST_GW_1.js", "var typeObj={'status':0,'msg':{'typelist_0':"
                + "[{'sName':'matches','iType':1},{'sName':'skills','iType':2},{'sName':'fun','iType':4}],'typelist_1':[{'sName':'league',"
                + "'iType':11},{'sName':'cup','iType':12}],'typelist_2':[{'sName':'sniper','iType':21}],'typelist_4':[]}}");
        put("http/video-api.example/wmp/v3.1/", page("searchObj", video(8, "list eight", 80) + "}", video(9, "list nine", 90) + "}"));
        // The 分类 tab of the video page's tab row.
        new VideoTabsView(from()).findViewById(R.id.option_video_categoy).performClick();
        Activity categories = startNext();
        waitFor(() -> shown(categories).contains("|sniper|"));
        assertTrue(shown(categories), shown(categories).contains("|matches||全部||league||cup|"));
        // The "league" sub-category of "matches".
        ListView list = (ListView) categories.findViewById(R.id.xList);
        GridView grid = (GridView) list.getChildAt(0).findViewById(R.id.innerGridView);
        grid.getChildAt(1).findViewById(R.id.tv_category_sub_name).performClick();
        Activity videos = startNext();
        waitFor(() -> shown(videos).contains("|list nine|"));
        assertTrue(shown(videos), shown(videos).contains("|list eight|") && shown(videos).contains("|<video> 90|"));
        // The 娱乐 tab opens the list of category 4 under its served name.
        new VideoTabsView(from()).findViewById(R.id.option_video_ent).performClick();
        Activity fun = startNext();
        waitFor(() -> shown(fun).contains("|list nine|"));
        assertTrue(shown(fun), shown(fun).contains("|fun|"));
    }

    @Test
    public void rankTabShowsEachPeriodsVideos() throws Exception {
        String ranks = "{'dpvlist':[" + video(1, "day one", 10) + "}," + video(2, "day two", 20) + "}],'wpvlist':[" + video(3, "week three", 30)
                + "}],'mpvlist':[" + video(4, "month four", 40) + "}],'newlist':[]}";
        put("http/video-data.example/wmp/data/js/v3/WMP_RANKLIST_GW_1.js", "var rankObj={'status':0,'msg':" + ranks + "}");
        new VideoTabsView(from()).findViewById(R.id.option_video_rank).performClick();
        Activity rank = startNext();
        waitFor(() -> shown(rank).contains("|day two|"));
        assertTrue(shown(rank), shown(rank).contains("|day one||10|"));
        rank.findViewById(R.id.option_rank_2).performClick();
        ViewPager pager = (ViewPager) rank.findViewById(R.id.viewpager);
        waitFor(() -> texts(pager.getChildAt(pager.getCurrentItem())).contains("|month four|"));
        // A finger on a ranked video opens its detail.
        ScreenRun.clickAround(ScreenRun.textView(pager.getChildAt(pager.getCurrentItem()), "month four"));
        assertEquals(4L, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("videoId", 0));
    }

    @Test
    public void followTabListsFollowedAuthorsAndUnfollowsOne() throws Exception {
        signInWithQQ();
        String authors = "{'page':0,'totalpage':1,'result':[{'iUserId':'u1','sFaceUrl':'','sNickName':'author one','videoList':"
                + "[{'sCreated':'2016-03-01 10:00:00'}]},{'iUserId':'u2','sFaceUrl':'','sNickName':'author two','videoList':[]}]}";
        put("http/apps.videoportal.example/wmp/v3.1/", "var mySubscribe={'status':0,'msg':" + authors + "}");
        new VideoTabsView(from()).findViewById(R.id.option_video_master).performClick();
        Activity follows = startNext();
        waitFor(() -> shown(follows).contains("|author two|"));
        assertTrue(shown(follows), shown(follows).contains("|已关注||author one||03-01|"));

        put("http/apps.videoportal.example/wmp/v3.1/", "var subscribeObj={'status':0,'msg':''}");
        ListView list = (ListView) follows.findViewById(R.id.lv_users);
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.btn_operate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_comfirm).performClick();
        waitFor(() -> shown(follows).contains("|加关注||author one|"));
    }

    @Test
    public void videoPageTabListsVideosUnderItsEntryTabs() throws Exception {
        put("http/video-api.example/wmp/v3.1/", page("searchObj", video(8, "tab eight", 80) + "}", video(9, "tab nine", 90) + "}"));
        // The news page's 视频 tab, next to the first tab, is made as the main screen opens.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class))
                .setup().get();
        waitFor(() -> shown(main).contains("|tab nine|"));
        assertTrue(shown(main), shown(main).contains("|栏目||直播||分类||排行||娱乐|") && shown(main).contains("|tab eight||||<video> 80|"));
    }

    @Test
    public void liveListShowsStreams() throws Exception {
        put("http/api.plu.cn/tga/streams", "{'data':{'items':[{'preview':'','viewers':'1500','channel':{'status':'live one',"
                + "'domain':'d1','name':'host one'}},{'preview':'','viewers':'25000','channel':{'status':'live two',"
                + "'domain':'d2','name':'host two'}}]}}");
        new VideoTabsView(from()).findViewById(R.id.option_video_live).performClick();
        Activity live = startNext();
        waitFor(() -> shown(live).contains("|live two|"));
        assertTrue(shown(live), shown(live).contains("|host one||<video> 1500||正在直播|")
                && shown(live).contains("|<video> 2.5万|"));
        // A finger on a stream opens its live page.
        ScreenRun.clickAround(ScreenRun.textView(live.getWindow().getDecorView(), "live two"));
        assertEquals("http://star.longzhu.com/m/d2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void authorPageShowsProfileAndVideosAndFollows() throws Exception {
        signInWithQQ();
        put("http/apps.videoportal.example/wmp/v3.1/", "var checkUserObj={'status':0,'msg':{'sNickName':'author nick',"
                + "'sFaceUrl':'','iFans':'4321','iVideoTotal':'2','sDesc':'makes videos'}}");
        put("http/video-api.example/wmp/v3.1/", "var UserActionInfo={'status':0,'msg':{'page':1,'totalpage':1,'result':["
                + video(11, "mine eleven", 110) + "}," + video(12, "mine twelve", 120) + "}]}}");
        UserVideoListActivity.start(from(), "u9", false);
        Activity author = startNext();
        waitFor(() -> shown(author).contains("|mine twelve|") && shown(author).contains("|author nick|"));
        assertTrue(shown(author), shown(author).contains("|makes videos||4321||2|") && shown(author).contains("|15:11|"));
        // A QQ account follows the author from the page's header.
        put("http/apps.videoportal.example/wmp/v3.1/", "var subscribeObj={'status':0,'msg':''}");
        author.findViewById(R.id.btn_operate).performClick();
        waitFor(() -> shown(author).contains("|4322|") && shown(author).contains("|已关注|"));
    }

    @Test
    public void shortVideoListShowsServedVideos() throws Exception {
        put("http/php_cgi/cfmobile_news/php/varcache_getshortv.php", "{'code':'0','next':'','list':["
                + "{'id':'s1','vid':'v1','title':'short one'},{'id':'s2','vid':'v2','title':'short two'}]}");
        playOnWifi();
        NewsVideoListService.start(from(), "1", new ArrayList<>(), true);
        Activity list = startNext();
        waitFor(() -> shown(list).contains("|short two|"));
        assertTrue(shown(list), shown(list).contains("|short one|"));
        // The first video plays on its own: a tap on it shows the length of the video that its URL serves.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        View player = list.findViewById(R.id.float_video_containt);
        long now = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> shown(list).contains("|01:05|"));
    }

    @Test
    public void commentPostedOnAShortVideoCountsOnItsItem() throws Exception {
        signInWithQQ();
        put("http/php_cgi/cfmobile_news/php/varcache_getshortv.php", "{'code':'0','next':'','list':["
                + "{'id':'s1','vid':'v1','title':'short one','comment':'t1','commentnum':4},"
                + "{'id':'s2','vid':'v2','title':'short two','comment':'t2','commentnum':7}]}");
        replies.put(tcp(commentsvr_cmd.CMD_COMMENT_SVR.getValue(), commentsvr_subcmd.SUBCMD_ADD_COMMENT.getValue()),
                new AddCommentRsp.Builder().result(0).comment_id("c3").timestamp(1700000200).build().toByteArray());
        NewsVideoListService.start(from(), "1", new ArrayList<>(), false);
        Activity list = startNext();
        waitFor(() -> shown(list).contains("|short two|"));
        // The first video's comment button opens its comments, whose input posts the user's comment.
        list.findViewById(R.id.comment_num_region).performClick();
        Activity comments = startNext();
        comments.findViewById(R.id.Infocomment_input_content).performClick();
        Activity input = startNext();
        ((EditText) input.findViewById(R.id.et_input_content)).setText("a comment on the clip");
        input.findViewById(R.id.btn_send).performClick();
        waitFor(input::isFinishing);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        ShortVideo first = (ShortVideo) rows.getItemAtPosition(rows.getHeaderViewsCount());
        assertEquals("short one", first.getTitle());
        assertEquals(5, first.getCommentNum());
    }

    @Test
    public void webPagePlayersPlayAVidOrAUrl() throws Exception {
        playOnWifi();
        MediaPlayerActivity.startVideoWithInfo(from(), "v2", com.tencent.sns.player.PlayerManager.VideoType.VIDEO_TYPE_VOD,
                "vid title", "", "");
        Activity vod = startNext();
        waitFor(() -> shown(vod).contains("|/01:05|"));
        assertTrue(shown(vod), shown(vod).contains("|vid title|"));
        CFPlayerActivity.launch(from(), "http://127.0.0.1:" + backend.httpPort() + "/video/u.mp4", "url title", "", "");
        Activity url = startNext();
        waitFor(() -> shown(url).contains("01:05|"));
        assertTrue(shown(url), shown(url).contains("|url title|"));
    }

    @Test
    public void comicDetailLaysOutEveryChapter() throws Exception {
        put("http/GetData/getComicInfo", "{'id':'c90','title':'long tales','artist_name':'inkman','cover_url':'',"
                + "'brief_intrd':'a long story','grade_count':'4.5','approve_time':1700000000,'theme':'action','lated_seqno':'5'}");
        String chapters = "";
        for (int seq = 0; seq < 5; seq++) {
            chapters += ",'" + (2001 + seq) + "':'{\\'seq\\':" + seq + "}'";
        }
        put("http/GetData/getChapterList", "{'length':'5','first':'2001','last':'2005'" + chapters + "}");
        com.tencent.qt.sns.activity.info.cartoon.CartoonDetailActivity.start(from(), "c90");
        Activity comic = startNext();
        waitFor(() -> shown(comic).contains("|long tales|"));
        // The chapter grid does not scroll: each chapter has its cell, the middle one too, and opens it.
        GridView grid = (GridView) comic.findViewById(R.id.gv_chapter);
        waitFor(() -> texts(grid).equals("|5||4||3||2||1|"));
        ScreenRun.clickAround(ScreenRun.textView(grid, "3"));
        assertEquals("http://m.comics.example/Comic/view/id/c90/cid/2003",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void downloadCentreListsStoredDownloads() throws Exception {
        Activity from = from();
        VideoDownloader.download(from, "vidA", "news", "detail");
        VideoDownloader.download(from, "vidB", "news", "detail");
        CacheVideoActivity.launch(from);
        Activity centre = startNext();
        String shown = shown(centre);
        assertTrue(shown, shown.contains("|vidA||获取中|") && shown.contains("|vidB||获取中|"));
    }

    @Test
    public void playerPlaysTheVideoUrl() throws Exception {
        playOnWifi();
        VideoPlayer.getInstance().play(from(), "a title", "v1", PlayerManager.VideoType.VIDEO_TYPE_VOD, 10001L, 0L, "test", null);
        Activity player = startNext();
        // The controller shows the length of the video that the URL serves.
        waitFor(() -> shown(player).contains("|01:05|"));
        // The length has room after the seek bar in the controller's bar.
        View seekBar = (View) player.findViewById(R.id.seekbar).getParent();
        ViewGroup bar = (ViewGroup) seekBar.getParent();
        TextView length = (TextView) bar.getChildAt(bar.indexOfChild(seekBar) + 1);
        assertEquals("01:05", length.getText().toString());
        assertTrue(length.getWidth() > 0);
        // A link that carries only a URL, and no type, plays that URL.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).setData(Uri.parse(
                "qtplayer://play?url=" + Uri.encode("http://127.0.0.1:" + backend.httpPort() + "/video/u.mp4")));
        Activity byUrl = Robolectric.buildActivity(PlayerActivity.class, link).setup().get();
        waitFor(() -> shown(byUrl).contains("|01:05|"));
    }

    /** The session that a QQ sign-in leaves. */
    private static void signInWithQQ() {
        QuickSignIn.session("uuid-self", "token");
    }

    /** Videos of 65 s at URLs of the stand-in, on a Wi-Fi network, where the players play without asking. */
    private static void playOnWifi() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        System.setProperty("tvk.video.url", "http://127.0.0.1:" + backend.httpPort() + "/video/%s.mp4");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static CommentItem comment(String id, String content) {
        return new CommentItem.Builder().comment_id(id).comment_uuid("u" + id).content(ByteString.encodeUtf8(content)).build();
    }

    private static Activity from() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String tcp(int command, int subcmd) {
        return "tcp/" + command + "_" + subcmd + ".bin";
    }

    /** Stores a JSON reply written with ' for ". */
    private static void put(String path, String body) {
        ScreenRun.put(replies, path, body);
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }

    private static String shown(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }
}
