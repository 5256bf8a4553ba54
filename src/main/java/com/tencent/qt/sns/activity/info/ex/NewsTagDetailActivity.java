/*
 * Shows news for one tag: a cover area with the tag's name, image and description, and two pager
 * tabs, latest and hot, each listing articles from a zone-specific URL with the tag id appended.
 * initContentView reads the tag id, picks the URL prefixes from the current zone, builds the tabs,
 * then loads the tag's own JSON to set the title and cover. Whether a cover exists sets hasCover,
 * which drives both the height reported to the floating header and how far that header may slide
 * up as a list scrolls. Tab clicks and pager changes both end in updateTabStyle, which keeps the
 * orange label and selector on the current page.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.floating_header.BaseFloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeader;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderHost;
import com.handmark.pulltorefresh.floating_header.FloatingHeaderScrollView;
import com.tencent.common.downloader.Downloader;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.ui.ResetScrollAble;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.common.SquareRelativeLayout;
import com.tencent.qt.sns.activity.info.ex.framework.Common;
import com.tencent.qt.sns.activity.info.ex.framework.GameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonListLoader;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItem;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.activity.info.ex.pc_cf.ServerTimeUtil;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.wegame.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsTagDetailActivity extends TitleBarActivity implements FloatingHeaderHost {
    @InjectView(viewId = R.id.news_pager)
    protected ViewPager pager;
    @InjectView(viewId = R.id.tab_latest)
    TextView tabLatest;
    @InjectView(viewId = R.id.tab_hot)
    TextView tabHot;
    @InjectView(viewId = R.id.tab_select_0)
    ImageView latestTabSelector;
    @InjectView(viewId = R.id.tab_select_1)
    ImageView hotTabSelector;
    @InjectView(viewId = R.id.cover_view_con)
    SquareRelativeLayout coverContainer;
    @InjectView(viewId = R.id.cover_view)
    ImageView coverView;
    @InjectView(viewId = R.id.cover_view_dec)
    TextView coverDesc;
    @InjectView(viewId = R.id.float_header)
    LinearLayout floatHeader;
    @InjectView(viewId = R.id.info_view_root)
    FrameLayout infoViewRoot;

    /**
     * Read from the "tagId" extra and appended to both list URLs and to the tag info request.
     */
    String tagId;

    /**
     * Path prefixes chosen per zone in initContentView; they must be set before initTabs, because
     * buildTabs reads them when it creates the tabs.
     */
    String urlLatest = "";
    String urlHot = "";

    /**
     * Set once the tag info has an image URL; computeHeaderHeight and getCoverHeight both depend
     * on it.
     */
    private boolean hasCover = false;

    /**
     * Launches the screen with the tag id as the "tagId" extra; a null or empty id makes the
     * activity finish at once in initContentView.
     */
    public static void start(Context context, String tagId) {
        Intent intent = new Intent(context, NewsTagDetailActivity.class);
        intent.putExtra("tagId", tagId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_tag_detail;
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        // Fills the @InjectView fields; every view access below depends on this running first.
        InjectUtil.injectViews(this, this);

        tagId = getIntent().getStringExtra("tagId");
        // Without a tag id there is nothing to load, so the activity closes and skips the rest of
        // the setup.
        if(TextUtils.isEmpty(tagId)) {
            finish();
            return;
        }

        // Zones 1, 2 and 3 select different news paths; any other zone leaves both prefixes empty,
        // so the requests go to UrlUtil.resolveUrl of the bare tag id.
        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1: {
                urlLatest = "/php_cgi/cf_news/php/varcache_tag_list.php?type=1&id=";
                urlHot = "/php_cgi/cf_news/php/varcache_tag_list.php?type=2&id=";
            }
            break;
            case 2: {
                urlLatest = "/php_cgi/cfmobile_news/php/varcache_tag_list.php?type=1&id=";
                urlHot = "/php_cgi/cfmobile_news/php/varcache_tag_list.php?type=2&id=";
            }
            break;
            case 3: {
                urlLatest = "/php_cgi/cfw_news/php/varcache_tag_list.php?type=1&id=";
                urlHot = "/php_cgi/cfw_news/php/varcache_tag_list.php?type=2&id=";
            }
            break;
            default:
                urlLatest = "";
                urlHot = "";
        }

        // Must come after the URL selection above, since the tab URLs are fixed when buildTabs
        // first runs.
        initTabs();

        tabLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tabHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });


        // The tag's name, description and cover image come from the top level of the same JSON as
        // the latest list. Only cached or successful results are used; any other result code
        // leaves the title and cover as laid out.
        new JsonListLoader(UrlUtil.resolveUrl(urlLatest + tagId)).load(true, new JsonListLoader.LoadCallback() {
            @Override
            public void onLoaded(Downloader.ResultCode code, final JSONObject json) {
                if (code != Downloader.ResultCode.FROM_LOCAL && code != Downloader.ResultCode.SUCCESS) {
                    return;
                }
                // View changes are posted through MainLooper rather than made directly inside the
                // loader callback.
                MainLooper.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Missing keys fall back to empty strings, so a response without
                            // image_url hides the cover.
                            Map<String, Object> map = JsonHelper.toMap(json);
                            final String name = JsonUtil.getString(map, "name", "");
                            final String desc = JsonUtil.getString(map, "desc", "");
                            final String imageUrl = JsonUtil.getString(map, "image_url", "");

                            setTitle(name);
                            // With no image the cover is hidden and the content root is asked to
                            // lay out again so it can fill the freed space.
                            if (TextUtils.isEmpty(imageUrl)) {
                                coverContainer.setVisibility(View.GONE);
                                hasCover = false;
                                infoViewRoot.requestLayout();
                            } else {
                                coverContainer.setVisibility(View.VISIBLE);
                                Common.displayImage(imageUrl, coverView);
                                coverDesc.setText(desc);
                                hasCover = true;
                            }

                            // The header height depends on hasCover, so the floating header is
                            // told to query getHeaderHeight again after it changes.
                            if (floatingHeader != null) {
                                floatingHeader.notifyHeaderHeightChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Switches the pager to the tab, then restyles; the listener set in initTabs also restyles on
     * page changes, which covers swipes.
     */
    private void selectTab(int idx) {
        if (tabHelper != null) {
            tabHelper.setCurrentTab(idx);
        }
        updateTabStyle(idx);
    }

    /**
     * Index 0 highlights latest and 1 highlights hot; any other index changes no colours or
     * selectors but still resets scroll.
     */
    private void updateTabStyle(int index) {
        if (index == 0) {
            tabHot.setTextColor(getResources().getColor(R.color.lottery_text_gray));
            tabLatest.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));

            latestTabSelector.setBackgroundResource(R.drawable.tab_sel_gray_white);
            hotTabSelector.setBackgroundResource(R.drawable.tab_unsel_gray_white);
        } else if (index == 1) {
            tabHot.setTextColor(getResources().getColor(R.color.lottery_text_dark_orange));
            tabLatest.setTextColor(getResources().getColor(R.color.lottery_text_gray));

            hotTabSelector.setBackgroundResource(R.drawable.tab_sel_gray_white);
            latestTabSelector.setBackgroundResource(R.drawable.tab_unsel_gray_white);
        }

        ResetScrollAble.Helper.resetScroll(getSupportFragmentManager());
    }

    /**
     * Created with the activity, so it exists before initTabs attaches it to the pager.
     */
    protected CFTabHelper tabHelper = new CFTabHelper();

    protected void initTabs() {
        tabHelper.attachTo(null, pager, getSupportFragmentManager());
        tabHelper.setTabs(buildTabs(), null);
        tabHelper.setListener(new CFTabHelper.Listener() {
            @Override
            public void onTabSelected(int index, Tab tab) {
                updateTabStyle(index);
            }
        });
    }

    /**
     * Cache for buildTabs: built once and reused, so later changes to the URL fields don't reach
     * the tabs.
     */
    ArrayList<Tab> tabs = null;

    protected List<Tab> buildTabs() {
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            // Latest is added first and hot second, matching indices 0 and 1 used by selectTab and
            // updateTabStyle. Both tabs register the same five item type keys, each mapped to a
            // row layout, an item class and a slide layout.
            tabs = new ArrayList<Tab>() {
                {
                    final Class cls = GameBaseInfoListFragment.class;
                    final Class clsViewHolder = CFSlideViewHolder.class;
                    add(new InfoTab("最新", cls, clsViewHolder, UrlUtil.resolveUrl(urlLatest + tagId), null,
                            new InfoItemBuilder.Factory()
                                    .addItem("cf_news", R.layout.listitem_cf_info_news_type_v2, CFNewsInfoItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .build(), "资讯标签详情点击", "标签详情页/最新"));
                    add(new InfoTab("最热", GameBaseInfoListFragment.class, null, UrlUtil.resolveUrl(urlHot + tagId), null,
                            new InfoItemBuilder.Factory()
                                    .addItem("cf_news", R.layout.listitem_cf_info_news_type_v2, CFNewsInfoItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                                    .build(), "资讯标签详情点击", "标签详情页/最热"));
                }
            };
        }
        return tabs;
    }


    /**
     * Cover height is 40% of screen width plus 52dp below it, or 46dp without a cover. On a
     * 1080px-wide screen at density 3 that is 432 + 156 = 588px with a cover and 138px without.
     */
    private int computeHeaderHeight() {
        return hasCover ?
                (int) (DeviceUtils.getScreenWidth(this) * 0.4f) + DeviceUtils.dp2px(this, 52) : DeviceUtils.dp2px(this, 46);
    }

    /**
     * One header shared by every scroll view that asks for it; height and scrolling call back into
     * the activity so both follow hasCover.
     */
    BaseFloatingHeader floatingHeader = new BaseFloatingHeader() {
        @Override
        public int getHeaderHeight() {
            return computeHeaderHeight();
        }

        @Override
        public void updateFloatHeaderScroll(int scrollY) {
            scrollFloatHeader(scrollY);
        }
    };

    /**
     * Returns the same header whatever dragView and sign are, so the lists of all tabs drive one
     * header.
     */
    @Override
    public FloatingHeader getFloatingHeader(FloatingHeaderScrollView dragView, Object sign) {
        return floatingHeader;
    }

    /**
     * How far the header may slide up: the cover's height, or 0 without a cover.
     */
    private int getCoverHeight() {
        return hasCover ? (int) (DeviceUtils.getScreenWidth(this) * 0.4f) : 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scrollFloatHeader(int scrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Clamps the offset so only the cover slides away and the part below it stays visible.
            // With a 432px cover, scrollY 500 gives setY(-432); without a cover the header never
            // moves. Below Honeycomb nothing happens, since setY is not available there.
            scrollY = Math.min(scrollY, getCoverHeight());
            floatHeader.setY(-scrollY);
        }
    }

}
