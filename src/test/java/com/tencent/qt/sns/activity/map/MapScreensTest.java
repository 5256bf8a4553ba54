/*
 * Drives the map screens in Robolectric against a local backend that answers from a map of
 * relative paths to reply bytes. Each test first calls start with its replies. start hands them to
 * the one class-wide BACKEND and keeps the Application, whose shadow yields every Intent a screen
 * starts, so a test can follow the app from screen to screen. The backend replies on other
 * threads, so waitFor runs the main looper until a condition holds, and idle advances it by one
 * second. BACKEND is stopped once, after the last test.
 */
package com.tencent.qt.sns.activity.map;

import static com.tencent.qt.sns.ScreenRun.open;
import static com.tencent.qt.sns.ScreenRun.put;
import static com.tencent.qt.sns.ScreenRun.rows;
import static com.tencent.qt.sns.ScreenRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.base.protocol.cf.cfdataproxy.QueryMapCityLeaderBoardRes;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_cmd;
import com.tencent.qt.base.protocol.cf.cfdataproxy.cf_data_proxy_subcmd;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ScreenRun;
import com.tencent.qt.sns.backendstub.ClassBackend;
import com.tencent.qtcf.grabzone.crazyzone.CFCityRangeActivity;
import com.tencent.qtcf.grabzone.crazyzone.ChinaActionIntroduceActivity;
import com.tencent.qtcf.grabzone.crazyzone.ChinaMapFragment;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The CF maps: from the map list to a map's spot list, its point map with the spot types and markers, and a
 * spot's images, on map data that the stand-in backend serves; and the crazy-land China map with its introduction.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    private static final ClassBackend BACKEND = new ClassBackend();
    private Application app;

    /**
     * Runs once, after all tests of the class, so the backend stays up between tests.
     */
    @AfterClass
    public static void stopBackend() {
        BACKEND.stop();
    }

    /**
     * Must run before a test opens any screen, because the screens query the backend as they load;
     * it also sets app, which every shadowOf(app) call below reads.
     */
    private void start(Map<String, byte[]> replies) throws Exception {
        BACKEND.serve(replies);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void mapSpotListOpensPointMapAndSpotImages() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Both maps are served with the same type 爆破; the spot list below works on m1 (运输船), the
        // first of them.
        put(replies, "http/php_cgi/cf_map/varcache_querycfmaplist.php", "[{'id':'m1','map_name':'运输船','pnum':'2','type':'爆破'},"
                + "{'id':'m2','map_name':'沙漠灰','pnum':'5','type':'爆破'}]");
        // p1 carries one x:y pair and p2 carries two pairs separated by ';', which gives the three
        // points counted on the point map below.
        put(replies, "http/php_cgi/cf_map/varcache_querycfmappoint.php", "{'image_url':'http://maps.example/img/m1.png','data':["
                + "{'id':'p1','type':'卡点','mode':'爆破','p_name':'A包点','camp':'潜伏者','p_xy':'100:200','last_date':'2015-03-10 11:00:00',"
                + "'weapons':'AK47','p_author':'tester','urls':['http://maps.example/img/p1.png']},"
                + "{'id':'p2','type':'穿点','mode':'爆破','p_name':'B通道','camp':'保卫者','p_xy':'600:700;650:720','last_date':'2015-03-10 12:30:00',"
                + "'weapons':'M4A1','p_author':'tester','urls':['http://maps.example/img/p2.png']}]}");
        // The image keys keep the scheme and path but drop the host, as the served URLs under
        // maps.example show; the map art is 200×100 and each spot picture is 20×20.
        replies.put("http/img/m1.png", png(200, 100));
        replies.put("http/img/p1.png", png(20, 20));
        replies.put("http/img/p2.png", png(20, 20));
        start(replies);

        // A bare Activity only gives MapListActivity.start a context; the screen it starts is read
        // back from the application's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MapListActivity.start(host);
        MapListActivity maps = (MapListActivity) open(shadowOf(app).getNextStartedActivity());
        GridView mapGrid = (GridView) maps.findViewById(R.id.gridView);
        // The first tab lists every category's maps: the two served maps under each of the four.
        waitFor(() -> mapGrid.getAdapter() != null && mapGrid.getAdapter().getCount() == 8);
        assertFalse(maps.findViewById(R.id.btnMapOption2).isShown()); // one page: its category tabs are hidden
        // Position 0 is m1, the first map served, so the spot list opens for 运输船.
        mapGrid.performItemClick(mapGrid.getChildAt(0), 0, 0);

        Intent spots = shadowOf(app).getNextStartedActivity();
        assertEquals(MapLocationListActivity.class.getName(), spots.getComponent().getClassName());
        // The chosen map reaches the spot list only through the KEY_MAPITEM extra.
        MapItem item = (MapItem) spots.getExtras().get("KEY_MAPITEM");
        assertEquals("运输船", item.mapName);
        // A spot's 在地图中查看 opens the point map at that spot.
        Activity spotList = open(spots);
        waitFor(() -> ScreenRun.textView(spotList.getWindow().getDecorView(), "在地图中查看") != null);
        ScreenRun.textView(spotList.getWindow().getDecorView(), "在地图中查看").performClick();
        Intent atSpot = shadowOf(app).getNextStartedActivity();
        assertEquals(CfMapPointActivity.class.getName(), atSpot.getComponent().getClassName());
        // The expected id is p1, the first spot served for this map.
        assertEquals("p1", atSpot.getStringExtra("locationId"));
        // 筛选's 新增排序 lists the spot added at 12:30 before the one added at 11:00.
        ScreenRun.clickAround(ScreenRun.textView(spotList.getWindow().getDecorView(), "筛选"));
        // Lets the popup that 筛选 opens be shown before its content view is read.
        idle();
        View sorting = shadowOf(app).getLatestPopupWindow().getContentView();
        GridView sorts = (GridView) sorting.findViewById(R.id.gridView0);
        // The click selects position 1 of the sort grid, and btnOK then applies it to the spot
        // list xList.
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        sorting.findViewById(R.id.btnOK).performClick();
        String sorted = rows(spotList.findViewById(R.id.xList));
        assertTrue(sorted, sorted.indexOf("B通道") < sorted.indexOf("A包点"));

        // 地图模式 of the spot list: the map's detail, loaded as the spot list loads it, opens the point map,
        // which lists the spot types and marks each spot point on the map image.
        MapDetail[] detail = new MapDetail[1];
        // The one-element array lets the callback's lambda hand its result out, since a local that
        // the lambda assigns must be effectively final; waitFor then spins the looper until the
        // backend's answer has arrived.
        new MapProfile().loadMapDetail(item, (success, loaded) -> detail[0] = loaded);
        waitFor(() -> detail[0] != null);
        // The spot list's screen is not used as the context here: the list screen starts the point
        // map, with the options of a fresh MapChooseController.
        CfMapPointActivity.start(maps, detail[0], null, new MapChooseController(maps).getOption());
        CfMapPointActivity pointMap = (CfMapPointActivity) open(shadowOf(app).getNextStartedActivity());
        assertFalse(pointMap.isFinishing());
        GridView marks = (GridView) pointMap.findViewById(R.id.gv_marks);
        // Two type marks, one each for the served spot types 卡点 and 穿点.
        assertEquals(2, marks.getAdapter().getCount());
        assertTrue(pointMap.findViewById(R.id.mask_view).isShown());
        assertTrue(shows(marks, "卡点") && shows(marks, "穿点"));
        RelativeLayout.LayoutParams showParams = (RelativeLayout.LayoutParams) pointMap.findViewById(R.id.btn_show).getLayoutParams();
        // getRules()[BELOW] holds the id of the view that btn_show is placed under, here the title
        // bar.
        assertEquals(R.id.tv_bar_title, showParams.getRules()[RelativeLayout.BELOW]);
        ViewGroup points = (ViewGroup) pointMap.findViewById(R.id.point_view);
        // Three children match the three x:y pairs served: one for p1 and two for p2.
        waitFor(() -> points.getChildCount() == 3);
        assertTrue(pointMap.findViewById(R.id.cfbn_zoomin).isShown());
        // 筛选 offers the served camps; the point map leaves out the sort and type grids.
        pointMap.filterButton.performClick();
        idle();
        View filter = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(shows(filter, "潜伏者") && shows(filter, "保卫者"));
        // gridView0 is the sort grid that the spot list's filter used above.
        assertFalse(filter.findViewById(R.id.gridView0).isShown());
        // Dismissed so that the tap below reaches the point map instead of the popup.
        shadowOf(app).getLatestPopupWindow().dismiss();

        // A tap on a marker opens that spot's images, shown with its camp and weapons.
        View marker = points.getChildAt(0);
        // Which spot the first marker stands for is not fixed here, so the expected camp and
        // weapons come from the marker's own tag.
        MapDetail.MapLoaction spot = (MapDetail.MapLoaction) marker.getTag();
        // The marker's centre in the coordinates of points, the parent that the touch events are
        // sent to.
        float x = (marker.getLeft() + marker.getRight()) / 2f;
        float y = (marker.getTop() + marker.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms later at the same spot form a tap; they go to the container,
        // which must pass the tap to the marker under it.
        points.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        points.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        Activity gallery = open(shadowOf(app).getNextStartedActivity());
        assertTrue(gallery instanceof MapImgGalleryActivity);
        assertEquals(spot.camp, ((TextView) gallery.findViewById(R.id.tv_camp)).getText().toString());
        assertEquals(spot.weapons, ((TextView) gallery.findViewById(R.id.tv_weapon)).getText().toString());
        // A height above zero shows that the gallery was laid out with room, and was not squeezed
        // out by the views below it.
        assertTrue(gallery.findViewById(R.id.gallery).getHeight() > 0); // the picture pager has room above the spot's footer
    }

    @Test
    public void crazyLandMapShowsItsArtAndOpensItsIntroduction() throws Exception {
        // Empty replies: nothing here asks the backend, but start still sets app.
        start(new HashMap<>());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChinaMapFragment()).commitNow();
        idle();
        View map = host.findViewById(R.id.chinamapview);
        // Measures the whole tree at exactly 480×1600 px, so the map's width is fixed at 480.
        map.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // The map keeps its art's proportions at the screen's width.
        int artWidth = map.getBackground().getIntrinsicWidth();
        int artHeight = map.getBackground().getIntrinsicHeight();
        assertEquals(480, map.getMeasuredWidth());
        // Integer division truncates. For art 800 wide and 600 high, the expected height is
        // 600*480/800 = 360.
        assertEquals(artHeight * 480 / artWidth, map.getMeasuredHeight());

        host.findViewById(R.id.button_explain).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("活动说明 opened nothing", next);
        assertEquals(ChinaActionIntroduceActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started Intent, so the screen gets any extras that the fragment put into
        // it.
        Activity intro = Robolectric.buildActivity(ChinaActionIntroduceActivity.class, next).setup().get();
        idle();
        View poster = intro.findViewById(R.id.introduce_post);
        int screenWidth = intro.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, poster.getLayoutParams().width);
        // The poster keeps a 480:191 ratio. At 480 px wide it is 191 high; at 1080 px it is
        // 429.75, cut to 429 by the cast.
        assertEquals((int) (191.0F * screenWidth / 480.0F), poster.getLayoutParams().height);
        assertTrue(((TextView) intro.findViewById(R.id.textView2)).getText().toString().contains("新兵宝箱"));
        assertTrue(intro.findViewById(R.id.textView4).isShown());
    }

    @Test
    public void crazyLandWholeRankingListsTheServedCities() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        // Socket replies use the key "tcp/<command>_<subcommand>.bin", made from the enums'
        // values, with a Wire-encoded response as the body.
        replies.put("tcp/" + cf_data_proxy_cmd.CMD_CF_DATA_PROXY.getValue() + "_" + cf_data_proxy_subcmd.SUBCMD_QUERY_MAP_CITY_LEADERBOARD.getValue()
                + ".bin", new QueryMapCityLeaderBoardRes.Builder().result(0).city_info_list(Arrays.asList(
                        new QueryMapCityLeaderBoardRes.CityUserRankInfo.Builder().city_name("深圳").rank(1).user_count(1500).build(),
                        new QueryMapCityLeaderBoardRes.CityUserRankInfo.Builder().city_name("广州").rank(2).user_count(1200).build()))
                .build().toByteArray());
        start(replies);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChinaMapFragment()).commitNow();
        idle();
        host.findViewById(R.id.button_view_entire_sort).performClick();
        Activity ranking = open(shadowOf(app).getNextStartedActivity());
        assertTrue(ranking instanceof CFCityRangeActivity);
        ListView list = (ListView) ranking.findViewById(R.id.xList);
        // Waits until the adapter holds at least the two served cities.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        // Passing rows(list) as the message prints the whole list if it fails; the rows must show
        // rank, city and count with 人, in the served order.
        assertTrue(rows(list), rows(list).contains("{|1||深圳||1500 人|}{|2||广州||1200 人|}"));
    }

    /**
     * A blank RGB image of the given size, PNG-encoded with ImageIO, is enough for the screens to
     * decode and lay out.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds: the backend answers on other threads. */
    private static void waitFor(BooleanSupplier condition) {
        // The message is given as a supplier, so it is only built if the wait fails.
        ScreenRun.waitFor(condition, () -> "not shown in time");
    }

    private static void idle() {
        // idleFor moves the main looper's clock forward one second and runs every task that falls
        // due in it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }
}
