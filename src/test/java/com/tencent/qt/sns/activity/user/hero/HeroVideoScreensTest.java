/*
 * Drives the hero-moment screen from sign-in through its four tab pages, a friend's and a followed
 * user's video page, the followed user's profile and a recommended video's ad. The test puts
 * protobuf replies into one map keyed by command and subcommand, and the BackendStandIn looks each
 * request up in that map through its ReplySource. Replies put after the screen is open are
 * therefore there for the requests that follow. Each check reads a page's texts through
 * ScreenRun.texts, waiting on the main looper while the backend answers on other threads, and the
 * backend is stopped after the test.
 */
package com.tencent.qt.sns.activity.user.hero;

import static com.tencent.qt.sns.ScreenRun.key;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.tencent.qt.base.protocol.account.*;
import com.tencent.qt.base.protocol.member.herotime.FriendTimelineInfoNew;
import com.tencent.qt.base.protocol.member.herotime.GetFriendTimelineNewRsp;
import com.tencent.qt.base.protocol.member.herotime.GetVideoTimelineRsp;
import com.tencent.qt.base.protocol.member.herotime.GetVideosInfoRsp;
import com.tencent.qt.base.protocol.member.herotime.VideoInfo;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_cmd_types;
import com.tencent.qt.base.protocol.member.herotime.herotimesvr_subcmd_types;
import com.tencent.qt.base.protocol.member.herotime.follow.CMD_PHONE_BIZ_DEF;
import com.tencent.qt.base.protocol.member.herotime.follow.CfFireTimeFollowListRsp;
import com.tencent.qt.base.protocol.member.herotime.follow.Feeds;
import com.tencent.qt.base.protocol.member.herotime.follow.UserFeedsInfo;
import com.tencent.qt.base.protocol.member.herotime.follow.lol_app_subcmd_types;
import com.tencent.qt.base.protocol.member.herotime.recommend.GetRecommendVideoRsp;
import com.tencent.qt.base.protocol.messageboard.ErrCode;
import com.tencent.qt.base.protocol.messageboard.GetHeroTimePraiseRsp;
import com.tencent.qt.base.protocol.messageboard.HeroTimePraiseInfo;
import com.tencent.qt.base.protocol.messageboard.SvrCmd;
import com.tencent.qt.base.protocol.messageboard.SvrSubCmd_LOL_Hero_Time;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqBatchUuidRsp;
import com.tencent.qt.base.protocol.uuidaccountsvr.QqUuidPair;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_cmd_types;
import com.tencent.qt.base.protocol.uuidaccountsvr.uuidaccountsvr_subcmd_types;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.backendstub.BackendStandIn;
import com.tencent.qt.sns.backendstub.ReplySource;
import com.tencent.qt.sns.datacenter.ex.loader.RecommendVideoDataLoader;
import com.tencent.qtcf.grabzone.QuickSignIn;

import okio.ByteString;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The hero-moment screen of a signed-in QQ account: its recommend, friends, follow and me tabs each
 * show the videos that the hero-time, follow and praise servers answer, and a followed user's row
 * opens that user's hero videos. The backend is the local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HeroVideoScreensTest {
    /**
     * Reply bodies by relative path, as built by ScreenRun.key or ScreenRun.put; a path with no
     * entry makes get return null, and putting the same key again replaces the earlier reply.
     */
    private final Map<String, byte[]> replies = new HashMap<String, byte[]>();
    /**
     * Each test instance has its own backend; signIn starts it and stopBackend stops it.
     */
    private final BackendStandIn backend = new BackendStandIn(new ReplySource() {
        @Override
        protected byte[] get(String relativePath) {
            return replies.get(relativePath);
        }
    });
    /**
     * Started activities are read from this application's shadow, which queues every intent
     * started through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, passed or failed, so the backend is stopped on each path.
     */
    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void heroMomentTabsAndAFollowedUsersVideos() throws Exception {
        // The order matters: signIn fills the sign-in replies and starts the backend, then
        // openHeroMoments adds the hero-time replies and returns only once the first tab shows a
        // recommended title.
        FragmentActivity hero = openHeroMoments(signIn());
        // The failure message is the tab's whole text, so a failing run shows what the page held;
        // the expected string puts the first video's title directly next to the tab's label text.
        assertTrue(tab(hero, 0), tab(hero, 0).contains("|recommend one||综合推荐|"));
        // 1100 is the view count of r1 in the videos-info reply; the recommend reply names only
        // vids and praises, so the page takes the count from the second reply, matched by vid.
        assertTrue(tab(hero, 0), tab(hero, 0).contains("|1100|"));
        // A video's texts follow its cover, with no empty box of the cover's height between them.
        View name = page(hero, 0).findViewById(R.id.tv_game_name);
        // The cover is looked up under the name's own parent, so both views belong to the same
        // video item.
        View cover = ((View) name.getParent()).findViewById(R.id.imageView);
        // Example: with a cover 100 high, the name must start above 200; the height check also
        // fails when the cover was never laid out.
        assertTrue(name.getTop() + " below a cover of " + cover.getHeight(), cover.getHeight() > 0 && name.getTop() < 2 * cover.getHeight());
        // The ads banner above the videos shows the two served ads as pages with room to see them.
        waitFor(() -> ((ViewPager) page(hero, 0).findViewById(R.id.vp_image_flip)).getAdapter().getCount() == 2);
        ViewPager banner = (ViewPager) page(hero, 0).findViewById(R.id.vp_image_flip);
        // A child count above zero means the pager has built at least one page view.
        assertTrue("banner height " + banner.getHeight(), banner.getHeight() > 0 && banner.getChildCount() > 0);
        // The friends tab lists the friends' videos of the signed-in role's area.
        select(hero, R.id.tab_hero_vedio_friend);
        waitFor(() -> tab(hero, 1).contains("|friend one|"));
        // 610 is the view count of f1, and the count label carries the total_num of 2 set on the
        // friend timeline entry.
        assertTrue(tab(hero, 1), tab(hero, 1).contains("|<video> 610|") && tab(hero, 1).contains("|共计2部|"));
        // A friend's header opens that friend's hero videos.
        ViewPager pages = (ViewPager) hero.findViewById(R.id.viewpager);
        // Going to page 0 first makes the next call a real change of page, so the pager acts on it
        // even when the tab click already left it on page 1.
        pages.setCurrentItem(0, false);
        pages.setCurrentItem(1, false); // the tab's page without the slide, which runs only as frames are drawn
        // Lets the work posted by the page change run before the header is touched.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ScreenRun.touch(page(hero, 1).findViewById(R.id.tv_game_name));
        // getNextStartedActivity returns null when nothing was started; the assertion compares
        // that null rather than failing on a null pointer.
        Intent friend = shadowOf(app).getNextStartedActivity();
        assertEquals(UserHeroVideoActivity.class.getName(), friend == null ? null : friend.getComponent().getClassName());
        select(hero, R.id.tab_hero_video_follow);
        // The follow tab's first row is followed A with the fans count of 12 served for that user.
        waitFor(() -> tab(hero, 2).contains("|followed A||粉丝:12||已关注|"));
        // Both of A's feeds show with their titles and view counts, 41 and 42, in the order of the
        // feed list.
        assertTrue(tab(hero, 2), tab(hero, 2).contains("|A first||41||07-14||A second||42|"));
        select(hero, R.id.tab_hero_vedio_me);
        // Waiting for the second title means both items of the video timeline reply are listed
        // before the count is checked.
        waitFor(() -> tab(hero, 3).contains("|my two|"));
        // 310 is m1's view count, and the count label carries the timeline's total_num of 2.
        assertTrue(tab(hero, 3), tab(hero, 3).contains("|共计 2 部视频|") && tab(hero, 3).contains("|<video> 310|"));

        // The followed user's row opens that user's hero videos.
        replies.put(key(herotimesvr_cmd_types.CMD_HEROTIMESVR, herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE),
                new GetVideoTimelineRsp.Builder().result(0).total_num(2).video_list(Arrays.asList(
                        video("a1", "A first", 41), video("a2", "A second", 42))).build().toByteArray());
        // The uuid lookup maps uin 20001, the uin that every served video carries, to uuid-20001,
        // which the profile intent is expected to carry.
        replies.put(key(uuidaccountsvr_cmd_types.CMD_UUID_ACCOUNTSVR, uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID), new QqBatchUuidRsp.Builder()
                .result(0).qq_uuid_list(Arrays.asList(new QqUuidPair.Builder().uin(20001L).uuid("uuid-20001").build())).build().toByteArray());
        // The video timeline key was just overwritten, so the user page opened here gets A's two
        // videos instead of the me tab's m1 and m2. rl_user is looked up in the follow page, whose
        // first row is followed A.
        page(hero, 2).findViewById(R.id.rl_user).performClick();
        // startNext skips any other started screens until it finds UserHeroVideoActivity, then
        // builds and resumes it.
        Activity user = startNext(UserHeroVideoActivity.class);
        waitFor(() -> ScreenRun.texts(user.getWindow().getDecorView()).contains("|A second|"));
        // 41 is a1's view count from the replaced timeline reply.
        assertTrue(ScreenRun.texts(user.getWindow().getDecorView()).contains("|<video> 41|"));
        // The user's name in the page's header opens their profile, once their uuid is looked up.
        ScreenRun.waitFor(() -> backend.tcpRequests().stream().anyMatch(m -> m.subcmd == uuidaccountsvr_subcmd_types.SUBCMD_QQ_BATCH_UUID.getValue()), backend);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        ScreenRun.touch(user.findViewById(R.id.tv_name));
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertNotNull("the name opened nothing", profile);
        // The intent is resolved through the package manager instead of reading its component, so
        // an intent that names the screen by action or data also passes.
        assertEquals(UserInfoActivity.class.getName(), app.getPackageManager().resolveActivity(profile, 0).activityInfo.name);
        // The intent's data must carry the uuid that the batch-uuid reply gave for uin 20001.
        assertTrue(profile.getDataString(), profile.getDataString().contains("uuid-20001"));

        // A recommended video's ad shows a cover and a tap opens that video's page.
        RecommendVideoDataLoader.RecommendVideo recommended = new RecommendVideoDataLoader.RecommendVideo();
        // The ad fragment is built by hand with one recommended video; the pager plays no part
        // here.
        recommended.vid = "r2";
        recommended.picUrl = "http://img.example/ad-r2.jpg";
        AdsVideoFragment ad = new AdsVideoFragment();
        ad.setRecommendVideo(recommended);
        // commitNow runs the transaction at once, so getView below already returns the fragment's
        // view.
        hero.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ad).commitNow();
        // Checks only that some drawable is on the cover view right after the commit.
        assertNotNull(((android.widget.ImageView) ad.getView().findViewById(R.id.imageView)).getDrawable());
        ad.getView().findViewById(R.id.imageView).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        // The trailing '&' makes the match end at the vid, so a vid such as r20 would not pass for
        // r2.
        assertTrue(video.getStringExtra("url"), video.getStringExtra("url").contains("file_uuid=r2&"));
    }

    /** Signs in with QQ quick login as the user does, through the zone chooser to the main screen. */
    private MainActivity signIn() throws Exception {
        // The sign-in replies go into the same map the backend reads, next to the account's role
        // list, which names the account self() builds.
        QuickSignIn.putReplies(replies);
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_GET_USER_ACCOUNTNAME_LIST),
                new GetUserAccountnameListRes.Builder().result(0).accountnameinfo_list(Arrays.asList(self())).build().toByteArray());
        // The backend is started before pointAppHere, so the app is pointed at a running backend.
        backend.start(0);
        backend.pointAppHere();
        // Goes through the zone chooser by clicking the zone_mobile view and returns the main
        // screen.
        return QuickSignIn.toMain(app, R.id.zone_mobile);
    }

    /** Serves the hero-moment replies, two items each, and opens the screen from the main screen. */
    private FragmentActivity openHeroMoments(MainActivity main) throws Exception {
        // The recommend package has its own command enums with the same simple names as the
        // imported ones, so they are written out in full here.
        replies.put(key(com.tencent.qt.base.protocol.member.herotime.recommend.herotimesvr_cmd_types.CMD_HEROTIMESVR,
                com.tencent.qt.base.protocol.member.herotime.recommend.herotimesvr_subcmd_types.SUBCMD_GET_RECOMMEND_VIDEO),
                new GetRecommendVideoRsp.Builder().result(0).video_list(Arrays.asList(recommended("r1"), recommended("r2")))
                        .build().toByteArray());
        // The ad script lists two entries whose goto_herotime values name r1 and r2, the same vids
        // the recommend reply lists.
        ScreenRun.put(replies, "http/game.portal.example/time/adv/Info_new_14496.js",
                "var oDaTaNew14496 = {'1':['ad one','goto_herotime=r1','a1.jpg'],'2':['ad two','goto_herotime=r2','a2.jpg']}");
        // Titles and view counts for the recommended vids, matched to the recommend reply by vid.
        replies.put(key(herotimesvr_cmd_types.CMD_HEROTIMESVR, herotimesvr_subcmd_types.SUBCMD_GET_VIDEOSINFO), new GetVideosInfoRsp.Builder()
                .result(0).video_info_list(Arrays.asList(video("r1", "recommend one", 1100), video("r2", "recommend two", 2200)))
                .build().toByteArray());
        // The me tab's video timeline; the same key is overwritten later for the followed user's
        // page.
        replies.put(key(herotimesvr_cmd_types.CMD_HEROTIMESVR, herotimesvr_subcmd_types.SUBCMD_GET_VIDEOTIMELINE), new GetVideoTimelineRsp.Builder()
                .result(0).total_num(2).video_list(Arrays.asList(video("m1", "my one", 310), video("m2", "my two", 320)))
                .build().toByteArray());
        // Praise counts keyed by the me tab's vids m1 and m2.
        replies.put(key(SvrCmd.CMD_MESSAGEBOARD, SvrSubCmd_LOL_Hero_Time.LOL_SUBCMD_GET_HERO_TIME_PRAISE), new GetHeroTimePraiseRsp.Builder()
                .result(ErrCode.ERR_CODE_OK).parise_info(Arrays.asList(praise("m1", 5), praise("m2", 6))).build().toByteArray());
        // Two followed users: A with two feeds, which fills the follow page's first row, and B
        // with one.
        replies.put(key(CMD_PHONE_BIZ_DEF.CMD_PHONE_BIZ, lol_app_subcmd_types.SUBCMD_CFAPP_FIRE_TIME_AGGREGATION_FOLLOW),
                new CfFireTimeFollowListRsp.Builder().result(0).is_over(0).last_access_time(1).userfeedsinfolist(Arrays.asList(
                        followed("20001", "followed A", 12, feed("a1", "A first", 41), feed("a2", "A second", 42)),
                        followed("20002", "followed B", 7, feed("b1", "B first", 51)))).build().toByteArray());
        // The role of the signed-in account that the role picker hands to the friends tab.
        UserGameProfile role = new UserGameProfile.Builder().nick(utf8("gunner")).area_id(1).area_name(utf8("area one")).build();
        // The same role goes into both profile lists; its area_id of 1 matches the area_id that
        // every served video carries.
        replies.put(key(cf_accountname_svr_cmd.CF_ACCOUNTNAME_SVR, cf_accountname_svr_subcmd.SUBCMD_BATCH_GET_GAME_PROFILE),
                new BatGetGameProfileRes.Builder().result(0).userallgameprofile_list(Arrays.asList(new UserAllGameProfile.Builder()
                        .accountname_info(self()).cf_game_profile_list(Arrays.asList(role)).mobile_cf_game_profile_list(Arrays.asList(role))
                        .build())).build().toByteArray());
        // One friend timeline entry with two videos and a total_num of 2, which the friends tab's
        // count label shows.
        replies.put(key(herotimesvr_cmd_types.CMD_HEROTIMESVR, herotimesvr_subcmd_types.SUBCMD_GET_FRIENDVIDEO_NEW),
                new GetFriendTimelineNewRsp.Builder().result(0).info_list(Arrays.asList(new FriendTimelineInfoNew.Builder()
                        .info_list(Arrays.asList(video("f1", "friend one", 610), video("f2", "friend two", 620))).total_num(2)
                        .build())).build().toByteArray());

        HeroVideoActivity.start(main);
        // HeroVideoActivity.start only records the intent; startNext builds the screen from it.
        FragmentActivity hero = (FragmentActivity) startNext(HeroVideoActivity.class);
        // The recommend tab is filled only after both the recommend and videos-info replies have
        // arrived, so the screen is returned only then.
        waitFor(() -> tab(hero, 0).contains("|recommend one|"));
        return hero;
    }

    private static AccountNameInfo self() {
        // The same account as the signed-in QQ number, used in both the role list and the
        // game-profile reply.
        return new AccountNameInfo.Builder().account_type(1).account_name(utf8("10001")).nickname(utf8("Player 10001"))
                .uin_64(10001L).build();
    }

    private static VideoInfo video(String vid, String title, int views) {
        // Every video carries uin 20001, the uin of followed A and of the uuid lookup, and area 1,
        // the area of the served role.
        return new VideoInfo.Builder().uin(20001).vid(utf8(vid)).url(utf8("http://img.example/v/")).area_id(1).video_views(views).game_name(utf8("match " + vid))
                .game_time(1500000000).custom_title(new VideoInfo.CustomTitle.Builder().title(utf8(title)).build()).build();
    }

    private static com.tencent.qt.base.protocol.member.herotime.recommend.VideoInfo recommended(String vid) {
        // A recommend item holds only a vid and a praise count; its title and views come from the
        // videos-info reply.
        return new com.tencent.qt.base.protocol.member.herotime.recommend.VideoInfo.Builder().vid(utf8(vid)).video_praises(3).build();
    }

    private static HeroTimePraiseInfo praise(String vid, int count) {
        return new HeroTimePraiseInfo.Builder().video_id(vid).praise_total_num(count).build();
    }

    private static Feeds feed(String vid, String title, int views) {
        return new Feeds.Builder().timestamp(1500000000).videoinfo(new com.tencent.qt.base.protocol.member.herotime.follow.VideoInfo
                .Builder().vid(utf8(vid)).title(utf8(title)).url(utf8("http://img.example/v/")).game_mode(utf8("team")).game_time(1500000000)
                .share_time(1500000000).video_views(views).praise_num(1).build()).build();
    }

    private static UserFeedsInfo followed(String uin, String nick, int fans, Feeds... feeds) {
        // Each followed user's uuid is "uuid-" plus the uin, for example uuid-20001 for A.
        return new UserFeedsInfo.Builder().uin(utf8(uin)).nickname(utf8(nick)).url(utf8("")).uuid(utf8("uuid-" + uin))
                .funsnum(fans).feeds_list(Arrays.asList(feeds)).build();
    }

    private static ByteString utf8(String text) {
        return ByteString.encodeUtf8(text);
    }

    private void select(FragmentActivity hero, int tabId) {
        hero.findViewById(tabId).performClick();
        // Runs only what is already queued on the main looper; work that waits on the backend is
        // left to waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of a tab, found under the tag that the screen's pager gives it. */
    private static View page(FragmentActivity hero, int position) {
        // The tag has the form that FragmentPagerAdapter gives its pages; a page the pager has not
        // built yet yields a null fragment and a null pointer here.
        return hero.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static String tab(FragmentActivity hero, int position) {
        return ScreenRun.texts(page(hero, position));
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private void waitFor(BooleanSupplier condition) {
        ScreenRun.waitFor(condition, backend);
    }

    /** Waits (bounded) for the program to start the expected screen, and opens it. */
    private Activity startNext(Class<? extends Activity> expected) throws Exception {
        // Tries up to 20 times, idling one second each time; intents for other screens are dropped
        // on the way.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                // setup takes the activity through create, start and resume, and the idle after it
                // lets its first posted work run.
                Activity screen = Robolectric.buildActivity(expected, next).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
                return screen;
            }
            if (next == null) {
                // Sleeps only when nothing was started, giving the backend threads time to answer.
                Thread.sleep(100);
            }
        }
        throw new AssertionError("not reached: " + expected.getName());
    }
}
