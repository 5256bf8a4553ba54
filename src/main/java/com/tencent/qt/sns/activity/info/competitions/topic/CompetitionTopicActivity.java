/*
 * Shows a competition's topic page as three swipeable tabs (news, schedule and videos) backed by a
 * ViewPager and a CFTabHelper. initContentView calls setupTabs, which builds the tab list once
 * through buildTabs and gives the helper a TabViewBuilder that sizes and labels each tab. initData
 * reads the "id" and "from" extras, reports the topic click and registers a page listener that
 * reports each selected tab by index into the same tab list. buildTabs reads competitionId, which
 * is only assigned in initData, so the tabs carry the id only if initData has run before
 * initContentView.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.CFMCompetitionNewsInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.CFSlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.CFTabHelper;
import com.tencent.qt.sns.activity.info.ex.FragmentTab;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.NewsScrollPageIndicator;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 比赛专题页
 */
public class CompetitionTopicActivity extends TitleBarActivity {

    /**
     * Both extras end up in the topic-click report; the id also feeds the news URL and the
     * fragment arguments.
     */
    public static void start(Context context, String id, String from) {
        Intent intent = new Intent(context, CompetitionTopicActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void initContentView() {
        super.initContentView();

        setupTabs();
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        // setupTabs hands viewPager and tabIndicator to the helper, so both fields must be
        // injected before setupTabs runs.
        InjectUtil.injectViews(this, this);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_competition_topic;
    }

    @InjectView(viewId = R.id.viewpager)
    private ViewPager viewPager;

    @InjectView(viewId = R.id.tab_container_view)
    protected NewsScrollPageIndicator tabIndicator;

    protected CFTabHelper tabHelper = new CFTabHelper();

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
    }

    /**
     * Cached by buildTabs; its order gives the page positions used by bindTab and reportTabView.
     */
    private ArrayList<Tab> tabs = null;

    String competitionId;

    @Override
    protected void initData() {
        super.initData();
        String from = getIntent().getStringExtra("from");
        competitionId = getIntent().getStringExtra("id");
        reportTopicClick(competitionId, from);
        setTitle("赛事专题");
        // Two pages on each side stay alive, so with three tabs every page is kept whichever one
        // is selected.
        viewPager.setOffscreenPageLimit(2);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                reportTabView(position);
            }
        });

    }


    /**
     * Builds the list only on the first call and returns the same instance afterwards.
     */
    private List<Tab> buildTabs() {
        if (tabs == null) {
            ServerTimeUtil.getServerTime();
            // An ArrayList subclass whose initializer adds the tabs; the order sets their
            // positions: 0 news, 1 schedule, 2 videos.
            tabs = new ArrayList<Tab>() {{
                // The factory maps four news item keys to a layout and an item class each, all
                // sharing one slide page layout.
                add(new InfoTab("资讯", CFMCompetitionNewsInfoListFragment.class, CFSlideViewHolder.class, getNewsUrl(), null, new InfoItemBuilder.Factory().addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .addItem("cf_news_activity", R.layout.list_news_item_activity_nomargin, CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                        .build(), "情报站各分类点击", "赛事资讯"
                ));

                FragmentTab fragmentTab = new FragmentTab<>("赛程", CompetitionsFragment.class,"赛事赛程");
                // The fragment receives the competition id and a title through its arguments
                // bundle.
                fragmentTab.getArguments().putString("id", competitionId);
                fragmentTab.getArguments().putString("title", "赛程");
                add(fragmentTab);

                fragmentTab = new FragmentTab<>("视频", CompetitionVideosFragment.class, "赛事视频");
                fragmentTab.getArguments().putString("id", competitionId);
                fragmentTab.getArguments().putString("title", "赛程");
                add(fragmentTab);

            }};
        }
        return tabs;
    }

    protected void setupTabs() {
        tabHelper.attachTo(tabIndicator, viewPager, getSupportFragmentManager());
        tabHelper.setTabs(buildTabs(), new NewsScrollPageIndicator.TabViewBuilder() {
            @Override
            public int getLayoutId() {
                return R.layout.layout_warehouse_tab;
            }

            @Override
            public void bindTab(View view, int position) {
                // Positions beyond the tab list are left unstyled.
                if (tabs != null && position < tabs.size()) {
                    // A width of 0 with weight 1 splits the row evenly between the tabs.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1;
                    view.setLayoutParams(layoutParams);

                    Button textView = (Button) view.findViewById(R.id.filter_name);
                    if (textView != null) {
                        setButtonText(textView, tabs.get(position));
                    }
                }
            }

            private void setButtonText(Button tv, Tab serverInfo) {
                // Labels come from title for InfoTab and getTitle() for FragmentTab; other tab
                // types keep the layout's text.
                if (serverInfo instanceof InfoTab) {
                    tv.setText(((InfoTab) serverInfo).title);
                } else if (serverInfo instanceof FragmentTab) {
                    tv.setText(((FragmentTab) serverInfo).getTitle());
                }
            }
        });
    }

    /**
     * Zone 1 uses the news path and zone 2 the mobile news path; with zone 2 and id "42" the path
     * becomes "varcache_mobile_news.php?id=42" before resolveUrl. Any other zone, or a null id,
     * yields "".
     */
    protected String getNewsUrl() {
        if (competitionId == null) return "";
        String url = null;

        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1:
                url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_news.php?id=%s", competitionId));
                break;
            case 2:
                url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_mobile_news.php?id=%s", competitionId));
                break;
            default: break;
        }
        return StringUtil.nullToEmpty(url);
    }


    /**
     * A null id or from makes Properties throw NullPointerException; it is printed and no event is
     * sent.
     */
    private void reportTopicClick(String id, String from) {
        Properties properties = new Properties();
        try {
            properties.setProperty("id", id);
            properties.setProperty("from", from);
            MtaHelper.traceEvent("专题详情点击", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportTabView(int tab) {
        Properties properties = new Properties();
        try {
            // The page position indexes tabs directly; any tab that is not an InfoTab is cast to
            // FragmentTab, and a failure there is caught and printed.
            Tab current = tabs.get(tab);
            String type = current instanceof InfoTab ? ((InfoTab) current).title : ((FragmentTab) current).getTitle();
            properties.setProperty("id", competitionId);
            properties.setProperty("type", type);
            MtaHelper.traceEvent("专题_各分类查看次数", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
