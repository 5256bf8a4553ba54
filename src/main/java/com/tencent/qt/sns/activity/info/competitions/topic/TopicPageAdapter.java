/*
 * Supplies the three tabs of a competition topic pager (news, schedule and match videos), each
 * backed by a fragment built on first request. initPages fixes the tab titles and a fragment cache
 * of the same size. getItem fills the cache through createFragment, which picks the fragment type
 * by comparing the tab title, so a title edited in initPages must also be edited in
 * createFragment. The news tab receives a zone-dependent URL from buildUrl, while the other two
 * receive the topic id and the tab title in their arguments.
 */
package com.tencent.qt.sns.activity.info.competitions.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.PageInfo;
import com.tencent.qt.sns.activity.info.ex.CFSlideViewHolder;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.ToTopGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题
 */
public class TopicPageAdapter extends FragmentStatePagerAdapter {

    private List<PageInfo> pages = null;
    private Fragment[] fragments = null;
    private String topicId;

    public TopicPageAdapter(FragmentManager fm , String id) {
        super(fm);
        topicId = id;
        this.initPages();
    }

    private void initPages() {
        pages = new ArrayList<PageInfo>();
        PageInfo pageInfo = new PageInfo();
        pageInfo.value = "赛事资讯";
        pages.add(pageInfo);

        PageInfo pageInfo2 = new PageInfo();
        pageInfo2.value = "赛事安排";
        pages.add(pageInfo2);

        PageInfo pageInfo3 = new PageInfo();
        pageInfo3.value = "比赛视频";
        pages.add(pageInfo3);

        // The cache has one slot per page, so getItem indexes it with the same positions as pages.
        fragments = new Fragment[pages.size()];
    }

    @Override
    public Fragment getItem(int i) {

        // Because of the cache, the pager gets the same fragment instance each time getItem is
        // called for a position, not a fresh one.
        Fragment fragment = fragments[i];

        if (fragment == null) {
            fragment = createFragment(i);
            fragments[i] = fragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).value;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    private Fragment createFragment(int position) {

        try {
            PageInfo pageInfo = this.pages.get(position);
            // An unknown or empty title yields null. getItem then stores null in the cache and
            // tries createFragment again on its next call for that position.
            if (pageInfo == null || TextUtils.isEmpty(pageInfo.value)) {
                return null;
            }

            if (pageInfo.value.equals("赛事资讯")) {
                return createNewsNew();
            }
            if (pageInfo.value.equals("赛事安排")) {
                CompetitionsFragment fragment = new CompetitionsFragment();
                // Both detail tabs read id and title from their arguments, and the schedule and
                // video fragments get the same keys.
                Bundle b = new Bundle();
                fragment.setArguments(b);
                b.putString("id", topicId);
                b.putString("title", pageInfo.value.toString());
                return  fragment;
            } else if (pageInfo.value.equals("比赛视频")) {
                CompetitionVideosFragment fragment = new CompetitionVideosFragment();
                Bundle b = new Bundle();
                fragment.setArguments(b);
                b.putString("id", topicId);
                b.putString("title", pageInfo.value.toString());
                return  fragment;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Follows the same zone rule as TopicLoader.buildUrl: zones 1 and 2 map to different
     * endpoints, and any other zone gives null, which is passed on as the news tab's URL.
     */
    protected String buildUrl(){
        String url = null ;
        if (this.topicId != null){
            int currentZone = ZoneManager.getInstance().getCurrentZone();
            switch (currentZone){
                case 1:
                    url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_news.php?id=%s",topicId));
                    break;
                case 2:
                    url = UrlUtil.resolveUrl(String.format("/php_cgi/competitions/php/varcache_mobile_news.php?id=%s",topicId));
                    break;
                default:
                    break;
            }
        }
        return url ;
    }

    protected ToTopGameBaseInfoListFragment createNewsNew(){
        ToTopGameBaseInfoListFragment ret = new ToTopGameBaseInfoListFragment();
        // Each key registers a layout and an item class for one news item style, and all four
        // share the same slide layout.
        InfoItemBuilder infoItemBuilder = new InfoItemBuilder.Factory()
                .addItem("cf_news_old", R.layout.list_news_item_video_ex, CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_big", R.layout.news_item_big_image_ex, CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_three", R.layout.news_item_images_ex, CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_activity" , R.layout.list_news_item_activity_nomargin , CFNewsInfoItemActivity.class , R.layout.pageitem_nba2k_auto_play_slide)
                .build();

        // Position 0 and a single-entry tab list tie this fragment to the news tab. The URL is
        // evaluated now, so the zone current at creation time decides the source.
        Bundle bundle = ToTopGameBaseInfoListFragment.createArguments(0, new ArrayList<String>() {{add("赛事资讯");}},
                infoItemBuilder, CFSlideViewHolder.class, this.buildUrl());
        ret.setArguments(bundle);
        return  ret ;
    }
}
