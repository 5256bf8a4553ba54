/*
 * Turns a tab config whose type key is pc_competition into an InfoTab. The tab_id read from JSON
 * picks which news feed the list fragment loads. A fixed item factory maps each feed entry's type
 * key to a list layout and an item class. Loading and rendering are left to the classes it hands
 * over.
 */
package com.tencent.qt.sns.activity.info.ex.tabcfg;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.CFCompetitionGameBaseInfoListFragment;
import com.tencent.qt.sns.activity.info.ex.InfoTab;
import com.tencent.qt.sns.activity.info.ex.framework.InfoItemBuilder;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.Tab;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItem;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemBig;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemOld;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemThree;
import com.tencent.qt.sns.utils.UrlUtil;

/**
 * 赛事Tab配置
 */
public class PCCompetitionTabCfg extends TabCfg {
    /**
     * Feed id filled in from the tab JSON and appended as is after id= in the request URL, so the
     * empty default gives a query that ends in id=.
     */
    public String tab_id = "";

    @NonNull
    @Override
    public Tab createTab(int index) {
        // Passes null where the two news tabs pass CFSlideViewHolder. All five factory entries
        // share the same slide page layout and differ only in key, list layout and item class.
        return new InfoTab(tab_name, CFCompetitionGameBaseInfoListFragment.class, null,
                UrlUtil.resolveUrl("/php_cgi/cf_news/php/varcache_getnews.php?id=" + tab_id),
                null, new InfoItemBuilder.Factory()
                .addItem("cf_news", (R.layout.listitem_cf_info_news_type_v2), CFNewsInfoItem.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_old", (R.layout.list_news_item_video_ex), CFNewsInfoItemOld.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_big", (R.layout.news_item_big_image_ex), CFNewsInfoItemBig.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_three", (R.layout.news_item_images_ex), CFNewsInfoItemThree.class, R.layout.pageitem_nba2k_auto_play_slide)
                .addItem("cf_news_activity", (R.layout.list_news_item_activity_nomargin), CFNewsInfoItemActivity.class, R.layout.pageitem_nba2k_auto_play_slide)
                .build(), "情报站各分类点击", tab_name);
    }
}
